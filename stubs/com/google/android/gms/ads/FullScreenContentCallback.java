// Stand-in for FullScreenContentCallback of Google Mobile Ads 20.x
// (com.google.android.gms:play-services-ads), which no registry here serves: hears what a shown
// full-screen ad does. Every method does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
