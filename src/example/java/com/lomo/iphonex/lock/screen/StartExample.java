package com.lomo.iphonex.lock.screen;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import wallpaperserver.WallpaperServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -B test -Dtest=StartExample): Android's part under Robolectric. It starts
 * the manifest's launcher activity, creates the services the app starts, delivers screen-off and
 * saves screenshots of the settings screen and of the lock overlay under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // The outside services, on this machine: the remote config's values from a file, the
        // wallpaper server on a free port (the wallpaper screens read the setting), the store.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, "src/example/remote-config.properties");
        HttpServer server = WallpaperServer.start(0, new File("stubs/wallpapers"));
        PreferenceUtils.setWallpaperServer(app, WallpaperServer.address(server));
        TestSupport.billingService();
        // The user has let the app draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity settings = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        startServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        startServices();

        screenshot(settings.getWindow().getDecorView(), "target/start-settings.png");
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        screenshot(windows.get(windows.size() - 1), "target/start-lock.png");
        server.stop(0);
    }

    /** Creates and starts each service the app has asked Android to start, as Android would. */
    private void startServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Robolectric lists bound intents here too: the store's billing bind is served above.
            if (intent.getComponent() == null) {
                continue;
            }
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void screenshot(View view, String file) throws Exception {
        if (view.getWidth() == 0) {
            TestSupport.layout(view, view.getResources().getDisplayMetrics().widthPixels,
                    view.getResources().getDisplayMetrics().heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + new File(file).getAbsolutePath());
    }
}
