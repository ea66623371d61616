// Stand-in for AdRequest of Google Mobile Ads 20.x (com.google.android.gms:play-services-ads),
// which no registry here serves: an ad request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
