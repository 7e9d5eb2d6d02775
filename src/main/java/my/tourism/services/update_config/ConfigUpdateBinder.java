/*
 * Stores the given Context in UpdateManager's context field by direct assignment, with no check on
 * the value.
 */
package my.tourism.services.update_config;

import android.content.Context;

/**
 * Field injector for UpdateManager.
 */
public final class ConfigUpdateBinder {
    public static void bindContext(UpdateManager target, Context source) {
        target.context = source;
    }

}
