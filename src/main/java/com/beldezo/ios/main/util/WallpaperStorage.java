package com.beldezo.ios.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** The chosen wallpaper, kept as one file in the app's files for the lock screen to show. */
public class WallpaperStorage {
    private static final String FILE_NAME = "wallpaper";

    /**
     * Copies the image at uri (a file: or http: address) into the app's files; false, with the
     * previous wallpaper kept, when it can't be read. Blocks: call it off the main thread for http.
     */
    public static boolean saveWallpaper(Context context, String uri) {
        try {
            InputStream in = new URL(uri).openStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            OutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            bytes.writeTo(out);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The saved wallpaper, or null when none was saved. */
    public static Bitmap loadWallpaper(Context context) {
        try {
            InputStream in = context.openFileInput(FILE_NAME);
            Bitmap wallpaper = BitmapFactory.decodeStream(in);
            in.close();
            return wallpaper;
        } catch (IOException e) {
            return null;
        }
    }
}
