/*
 * Ad stand-in: the ad placements of the ad network, which is not part of this app. See AdLoader.
 */
package com.SelriDex.Offline.ads;

public final class AdConfig {
    /** The placement of the photo screens' banner. */
    public static final String CONTENT = "content";

    private AdConfig() {
    }
}
