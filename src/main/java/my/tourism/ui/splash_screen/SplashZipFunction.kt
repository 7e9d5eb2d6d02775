package my.tourism.ui.splash_screen

import my.tourism.config.AppConfig
import rx.functions.Func3

// Passes the loaded config through once the other two sources have emitted as well
internal object SplashZipFunction : Func3<AppConfig, Any, Any, AppConfig> {
    /**
     * Only the config is returned; t2 and t3 just have to arrive.
     */
    override fun call(t1: AppConfig, t2: Any?, t3: Any?): AppConfig {
        return t1
    }
}
