package com.beldezo.ios.main.ui.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.ios.main.ui.settings.InAppBilling;
import com.beldezo.ios.main.ui.settings.WallpaperSource;
import com.beldezo.ios.main.util.AppPrefs;
import com.beldezo.ios.main.util.WallpaperStorage;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;
import com.lomo.iphonex.lock.screen.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import wallpaperserver.WallpaperServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpapersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String address;

    @Before
    public void startServer() throws Exception {
        server = WallpaperServer.start(0, new File("stubs/wallpapers"));
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        PreferenceUtils.setWallpaperServer(app, address);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private PreloadedWallpapersActivity open(WallpaperSource tier) {
        Intent intent = new Intent(app, PreloadedWallpapersActivity.class).putExtra("wallpaper.resource", tier);
        return Robolectric.buildActivity(PreloadedWallpapersActivity.class, intent).setup().get();
    }

    /** Waits for the tier's five wallpapers in the grid and lays it out. */
    private GridView loaded(Activity activity) throws Exception {
        final GridView grid = activity.findViewById(R.id.preloaded_wallpapers_grid_view);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 5;
            }
        });
        return TestSupport.layout(grid, 720, 1280);
    }

    private static String url(GridView grid, int position) {
        return ((WallpaperData) grid.getAdapter().getItem(position)).getUrl();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachTierShowsItsWallpapersWithLoadingAndImageDialogs() throws Exception {
        GridView grid = loaded(open(WallpaperSource.STANDARD));
        assertEquals(address + "/standard/1.png", url(grid, 0));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals("Loading data", ((MaterialDialog) dialogs.get(0)).getTitleView().getText().toString());
        assertFalse(dialogs.get(0).isShowing());
        final MaterialDialog images = (MaterialDialog) dialogs.get(1);
        assertEquals("Loading images", images.getTitleView().getText().toString());
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !images.isShowing();
            }
        });
        assertEquals(5, images.getCurrentProgress());

        assertEquals(address + "/premium/5.png", url(loaded(open(WallpaperSource.PREMIUM)), 4));
    }

    @Test
    public void serverDownShowsConnectionErrorWhoseRefreshLoadsAgain() throws Exception {
        server.stop(0);
        PreloadedWallpapersActivity activity = open(WallpaperSource.STANDARD);
        final View coordinator = activity.findViewById(R.id.activity_settings_wallpaper_coordinate_layout);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return coordinator.findViewById(R.id.snackbar_text) != null;
            }
        });
        assertEquals("CONNECTION ERROR", ((TextView) coordinator.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        server = WallpaperServer.start(server.getAddress().getPort(), new File("stubs/wallpapers"));
        coordinator.findViewById(R.id.snackbar_action).performClick();
        assertEquals(address + "/standard/1.png", url(loaded(activity), 0));
    }

    @Test
    public void tapOpensWallpaperOrPremiumDialogForPremiumTier() throws Exception {
        PreloadedWallpapersActivity activity = open(WallpaperSource.STANDARD);
        loaded(activity).getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperBigImage.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("ios.current.item", -1));

        activity = open(WallpaperSource.PREMIUM);
        GridView grid = loaded(activity);
        grid.getChildAt(0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(InAppBilling.class.getName(), started(activity));

        AppPrefs.setPremium(app, true);
        grid.getChildAt(0).performClick();
        assertEquals(WallpaperBigImage.class.getName(), started(activity));
    }

    private WallpaperBigImage big(String file) {
        Intent intent = new Intent(app, WallpaperBigImage.class).putExtra("ios.current.item", 1)
                .putExtra("ios.wallpaper.list", new WallpaperDataWrapper(Arrays.asList(
                        new WallpaperData(address + "/standard/1.png"), new WallpaperData(address + file))));
        return Robolectric.buildActivity(WallpaperBigImage.class, intent).setup().get();
    }

    @Test
    public void bigImageSavesShownWallpaperOrAnswersError() throws Exception {
        final WallpaperBigImage big = big("/standard/2.png");
        final LoaderLayout loader = big.findViewById(R.id.wallpaper_big_image_loader);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loader.getVisibility() == View.GONE;
            }
        });
        big.findViewById(R.id.wallpaper_big_image_set_button).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return big.isFinishing();
            }
        });
        assertEquals(0xFF4CAF50, WallpaperStorage.loadWallpaper(app).getPixel(0, 0));
        Intent result = shadowOf(big).getResultIntent();
        PreloadedWallpapersActivity list = open(WallpaperSource.STANDARD);
        list.onActivityResult(1986, Activity.RESULT_OK, result);
        assertEquals("Wallpaper saved successfully",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        final WallpaperBigImage missing = big("/standard/none.png");
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return missing.findViewById(R.id.loader_layout_content_error_image).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(missing).getResultCode());
        assertTrue(shadowOf(missing).getResultIntent().getBooleanExtra("wallpaper.result.extra.error", false));
    }
}
