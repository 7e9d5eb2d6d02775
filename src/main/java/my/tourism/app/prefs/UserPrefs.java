/*
 * Reads and writes the task app's user, settings, email and API base path as strings in one
 * SharedPreferences file. User and settings are written with toString and read back through their
 * Companion.parse methods, so those two formats must stay in step. Two RxJava PublishSubjects
 * report user changes and update failures; they reach only current subscribers and keep nothing
 * for late ones.
 */
package my.tourism.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import my.tourism.app.TourismApplication;
import my.tourism.data.model.MainScreenSettings;
import my.tourism.data.model.User;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Preferences of the task app: the logged-in user, its settings and email, and the base URL of the
 * task API. Storing a user emits it on getUserUpdate().
 */
public class UserPrefs {

    private static final String PREFS_NAME = "user_prefs";
    private static final String USER_KEY = "user";
    private static final String SETTINGS_KEY = "settings";
    private static final String EMAIL_KEY = "email";
    private static final String PATH_KEY = "path";

    private final SharedPreferences prefs;
    private final PublishSubject<User> userUpdate = PublishSubject.create();
    private final PublishSubject<Void> userUpdateError = PublishSubject.create();

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public User getUser() {
        return User.Companion.parse(prefs.getString(USER_KEY, null));
    }

    public void setUser(User user) {
        // Passing null to putString removes the key, but no event is emitted then, so
        // getUserUpdate subscribers only ever receive non-null users.
        prefs.edit().putString(USER_KEY, user == null ? null : user.toString()).apply();
        if (user != null) userUpdate.onNext(user);
    }

    public Observable<User> getUserUpdate() {
        return userUpdate;
    }

    public Observable<Void> getUserUpdateError() {
        return userUpdateError;
    }

    public void notifyUserUpdateError() {
        // Null is the only value a Void subject can carry, so subscribers should treat each item
        // as a bare signal.
        userUpdateError.onNext(null);
    }

    public MainScreenSettings getSettings() {
        return MainScreenSettings.Companion.parse(prefs.getString(SETTINGS_KEY, null));
    }

    public void setSettings(MainScreenSettings settings) {
        prefs.edit().putString(SETTINGS_KEY, settings == null ? null : settings.toString()).apply();
    }

    public String getEmail() {
        return prefs.getString(EMAIL_KEY, null);
    }

    public void setEmail(String email) {
        prefs.edit().putString(EMAIL_KEY, email).apply();
    }

    /**
     * Base URL of the task API, ending with "/". Until one is stored, the current app-server host.
     */
    public String getPath() {
        String path = prefs.getString(PATH_KEY, null);
        if (path != null) return path;
        // Looked up on each call, so until setPath stores a value the result follows whatever host
        // the application holds at that moment.
        return TourismApplication.getSharedInstance().getHost();
    }

    public void setPath(String path) {
        prefs.edit().putString(PATH_KEY, path).apply();
    }
}
