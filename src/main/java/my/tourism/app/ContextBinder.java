/*
 * Lets code outside ConfigUpdater set its context field to a given Context.
 */
package my.tourism.app;

import android.content.Context;

public final class ContextBinder {
    public static void bindContext(my.tourism.app.ConfigUpdater instance, Context param) {
        instance.context = param;
    }
}
