package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad request (an ad service, not rebuilt). */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
