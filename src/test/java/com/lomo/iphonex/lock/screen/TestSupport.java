package com.lomo.iphonex.lock.screen;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test setup: the app's context, layout attributes and a window to show views in. */
public class TestSupport {
    public static Context context() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);
    }

    /** Attributes as a layout gives them: pairs of attr id and value. */
    public static AttributeSet attrs(Object... idsAndValues) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            builder.addAttribute((Integer) idsAndValues[i], (String) idsAndValues[i + 1]);
        }
        return builder.build();
    }

    /** Measures the view exactly at the given size and lays it out at the origin. */
    public static <T extends View> T layout(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** Shows the view at the given size in a resumed activity's window. */
    public static <T extends View> T show(T view, int width, int height) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Starts the store's billing stand-in and has bindService connect to it, as Android would. */
    public static BillingService billingService() {
        BillingService service = Robolectric.buildService(BillingService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", BillingService.class.getName()), service.onBind(null));
        return service;
    }

    /**
     * Runs the main looper, where background work posts its results, until the condition holds
     * (10 s at most). The clock moves on too, so background loopers' delayed messages come due.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Android's part when the app starts a service: creates the service the next started intent names and starts it. */
    public static ServiceController<? extends Service> startNextService() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<? extends Service> service = Robolectric.buildService(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }
}
