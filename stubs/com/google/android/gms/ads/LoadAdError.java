// Stand-in for LoadAdError of Google Mobile Ads 20.x (com.google.android.gms:play-services-ads),
// which no registry here serves: the error an ad load fails with.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
