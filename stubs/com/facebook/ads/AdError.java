package com.facebook.ads;

/** Stand-in for Facebook Audience Network's ad error (ads service, not served) and its message. */
public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
