/* Stand-in for the Appodeal SDK's resource ids (com.appodeal.ads.R), not the real SDK: only the ids this app reads. */
package com.appodeal.ads;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int container = cloud.money.server.mining.R.id.container;

        private id() {
        }
    }
}
