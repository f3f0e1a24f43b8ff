package com.beldezo.ios.main.util.billing;

/** The outcome of a billing call, with a message for the log or the user. */
public class BillingResult {
    private final boolean success;
    private final String message;

    public BillingResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
