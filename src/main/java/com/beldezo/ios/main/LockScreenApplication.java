package com.beldezo.ios.main;

import android.app.Application;
import android.content.Context;

import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;

/**
 * The app's start: hands PurchaseManager the app's context before any screen or service runs.
 */
public class LockScreenApplication extends Application {
    private static Context context;

    /** The app's context, for parts that are made without one (GetWallpaperData). */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        PurchaseManager.init(this);
    }
}
