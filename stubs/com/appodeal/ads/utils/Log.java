/* Stand-in for the Appodeal SDK (com.appodeal.ads.utils), not the real SDK: only the members this app calls. */
package com.appodeal.ads.utils;

public final class Log {
    private Log() {
    }

    public enum LogLevel {
        none
    }
}
