package com.beldezo.ios.main.ui.wallpaper;

import java.io.Serializable;

/** One wallpaper of the server's list: the address of its image. */
public class WallpaperData implements Serializable {
    private final String url;

    public WallpaperData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
