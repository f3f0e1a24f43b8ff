/*
 * Stand-in of the store's billing service: the bound service that the store app offers for
 * in-app billing, which no registry serves. It answers unpaid: it holds no purchases and refuses
 * every buy request. Only a test's own call (grantForTest) gives it a purchase; nothing in the app
 * or its start calls that. Tests bind it as Android would, through ShadowApplication.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class BillingService extends Service {
    private final List<String> purchases = new ArrayList<>();

    /** Test hook: the store holds a paid purchase of the product. */
    public void grantForTest(String productId) {
        purchases.add(productId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Store();
    }

    /** The calls a client makes on the bound service. */
    public class Store extends Binder {
        public List<String> getPurchases() {
            return new ArrayList<>(purchases);
        }

        /** A buy request: no payment can be made here, so only a product already held is granted. */
        public boolean buy(String productId) {
            return purchases.contains(productId);
        }
    }
}
