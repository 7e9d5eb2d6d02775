/* Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK: only the members this app calls. */
package com.vungle.warren;

public class AdConfig {
    public enum AdSize {
        BANNER
    }
}
