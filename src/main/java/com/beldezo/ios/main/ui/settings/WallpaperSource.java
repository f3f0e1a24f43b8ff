package com.beldezo.ios.main.ui.settings;

/** The wallpaper tiers the wallpaper screen lists. */
public enum WallpaperSource {
    STANDARD, PREMIUM
}
