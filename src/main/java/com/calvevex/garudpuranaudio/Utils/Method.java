package com.calvevex.garudpuranaudio.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Method {

    /**
     * Requests a banner ad into the given view.
     */
    public static void BannerAds(AdView mAdView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
