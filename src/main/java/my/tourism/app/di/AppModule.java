/*
 * Holds the objects the dependency component hands out and the provide methods that return them.
 * The constructor builds UserPrefs and SessionStore once, so their provide methods return the same
 * instance on every call. provideOnboardStore instead makes a new object per call, and the API
 * getters ask their providers' singletons each time.
 */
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
    private AppPrefs preferences;
    private UserPrefs userPrefs;
    private SessionStore sessionStore;

    public AppModule(Context context, AppPrefs preferences) {
        this.context = context;
        this.preferences = preferences;
        this.userPrefs = new UserPrefs(context);
        // This TimerPrefs is not kept; only its constructor's effects remain.
        new TimerPrefs(context);
        this.sessionStore = new SessionStore(context);
    }

    TourismApi provideApi() {
        return ApiProvider.INSTANCE.getDefaultApi();
    }

    SessionStore provideSessionStore() {
        return sessionStore;
    }

    Context provideContext() {
        return context;
    }

    FeedbackApi provideFeedbackApi() {
        return FeedbackApiProvider.INSTANCE.feedbackApi();
    }

    AppPrefs providePreferences() {
        return preferences;
    }

    /**
     * A new OnboardStore is returned per call, unlike the cached UserPrefs and SessionStore.
     */
    OnboardStore provideOnboardStore() {
        return new OnboardStore();
    }

    UserPrefs provideUserPrefs() {
        return userPrefs;
    }

}
