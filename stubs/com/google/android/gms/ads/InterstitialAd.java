// Stand-in for the ad SDK's interstitial, which no registry here serves: only the members the
// paint screen calls. No ad server exists here, so no ad ever loads and isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** Nothing to ask for it: there is no ad server here. */
    public void setAdUnitId(String adUnitId) {
    }

    /** There is no ad server to ask, so the request never fills. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never reached: the screen shows an ad only once one has loaded. */
    public void show() {
    }
}
