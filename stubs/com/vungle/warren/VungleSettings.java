/* Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK: only the members this app calls. */
package com.vungle.warren;

public final class VungleSettings {
    private VungleSettings() {
    }

    public static final class Builder {
        /**
         * Setters ignore their bytes; the real builder keeps them.
         */
        public Builder setMinimumSpaceForInit(long bytes) {
            return this;
        }

        public Builder setMinimumSpaceForAd(long bytes) {
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
