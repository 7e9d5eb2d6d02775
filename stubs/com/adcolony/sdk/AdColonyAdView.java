/* Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK: only the members this app calls. */
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    AdColonyAdView(Context context) {
        super(context);
    }
}
