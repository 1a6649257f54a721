// Stand-in for the ad service's full-screen ad: no ad is fetched. A loaded ad counts as ready
// and is used up when shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = adUnitId != null;
    }

    /** Whether an ad is ready to show. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad. */
    public void show() {
        loaded = false;
    }
}
