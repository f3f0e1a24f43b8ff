package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's interstitial ad listener (ads service, not served):
 * a(ad, error) load failed, a(ad) loaded; the others are the shown, dismissed, clicked and
 * impression events, which an unfilled ad never sends.
 */
public interface i {
    void a(Ad ad, AdError error);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
