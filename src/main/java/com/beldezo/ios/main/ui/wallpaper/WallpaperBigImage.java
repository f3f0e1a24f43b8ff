/*
 * Shows one wallpaper from the list passed in the intent, loading it with Picasso while a loader
 * covers the view. The button copies the image into the app's files on a worker thread. Back on
 * the main thread, a successful copy also stores the wallpaper's address as a preference; then the
 * result is set and the activity finishes. A load error sets the error result but leaves the
 * screen open.
 */
package com.beldezo.ios.main.ui.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.beldezo.ios.main.util.WallpaperStorage;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Shows the wallpaper at "ios.current.item" of the "ios.wallpaper.list" extra full screen; its
 * button makes it the lock screen's wallpaper. Answers RESULT_OK with
 * "wallpaper.result.extra.save" once saved, or "wallpaper.result.extra.error" when the image
 * failed to load or to save.
 */
public class WallpaperBigImage extends AppCompatActivity {
    /**
     * Chosen once in onCreate; both the loader and the save read its address.
     */
    private WallpaperData wallpaper;
    private LoaderLayout loaderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_big_image);
        WallpaperDataWrapper list = (WallpaperDataWrapper) getIntent().getSerializableExtra("ios.wallpaper.list");
        // Without the index extra the first wallpaper is shown.
        wallpaper = list.getWallpapers().get(getIntent().getIntExtra("ios.current.item", 0));
        loaderLayout = (LoaderLayout) findViewById(R.id.wallpaper_big_image_loader);
        loaderLayout.showLoading();
        Picasso.with(this).load(wallpaper.getUrl())
                .into((ImageView) findViewById(R.id.wallpaper_big_image_view), new Callback() {
                    @Override
                    public void onSuccess() {
                        loaderLayout.hideLoading();
                    }

                    @Override
                    public void onError() {
                        loaderLayout.showError();
                        // The result is set but the activity stays open; a later save replaces it,
                        // since setResult keeps only the last call.
                        answer(false);
                    }
                });
        findViewById(R.id.wallpaper_big_image_set_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWallpaper();
            }
        });
    }

    private void saveWallpaper() {
        // The copy may read over the network, which must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = WallpaperStorage.saveWallpaper(WallpaperBigImage.this, wallpaper.getUrl());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            // The preference is written only after the file holds the image, so it
                            // never names a wallpaper that failed to save.
                            PreferenceUtils.saveWallpaperUri(WallpaperBigImage.this, wallpaper.getUrl());
                        }
                        answer(saved);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * The code is RESULT_OK either way; the caller tells success from failure by which extra is
     * true.
     */
    private void answer(boolean saved) {
        Intent result = new Intent();
        result.putExtra(saved ? "wallpaper.result.extra.save" : "wallpaper.result.extra.error", true);
        setResult(RESULT_OK, result);
    }
}
