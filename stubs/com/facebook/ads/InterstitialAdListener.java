package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's interstitial ad listener (ads service, not served): the
 * ad listener's events, and the shown and dismissed events, which an unfilled ad never sends.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
