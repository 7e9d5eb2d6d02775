/*
 * Sets TaskRepository's context field to the given Context and its taskPrefs field to the given
 * UserPrefs; the two setters touch separate fields.
 */
package my.tourism.task.main;

import android.content.Context;
import my.tourism.app.prefs.UserPrefs;

/**
 * Field injector for TaskRepository.
 */
public final class StoreContextBinder {
    public static void bindContext(TaskRepository target, Context source) {
        target.context = source;
    }

    public static void bindStore(TaskRepository target, UserPrefs source) {
        target.taskPrefs = source;
    }

}
