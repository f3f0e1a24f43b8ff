/*
 * Robolectric tests of the wallpaper browsing screens against a local HTTP server, started before
 * each test on a free port to serve the stubs/wallpapers folder, with its address stored in the
 * preferences the screens read. The helpers open the grid activity for a tier, wait until its
 * adapter holds five wallpapers and lay it out so grid children exist to click. Tests cover the
 * loading dialogs, a refresh finishing while paused, a connection error with retry, taps that
 * depend on the tier, and saving or failing to load a full-size wallpaper.
 */
package com.beldezo.ios.main.ui.wallpaper;

import android.app.*;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.beldezo.ios.main.ui.settings.*;
import com.beldezo.ios.main.util.*;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.*;

import wallpaperserver.WallpaperServer;

import static com.lomo.iphonex.lock.screen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpapersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String address;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; tests that restart the server reuse that port
        // so the stored address stays valid.
        server = WallpaperServer.start(0, new File("stubs/wallpapers"));
        address = WallpaperServer.address(server);
        PreferenceUtils.setWallpaperServer(app, address);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    private PreloadedWallpapersActivity open(WallpaperSource tier) {
        // The tier travels in the wallpaper.resource extra; setup takes the activity through
        // create, start and resume.
        Intent intent = new Intent(app, PreloadedWallpapersActivity.class).putExtra("wallpaper.resource", tier);
        return Robolectric.buildActivity(PreloadedWallpapersActivity.class, intent).setup().get();
    }

    private GridView loaded(Activity activity) throws Exception {
        GridView grid = activity.findViewById(R.id.preloaded_wallpapers_grid_view);
        // Both tiers hold five stub wallpapers, and loading is asynchronous, so the count is
        // polled.
        waitFor(() -> grid.getAdapter().getCount() == 5);
        // Laying out at 720 by 1280 creates the grid's child views, which the taps below need.
        return layout(grid, 720, 1280);
    }

    private static String url(GridView grid, int position) {
        return ((WallpaperData) grid.getAdapter().getItem(position)).getUrl();
    }

    private static SwipeRefreshLayout swipe(Activity activity) {
        return activity.findViewById(R.id.preloaded_wallpapers_swipe_refresh_layout);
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
        // The data dialog is closed once the list has arrived; the image dialog counts up to all
        // five images before it closes.
        assertFalse(dialogs.get(0).isShowing());
        MaterialDialog images = (MaterialDialog) dialogs.get(1);
        assertEquals("Loading images", images.getTitleView().getText().toString());
        waitFor(() -> !images.isShowing());
        assertEquals(5, images.getCurrentProgress());

        assertEquals(address + "/premium/5.png", url(loaded(open(WallpaperSource.PREMIUM)), 4));
    }

    @Test
    public void aPulledRefreshThatLoadsWhilePausedShowsItsListAndStopsTheSpinner() throws Exception {
        // The first load during setup fails with the server down; restarting on the same port lets
        // the pulled refresh succeed.
        server.stop(0);
        ActivityController<PreloadedWallpapersActivity> wallpapers = Robolectric.buildActivity(PreloadedWallpapersActivity.class,
                new Intent(app, PreloadedWallpapersActivity.class).putExtra("wallpaper.resource", WallpaperSource.STANDARD)).setup();
        server = WallpaperServer.start(server.getAddress().getPort(), new File("stubs/wallpapers"));
        swipe(wallpapers.get()).setRefreshing(true);
        wallpapers.get().onRefresh();
        // The list arrives while the activity is paused, and resuming must still clear the
        // refreshing spinner.
        loaded(wallpapers.pause().get());
        assertFalse(swipe(wallpapers.resume().get()).isRefreshing());
    }

    @Test
    public void serverDownShowsConnectionErrorWhoseRefreshLoadsAgain() throws Exception {
        server.stop(0);
        PreloadedWallpapersActivity activity = open(WallpaperSource.STANDARD);
        View coordinator = activity.findViewById(R.id.activity_settings_wallpaper_coordinate_layout);
        // The error arrives as a snackbar in the coordinator layout, polled for until it exists.
        waitFor(() -> coordinator.findViewById(R.id.snackbar_text) != null);
        assertEquals("CONNECTION ERROR", ((TextView) coordinator.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // Same port, so the address saved before the test still reaches the new server.
        server = WallpaperServer.start(server.getAddress().getPort(), new File("stubs/wallpapers"));
        // The snackbar action reloads the list in the same activity.
        coordinator.findViewById(R.id.snackbar_action).performClick();
        assertEquals(address + "/standard/1.png", url(loaded(activity), 0));
    }

    @Test
    public void tapOpensWallpaperOrPremiumDialogForPremiumTier() throws Exception {
        PreloadedWallpapersActivity activity = open(WallpaperSource.STANDARD);
        // Child 1 in the standard tier opens the full-size viewer at item index 1.
        loaded(activity).getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperBigImage.class.getName() + " 1",
                next.getComponent().getClassName() + " " + next.getIntExtra("ios.current.item", -1));

        activity = open(WallpaperSource.PREMIUM);
        GridView grid = loaded(activity);
        // Without premium, a premium tile shows a dialog whose positive button opens the billing
        // screen, and the refresh spinner stays off.
        grid.getChildAt(0).performClick();
        assertFalse(swipe(activity).isRefreshing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(InAppBilling.class.getName(), started(activity));

        // Once premium is set, the same tile opens the viewer directly.
        AppPrefs.setPremium(app, true);
        grid.getChildAt(0).performClick();
        assertEquals(WallpaperBigImage.class.getName(), started(activity));
    }

    private WallpaperBigImage big(String file) {
        // The viewer starts at index 1, the second entry, so the file under test is the one shown.
        Intent intent = new Intent(app, WallpaperBigImage.class).putExtra("ios.current.item", 1)
                .putExtra("ios.wallpaper.list", new WallpaperDataWrapper(Arrays.asList(
                        new WallpaperData(address + "/standard/1.png"), new WallpaperData(address + file))));
        return Robolectric.buildActivity(WallpaperBigImage.class, intent).setup().get();
    }

    @Test
    public void bigImageSavesShownWallpaperOrAnswersError() throws Exception {
        WallpaperBigImage big = big("/standard/2.png");
        LoaderLayout loader = big.findViewById(R.id.wallpaper_big_image_loader);
        waitFor(() -> loader.getVisibility() == View.GONE);
        big.findViewById(R.id.wallpaper_big_image_set_button).performClick();
        // Setting the wallpaper stores it and finishes the viewer.
        waitFor(big::isFinishing);
        assertEquals(0xFF4CAF50, WallpaperStorage.loadWallpaper(app).getPixel(0, 0));
        // The viewer's result is replayed into a grid activity under request code 1986, which
        // answers with the saved-successfully dialog.
        open(WallpaperSource.STANDARD).onActivityResult(1986, Activity.RESULT_OK, shadowOf(big).getResultIntent());
        assertEquals("Wallpaper saved successfully",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        WallpaperBigImage missing = big("/standard/none.png");
        // A missing file shows the error image and still returns RESULT_OK, with the error flag
        // set in the result intent.
        waitFor(() -> missing.findViewById(R.id.loader_layout_content_error_image).getVisibility() == View.VISIBLE);
        assertEquals(Activity.RESULT_OK, shadowOf(missing).getResultCode());
        assertTrue(shadowOf(missing).getResultIntent().getBooleanExtra("wallpaper.result.extra.error", false));
    }
}
