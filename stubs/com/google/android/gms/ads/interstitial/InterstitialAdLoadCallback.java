// Stand-in for InterstitialAdLoadCallback of Google Mobile Ads 20.x
// (com.google.android.gms:play-services-ads), which no registry here serves: hears whether
// InterstitialAd.load gave an ad.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
