package com.beldezo.ios.main.ui.settings;

import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.lomo.iphonex.lock.screen.R;
import com.lomo.iphonex.lock.screen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
    @Test
    public void buyIsRefusedUnlessTheStoreHoldsPremium() {
        BillingService store = TestSupport.billingService();
        InAppBilling screen = Robolectric.buildActivity(InAppBilling.class).setup().get();
        idleMainLooper();
        assertEquals(screen.getString(R.string.premium_offer),
                ((TextView) screen.findViewById(R.id.in_app_billing_offer)).getText().toString());

        screen.findViewById(R.id.in_app_billing_buy).performClick();
        assertEquals(screen.getString(R.string.premium_not_bought), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(PurchaseManager.getInstance().isPremium());

        store.grantForTest("premium");
        screen.findViewById(R.id.in_app_billing_buy).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(PurchaseManager.getInstance().isPremium());
    }
}
