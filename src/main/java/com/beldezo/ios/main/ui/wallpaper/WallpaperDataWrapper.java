package com.beldezo.ios.main.ui.wallpaper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Carries the wallpaper list to WallpaperBigImage as one intent extra. */
public class WallpaperDataWrapper implements Serializable {
    private final ArrayList<WallpaperData> wallpapers;

    public WallpaperDataWrapper(List<WallpaperData> wallpapers) {
        this.wallpapers = new ArrayList<>(wallpapers);
    }

    public List<WallpaperData> getWallpapers() {
        return wallpapers;
    }
}
