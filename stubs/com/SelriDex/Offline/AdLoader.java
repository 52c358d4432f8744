/*
 * Ad stand-in: no ad network is part of this app, so no ad is served. Each screen hands its ad
 * container here, and the container is left empty.
 */
package com.SelriDex.Offline;

import android.app.Activity;
import android.view.ViewGroup;

public final class AdLoader {
    private AdLoader() {
    }

    /** Would load the banner for a placement (AdConfig) into the container; here it serves none. */
    public static void loadAd(Activity activity, ViewGroup container, String... placement) {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
