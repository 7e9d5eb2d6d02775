/*
 * Holds compile-time int ids for the app's XML resources, eight consecutive values from 2132017152
 * to 2132017159, read through the class name because the private constructor blocks instances.
 */
package my.tourism;

public final class R$xml {

    private R$xml() {
    }

    public static final int freshchat_file_provider_paths = 2132017152;
    public static final int network_security_config = 2132017153;
    public static final int standalone_badge = 2132017154;
    public static final int standalone_badge_gravity_bottom_end = 2132017155;
    public static final int standalone_badge_gravity_bottom_start = 2132017156;
    public static final int standalone_badge_gravity_top_start = 2132017157;
    public static final int standalone_badge_offset = 2132017158;
    public static final int vungle_backup_rule = 2132017159;
}
