/*
 * startSetup binds the billing service with an explicit intent. It reports through SetupListener
 * once the binder arrives, or at once when binding is refused. While bound, store holds the
 * binder; queryInventory and purchase go through connected(), which throws BillingException when
 * store is null. dispose clears both fields, so startSetup must run again before further calls.
 */
package com.beldezo.ios.main.util.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.BillingService;

/**
 * Binds the store's billing service, reads the user's purchases from it and asks it to buy.
 * Calls made before setup succeeded, or after dispose(), have no service to ask.
 */
public class BillingHelper {
    private static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Naming the package makes the bind intent explicit, which bindService requires on newer
     * Android versions.
     */
    private static final String STORE_PACKAGE = "com.android.vending";

    /**
     * The application context, so a binding that outlives an activity holds no reference to it.
     */
    private final Context context;
    private ServiceConnection connection;
    private BillingService.Store store;

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    /** base64Key is the app's public key in the store, which checks signed purchases; the stand-in store signs none. */
    public BillingHelper(Context context, String base64Key) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(final SetupListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A binder of another type leaves store null and reports a failed setup.
                store = service instanceof BillingService.Store ? (BillingService.Store) service : null;
                listener.onSetupFinished(store != null ? new BillingResult(true, "Setup successful")
                        : new BillingResult(false, "Billing service unavailable"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls throw until the service connects again; a reconnect runs
                // onServiceConnected and so calls the setup listener once more.
                store = null;
            }
        };
        Intent intent = new Intent(BILLING_ACTION).setPackage(STORE_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // bindService returned false, so no callback will come: the failure is reported here,
            // on the caller's thread.
            listener.onSetupFinished(new BillingResult(false, "Billing service unavailable"));
        }
    }

    public void queryInventory(InventoryListener listener) throws BillingException {
        // The listener runs synchronously; with no store the exception is thrown and the listener
        // is not called.
        listener.onInventoryLoaded(new BillingResult(true, "Inventory loaded"), new Inventory(connected().getPurchases()));
    }

    /** Asks the store to buy the product. */
    public BillingResult purchase(String productId) throws BillingException {
        return connected().buy(productId) ? new BillingResult(true, "Purchased " + productId)
                : new BillingResult(false, "Purchase of " + productId + " refused");
    }

    public void dispose() {
        // Unbinds only when startSetup ran; a second dispose finds connection null and unbinds
        // nothing.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        store = null;
    }

    private BillingService.Store connected() throws BillingException {
        if (store == null) {
            throw new BillingException("Billing service not connected");
        }
        return store;
    }
}
