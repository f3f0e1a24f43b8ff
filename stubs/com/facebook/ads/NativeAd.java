package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Stand-in for Facebook Audience Network's native ad (ads service, not served). No ad is ever
 * filled: c() (load) reports AdError.NO_FILL to the listener; an unfilled ad has no texts or icon.
 */
public class NativeAd implements Ad {
    /** An ad's image; a() is its URL. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String a() {
            return url;
        }
    }

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: none is ever filled. */
    public void c() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public String g() {
        return null;
    }

    public String h() {
        return null;
    }

    public String i() {
        return null;
    }

    public Image e() {
        return null;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
