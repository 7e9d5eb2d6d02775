/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK: only the members this app calls. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
