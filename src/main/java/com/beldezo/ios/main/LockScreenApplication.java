package com.beldezo.ios.main;

import android.app.Application;

import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;

/**
 * The app's start: hands PurchaseManager the app's context before any screen or service runs.
 */
public class LockScreenApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PurchaseManager.init(this);
    }
}
