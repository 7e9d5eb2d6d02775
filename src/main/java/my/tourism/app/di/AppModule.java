package my.tourism.app.di;

import android.content.Context;

import my.tourism.api.ApiProvider;
import my.tourism.api.TourismApi;
import my.tourism.app.SessionStore;
import my.tourism.app.prefs.AppPrefs;
import my.tourism.app.prefs.TimerPrefs;
import my.tourism.app.prefs.UserPrefs;
import my.tourism.network.feedback.FeedbackApi;
import my.tourism.network.feedback.FeedbackApiProvider;
import my.tourism.tasks.OnboardStore;

public class AppModule {

    private Context context;
    private AppPrefs config;
    private UserPrefs configStore;
    private SessionStore toolProvider;

    /**
     * Created once per component. UserPrefs and SessionStore are built here once, so their
     * providers return the same instance on every call. TimerPrefs is constructed but not kept.
     */
    public AppModule(Context context, AppPrefs config) {
        this.context = context;
        this.config = config;
        this.configStore = new UserPrefs(context);
        new TimerPrefs(context);
        this.toolProvider = new SessionStore(context);
    }

    TourismApi provideApi() {
        return ApiProvider.INSTANCE.getDefaultApi();
    }

    SessionStore provideSessionStore() {
        return toolProvider;
    }

    Context provideContext() {
        return context;
    }

    FeedbackApi provideFeedbackApi() {
        return FeedbackApiProvider.INSTANCE.feedbackApi();
    }

    AppPrefs providePreferences() {
        return config;
    }

    /**
     * Returns a new OnboardStore on every call.
     */
    OnboardStore provideOnboardStore() {
        return new OnboardStore();
    }

    UserPrefs provideUserPrefs() {
        return configStore;
    }

}
