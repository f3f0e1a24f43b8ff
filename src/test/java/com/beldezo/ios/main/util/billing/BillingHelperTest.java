package com.beldezo.ios.main.util.billing;

import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.lomo.iphonex.lock.screen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private BillingResult setupResult;

    private BillingHelper setUp() {
        BillingHelper helper = new BillingHelper(TestSupport.context(), "");
        helper.startSetup(result -> setupResult = result);
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    private static boolean premium(BillingHelper helper) throws BillingHelper.BillingException {
        final boolean[] premium = new boolean[1];
        helper.queryInventory((result, inventory) -> premium[0] = result.isSuccess() && inventory.hasPurchase("premium"));
        return premium[0];
    }

    @Test
    public void inventoryHoldsOnlyWhatTheStoreHolds() throws Exception {
        BillingService store = TestSupport.billingService();
        BillingHelper helper = setUp();
        assertTrue(setupResult.isSuccess());
        assertFalse(premium(helper));
        store.grantForTest("premium");
        assertTrue(premium(helper));
    }

    @Test
    public void noInventoryBeforeSetupWithoutServiceOrAfterDispose() throws Exception {
        assertNoInventory(new BillingHelper(TestSupport.context(), ""));
        assertNoInventory(setUp());
        assertTrue(setupResult.isFailure());
        TestSupport.billingService().grantForTest("premium");
        BillingHelper helper = setUp();
        assertTrue(premium(helper));
        helper.dispose();
        assertNoInventory(helper);
    }

    private static void assertNoInventory(BillingHelper helper) {
        try {
            premium(helper);
            fail("inventory without the billing service");
        } catch (BillingHelper.BillingException expected) {
        }
    }
}
