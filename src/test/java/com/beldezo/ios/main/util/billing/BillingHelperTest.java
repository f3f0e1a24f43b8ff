/*
 * Tests the billing helper against the test billing service: setup succeeds only when the service
 * was obtained first, and inventory queries throw unless setup succeeded and the helper is not yet
 * disposed.
 */
package com.beldezo.ios.main.util.billing;

import com.android.vending.billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lomo.iphonex.lock.screen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private BillingResult setupResult;

    private BillingHelper setUp() {
        BillingHelper helper = new BillingHelper(context(), "");
        // The setup result arrives through the main looper, so it is idled before returning.
        helper.startSetup(result -> setupResult = result);
        idleMainLooper();
        return helper;
    }

    private static boolean premium(BillingHelper helper) throws BillingHelper.BillingException {
        boolean[] premium = new boolean[1];
        // The flag is read straight after the call, so it is true only if the listener runs before
        // queryInventory returns.
        helper.queryInventory((result, inventory) -> premium[0] = result.isSuccess() && inventory.hasPurchase("premium"));
        return premium[0];
    }

    @Test
    public void inventoryHoldsOnlyWhatTheStoreHolds() throws Exception {
        // Obtaining the service before setup lets setup succeed; without it setup reports failure.
        BillingService store = billingService();
        BillingHelper helper = setUp();
        assertTrue(setupResult.isSuccess());
        assertFalse(premium(helper));
        store.grantForTest("premium");
        assertTrue(premium(helper));
    }

    @Test
    public void noInventoryBeforeSetupWithoutServiceOrAfterDispose() throws Exception {
        assertNoInventory(new BillingHelper(context(), ""));
        assertNoInventory(setUp());
        assertTrue(setupResult.isFailure());
        billingService().grantForTest("premium");
        BillingHelper helper = setUp();
        assertTrue(premium(helper));
        helper.dispose();
        assertNoInventory(helper);
    }

    private static void assertNoInventory(BillingHelper helper) {
        assertThrows(BillingHelper.BillingException.class, () -> premium(helper));
    }
}
