/*
 * Lists the wallpapers of the tier named in the intent in a grid, fetching them through a loader
 * whose callbacks fill the adapter and drive progress dialogs, and opens a full-size viewer for a
 * tapped item. The load callbacks show dialogs only while the resumed flag is set, and onCreate,
 * onResume and onPause keep that flag in step with the lifecycle. A tap opens the viewer at once
 * for premium users. Otherwise a loaded rewarded video plays first and its reward callback opens
 * the viewer, a premium tier with no ad ready offers an upgrade, and other tiers open directly.
 * The viewer's result reports a save or an error through dialogs.
 */
package com.beldezo.ios.main.ui.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.debug.log.Logger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.caldano.lockscreentemplate.util.DisplayUtils;
import com.beldezo.ios.main.ui.settings.InAppBilling;
import com.beldezo.ios.main.ui.settings.WallpaperSource;
import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.beldezo.ios.main.ui.wallpaper.adapter.WallpaperAdapter;
import com.beldezo.ios.main.ui.wallpaper.network.GetWallpaperData;
import com.lomo.iphonex.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class PreloadedWallpapersActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, WallpaperAdapter.WallpaperClickListener, GetWallpaperData.WallpaperDataLoadedListener {
    private WallpaperAdapter adapter;
    private List<WallpaperData> wallpapers = new ArrayList<>();
    private GetWallpaperData dataLoader;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView gridView;
    /**
     * The images dialog built in onWallpaperDataLoaded. advanceProgress steps it, and it is
     * dismissed when full or on failure.
     */
    private MaterialDialog progressDialog;
    /**
     * Holds whichever was built last, the upgrade prompt or the "Loading data" spinner. Load
     * completion and load failure both dismiss it.
     */
    private MaterialDialog premiumDialog;
    /**
     * Maximum of the images dialog and the bound checked in advanceProgress.
     */
    private int progressMax = 0;
    private Display display;
    private WallpaperSource wallpaperTier;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Gates the load dialogs. It is true from the end of onCreate and from onResume until onPause.
     */
    private boolean resumed = false;
    /**
     * Stored so that the reward callback, which runs after the video, opens the viewer at the item
     * that was tapped.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_wallpapers);
        // Taken before the adapter is built, because computeGridItemWidth reads it.
        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        initAds();
        // If the extra is missing this is null, and no tap then takes the premium-prompt branch.
        wallpaperTier = (WallpaperSource) getIntent()
                .getSerializableExtra("wallpaper.resource");
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.preloaded_wallpapers_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The adapter starts with the same empty list object as the field. onWallpaperDataLoaded
        // later replaces both.
        adapter = new WallpaperAdapter(computeGridItemWidth(metrics), wallpapers);
        adapter.setWallpaperClickListener(this);
        dataLoader = new GetWallpaperData(wallpaperTier);
        dataLoader.setWallpaperDataLoadedListener(this);
        // Load callbacks that arrive before setActive() below see resumed false and show no dialog.
        dataLoader.getData();
        gridView = (GridView) findViewById(R.id.preloaded_wallpapers_grid_view);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setAdapter(adapter);
        gridView.setHorizontalSpacing((int) DisplayUtils.dpToPx(4.0F, metrics));
        gridView.setVerticalSpacing((int) DisplayUtils.dpToPx(4.0F, metrics));
        // Read when onWallpaperDataLoaded builds the images dialog, which uses it as the dialog's
        // maximum.
        progressMax = 5;

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onWallpaperSelected(position);
            }
        });
        ViewCompat.setNestedScrollingEnabled(gridView, true);
        setActive();
    }

    private void initAds() {
        // Initialises the ads SDK and takes the rewarded video instance that onPause, onResume and
        // onDestroy later pause, resume and destroy.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Logger.trace();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.trace();
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.trace();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.trace();
                // A rewarded video is shown once, so a new one is requested after each close.
                // Until it loads, isLoaded is false and taps skip the ad branch.
                rewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
            }

            @Override
            public void onRewarded(RewardItem reward) {
                Logger.trace();
                // The viewer opens on reward, not on close, so a video closed before the reward
                // leaves the viewer unopened.
                Intent intent = new Intent(PreloadedWallpapersActivity.this, WallpaperBigImage.class);
                intent.putExtra("ios.wallpaper.list", new WallpaperDataWrapper(wallpapers));
                intent.putExtra("ios.current.item", currentPosition);
                startActivityForResult(intent, 1986);

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Logger.trace();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Logger.trace();
            }
        });
        // First request. Taps made before it finishes fall through to the later branches of
        // onWallpaperSelected.
        rewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }

    /**
     * The checks run in order, so premium status wins over a loaded ad, and a loaded ad wins over
     * the tier check.
     */
    public void onWallpaperSelected(int position) {
        currentPosition = position;

        if (PurchaseManager.getInstance().isPremium()) {
            Intent intent = new Intent(this, WallpaperBigImage.class);
            intent.putExtra("ios.wallpaper.list", new WallpaperDataWrapper(wallpapers));
            intent.putExtra("ios.current.item", this.currentPosition);
            startActivityForResult(intent, 1986);
        } else if (rewardedVideoAd.isLoaded()) {
            // The viewer opens later from onRewarded, using the currentPosition stored above.
            Toast.makeText(this, "Watch ad to set wallpaper", Toast.LENGTH_LONG).show();
            rewardedVideoAd.show();
        } else if (wallpaperTier == WallpaperSource.PREMIUM) {
            // Reached only by non-premium users on the premium tier with no ad loaded. YES opens
            // InAppBilling, and NO just dismisses the dialog.
            premiumDialog = new MaterialDialog.Builder(this)
                    .content("This wallpaper is only for premium users. Would you like to check other premium features?")
                    .title("Premium")
                    .positiveText("YES")
                    .negativeText("NO").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(PreloadedWallpapersActivity.this, InAppBilling.class);
                            PreloadedWallpapersActivity.this.startActivity(intent);
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // Non-premium users on other tiers with no ad ready open the viewer without a video.
            Logger.trace();
            Intent intent = new Intent(PreloadedWallpapersActivity.this, WallpaperBigImage.class);
            intent.putExtra("ios.wallpaper.list", new WallpaperDataWrapper(wallpapers));
            intent.putExtra("ios.current.item", this.currentPosition);
            startActivityForResult(intent, 1986);
        }
    }

    public void setActive() {
        resumed = true;
    }

    public void setInactive() {
        resumed = false;
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and resumed before super.onResume, matching the
        // lifecycle calls the ads SDK expects.
        rewardedVideoAd.pause(this);
        super.onPause();
        // Cleared so that load callbacks arriving while paused open no dialogs.
        setInactive();
    }

    @Override
    protected void onResume() {
        rewardedVideoAd.resume(this);
        super.onResume();
        setActive();
    }


    /**
     * Half the screen width less 8dp. For example, a width of 1080 px with 8dp converting to 24 px
     * gives 540 - 24 = 516 px.
     */
    public int computeGridItemWidth(DisplayMetrics metrics) {
        return DisplayUtils.getScreenWidth(display) / 2 - (int) DisplayUtils.dpToPx(8.0F, metrics);
    }

    @Override
    public void onWallpaperDataStartLoading() {
        // The spinner is stored in premiumDialog, so it replaces any upgrade-prompt reference and
        // is what the loaded and failure callbacks dismiss.
        if (resumed) {
            premiumDialog = new MaterialDialog.Builder(this)
                    .title("Loading data")
                    .progress(true, 100, false)
                    .show();
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onWallpaperDataLoaded(List<WallpaperData> wallpaperList) {
        // A list loaded while paused is shown too; only the images dialog is left out then.
        if (premiumDialog != null) {
            premiumDialog.dismiss();
        }

        if (resumed) {
            progressDialog = new MaterialDialog.Builder(this)
                    .title("Loading images")
                    .content("Downloading images")
                    .progress(false, progressMax, false)
                    .show();
        }
        // The field takes the new list even when it is null. The adapter is updated only for a
        // non-null list.
        wallpapers = wallpaperList;
        if (wallpapers != null) {
            adapter.setWallpapers(wallpaperList);
        }
        // Clears the indicator whether it was set by a swipe, by onWallpaperDataStartLoading or by
        // the snackbar's REFRESH action.
        swipeRefreshLayout.setRefreshing(false);
    }

    public void showConnectionError() {
        // The REFRESH action restarts the load the same way a swipe does, and shows the refresh
        // indicator itself first.
        Snackbar.make(findViewById(R.id.activity_settings_wallpaper_coordinate_layout), "CONNECTION ERROR", Snackbar.LENGTH_LONG)
                .setAction("REFRESH", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeRefreshLayout.setRefreshing(true);
                        dataLoader.getData();
                    }
                }).show();
    }

    @Override
    public void onWallpaperLoadFailure(Throwable t) {
        // The failure is always logged, but dialogs, the indicator and the snackbar are touched
        // only while resumed.
        Log.e("Wallpaper", "onWallpaperLoadFailure: " + t.getMessage());
        if (resumed) {
            if (premiumDialog != null) {
                premiumDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showConnectionError();
        }
    }

    @Override
    public void onRefresh() {
        // Reruns the same load. The indicator the swipe shows is cleared in onWallpaperDataLoaded
        // or onWallpaperLoadFailure, and only the former clears it when paused.
        dataLoader.getData();
    }

    @Override
    public void advanceProgress() {
        if (progressDialog != null) {
            // With progressMax 5 the dialog maximum is also 5. Calls one to five raise the count
            // from 0 to 5, and the sixth finds current equal to max and dismisses the dialog.
            if (progressDialog.getCurrentProgress() != progressDialog.getMaxProgress() && progressDialog.getCurrentProgress() <= progressMax) {
                progressDialog.incrementProgress(1);
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onImageLoadingFailed() {
        // Unlike onWallpaperLoadFailure, this runs whether or not the activity is resumed.
        Log.e("Wallpaper", "onImageLoadingError: ");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showConnectionError();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only viewer results with RESULT_OK under request code 1986 are handled.
        if (resultCode == RESULT_OK && requestCode == 1986) {
            if (data.getBooleanExtra("wallpaper.result.extra.save", false)) {
                new MaterialDialog.Builder(this)
                        .content("Wallpaper saved successfully")
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            // Read separately from the save flag, so a result with both extras set shows both
            // dialogs.
            if (data.getBooleanExtra("wallpaper.result.extra.error", false)) {
                new MaterialDialog.Builder(this)
                        .title("Error")
                        .content("Error when saving wallpaper")
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the rewarded video before the activity is torn down.
        rewardedVideoAd.destroy(this);
        super.onDestroy();
    }

}
