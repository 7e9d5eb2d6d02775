/*
 * Assigns the given UserPrefs to TaskAuthRepository's taskPrefs field, replacing any earlier
 * value.
 */
package my.tourism.task.auth;

import my.tourism.app.prefs.UserPrefs;

/**
 * Field injector for TaskAuthRepository.
 */
public final class StoreCoreBinder {
    public static void bindStore(TaskAuthRepository target, UserPrefs source) {
        target.taskPrefs = source;
    }

}
