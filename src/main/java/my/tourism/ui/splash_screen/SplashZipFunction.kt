package my.tourism.ui.splash_screen

import my.tourism.config.AppConfig

// Passes the loaded config through once the other two sources have emitted as well
internal object SplashZipFunction : n.m.g_2<AppConfig, Any, Any, AppConfig> {
    /**
     * Only the config is returned; t2 and t3 just have to arrive.
     */
    override fun a(t1: AppConfig, t2: Any?, t3: Any?): AppConfig {
        return t1
    }
}
