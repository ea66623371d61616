/*
 * Process-wide holder for at most one loaded interstitial ad. loadAd requests an ad only when
 * shouldShowAd allows it and none is cached, and it calls the caller's onAdFinished once however
 * the attempt ends. showAd later displays the cached ad. The cache is cleared when loading fails
 * or the shown ad is dismissed, which lets the next loadAd fetch a fresh one.
 */
package com.example.android.softkeyboard.Helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    private InterstitialAd interstitialAd;

    private InterstitialAdManager() {
    }

    /**
     * Creates the single instance lazily on the first call, with no locking.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void loadAd(Context context, AdLoadCallback callback) {
        // When ads are off or an ad is already cached, no request is made and the else branch
        // reports completion at once.
        if (shouldShowAd() && interstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, context.getString(R.string.interstitial_ad_unit_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.i("TAG", adError.getMessage());
                            interstitialAd = null;
                            callback.onAdFinished();
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // Clearing on dismissal lets the next loadAd request a new ad;
                                    // a failed show leaves the ad cached.
                                    interstitialAd = null;
                                }
                            });
                            // The ad is cached before the caller is notified, so a showAd called
                            // from inside onAdFinished finds it.
                            interstitialAd = ad;
                            callback.onAdFinished();
                        }
                    });


        } else {
            callback.onAdFinished();
        }
    }

    /**
     * An ad needs both: no purchase recorded in Settings, and the remote "app_open_ad" flag set.
     */
    public boolean shouldShowAd() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return !Settings.getInstance().hasPurchased()
                && remoteConfig.getBoolean("app_open_ad");
    }


    public void showAd(Activity activity) {
        // The check is repeated here because a purchase or config change may have happened since
        // the ad was loaded.
        if (interstitialAd != null && shouldShowAd()) {
            interstitialAd.show(activity);
        }
    }

    public interface AdLoadCallback {
        void onAdFinished();
    }

}
