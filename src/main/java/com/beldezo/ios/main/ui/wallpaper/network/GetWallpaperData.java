/*
 * Reads a plain-text list of image names on a worker thread and turns each non-empty line into a
 * WallpaperData. The list goes to the listener on the main thread, and then every image is
 * prefetched with Picasso. The listener hears a start, then either the list or the failure; after
 * the list it gets one call per image, plus a final progress step counted by imagesDone. The
 * listener must be set before getData.
 */
package com.beldezo.ios.main.ui.wallpaper.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beldezo.ios.main.LockScreenApplication;
import com.beldezo.ios.main.ui.settings.WallpaperSource;
import com.beldezo.ios.main.ui.wallpaper.WallpaperData;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads a tier's wallpaper list from the wallpaper server (its address is a setting; the list at
 * <server>/<tier>/ names one image file a line), then fetches the images. Every listener call
 * runs on the main thread.
 */
public class GetWallpaperData {
    /**
     * Its lowercased name is the tier's path segment on the server.
     */
    private final WallpaperSource source;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WallpaperDataLoadedListener listener;
    /**
     * Fetches settled, success or failure, since the last loadImages; only main-thread code
     * changes it.
     */
    private int imagesDone;

    public interface WallpaperDataLoadedListener {
        void onWallpaperDataStartLoading();

        void onWallpaperDataLoaded(List<WallpaperData> wallpaperList);

        void onWallpaperLoadFailure(Throwable t);

        void advanceProgress();

        void onImageLoadingFailed();
    }

    public GetWallpaperData(WallpaperSource source) {
        this.source = source;
    }

    public void setWallpaperDataLoadedListener(WallpaperDataLoadedListener listener) {
        this.listener = listener;
    }

    public void getData() {
        final Context context = LockScreenApplication.getContext();
        final String tierUrl = PreferenceUtils.getWallpaperServer(context) + "/"
                + source.name().toLowerCase(Locale.US) + "/";
        // Posted before the worker starts, so the same main-thread queue runs it ahead of the list
        // or failure call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWallpaperDataStartLoading();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<WallpaperData> wallpapers = new ArrayList<>();
                    // A blocking read, which is why it runs on this worker thread; the list is
                    // decoded as UTF-8.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(tierUrl).openStream(), "UTF-8"));
                    for (String line; (line = reader.readLine()) != null; ) {
                        // Blank lines are skipped; a line such as a.jpg becomes
                        // <server>/<tier>/a.jpg.
                        if (!line.isEmpty()) {
                            wallpapers.add(new WallpaperData(tierUrl + line));
                        }
                    }
                    reader.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list goes out before any image fetch starts.
                            listener.onWallpaperDataLoaded(wallpapers);
                            loadImages(context, wallpapers);
                        }
                    });
                } catch (final IOException e) {
                    // Any IOException, a malformed address among them, ends the load here with no
                    // list.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWallpaperLoadFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    /** One advanceProgress per image fetched and one more once all are in; a failure is told. */
    private void loadImages(Context context, final List<WallpaperData> wallpapers) {
        // Reset so a second list counts from zero.
        imagesDone = 0;
        for (WallpaperData wallpaper : wallpapers) {
            // fetch only fills Picasso's cache, so later displays of the same address need no new
            // download.
            Picasso.with(context).load(wallpaper.getUrl()).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    listener.advanceProgress();
                    imageDone(wallpapers.size());
                }

                @Override
                public void onError() {
                    listener.onImageLoadingFailed();
                    // A failed image still counts toward the total, so the last step comes once
                    // every fetch has settled.
                    imageDone(wallpapers.size());
                }
            });
        }
    }

    private void imageDone(int count) {
        // With 3 images and one failing, advanceProgress runs twice for the successes and once
        // more when the third settles: three calls in all.
        if (++imagesDone == count) {
            listener.advanceProgress();
        }
    }
}
