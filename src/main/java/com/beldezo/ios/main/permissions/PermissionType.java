package com.beldezo.ios.main.permissions;

/** What a permission request is for; its ordinal makes the request code. */
public enum PermissionType {
    WALLPAPER
}
