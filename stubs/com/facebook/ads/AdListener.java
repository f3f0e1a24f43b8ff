package com.facebook.ads;

/** Stand-in for Facebook Audience Network's native ad listener (ads service, not served). */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
