/*
 * Application subclass that builds the app-wide objects when the process starts. It keeps static
 * references to the dependency component, the application context and HostPreferences, so other
 * code can reach them through the static getters. onCreate first loads stored preferences and then
 * builds AppComponent around an AppModule. It optionally turns on Yandex Metrica analytics, then
 * creates the navigator, service locator and rating dialog, and runs the initializer last. The
 * static getters return null until onCreate has set them, and onTerminate clears appContext again.
 */
package my.tourism.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import my.tourism.app.di.AppComponent;
import my.tourism.app.di.AppComponentImpl;
import my.tourism.app.di.AppModule;
import my.tourism.app.prefs.AppPrefs;
import my.tourism.navigation.ScreenNavigator;
import my.tourism.network.crypto.CurrencyRepository;
import my.tourism.rating.RatingDialog;
import my.tourism.util.TextCodecKt;
import startup.DefaultAppInitializer;

public class TourismApplication extends Application {

    private static AppComponent appComponent;
    private static Context appContext;
    private static HostPreferences sharedInstance;
    /**
     * Starts at zero and changes only through incrementCounter and decrementCounter; no bound or
     * lock is applied.
     */
    private int counter;

    private ScreenNavigator navigationUtils;
    private AppPrefs preferences;
    private ServiceLocator presenterProvider;
    private RatingDialog rateAppController;
    private AppInitializer initializer;

    public TourismApplication() {
        initializer = new DefaultAppInitializer();
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static HostPreferences getSharedInstance() {
        return sharedInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // be loaded once startup code runs.
        MultiDex.install(this);
    }

    public String getConfigPath() {
        // The trailing slash lets callers append a file name directly; a files dir of /x/files
        // gives /x/files/config/.
        return getFilesDir().getPath() + "/config/";
    }

    public String getDownloadedConfigPath() {
        return getFilesDir().getPath() + "/downloaded_config/";
    }

    public int getCounter() {
        return counter;
    }

    public ScreenNavigator getNavigationUtils() {
        return navigationUtils;
    }

    public AppPrefs getPreferences() {
        return preferences;
    }

    public ServiceLocator getPresenterProvider() {
        return presenterProvider;
    }

    public RatingDialog getRateAppController() {
        return rateAppController;
    }

    public void incrementCounter() {
        ++counter;
    }

    public void decrementCounter() {
        --counter;
    }

    @Override
    public void onCreate() {
        // These statics are set before the component is built, so the static getters already
        // return values while AppModule and its helpers are constructed.
        sharedInstance = new HostPreferences(this);
        preferences = new AppPrefs(this);
        appContext = this;
        // Stored values are loaded before AppModule receives preferences, so injected classes see
        // them.
        preferences.loadStoredValues();
        // The instance is not kept; only what its constructor does takes effect.
        new CurrencyRepository();
        appComponent = AppComponentImpl.builder().setModule(new AppModule(this, preferences)).build();

        super.onCreate();

        // getIdentifier returns 0 when the package has no string resource named "y", and analytics
        // is then skipped entirely.
        int yandexMetricaId = getResources().getIdentifier("y", "string", getPackageName());
        if (yandexMetricaId != 0) {
            // The resource value goes through normalizeText; a null result skips activation, so
            // analytics stays off.
            String yandexMetricaKey = TextCodecKt.normalizeText(getString(yandexMetricaId), false);
            if (yandexMetricaKey != null) {
                YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(yandexMetricaKey).build();
                YandexMetrica.activate(this, config);
                YandexMetrica.enableActivityAutoTracking(this);
            }
        }
        presenterProvider = new ServiceLocator();
        navigationUtils = new ScreenNavigator();
        rateAppController = new RatingDialog(this);
        // The initializer runs last, so every field assigned above is already set when it receives
        // this application.
        initializer.initialize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        appContext = null;
    }
}
