package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network's interstitial ad (ads service, not served). No ad is ever
 * filled: a() (load) reports AdError.NO_FILL to the listener, b() (is loaded) stays false and c()
 * (show) shows nothing.
 */
public class g implements Ad {
    private i listener;

    public g(Context context, String placementId) {
    }

    public void a(i listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.a(this, AdError.NO_FILL);
        }
    }

    public boolean b() {
        return false;
    }

    public boolean c() {
        return false;
    }
}
