/*
 * Sets up a BillingHelper when the screen opens and tries to buy the "premium" product when the
 * buy button is tapped. A successful result sets the premium flag in AppPrefs and closes the
 * screen. Any failure is logged and shown as a toast. The helper is disposed when the activity is
 * destroyed.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.beldezo.ios.main.util.AppPrefs;
import com.beldezo.ios.main.util.billing.BillingHelper;
import com.beldezo.ios.main.util.billing.BillingResult;
import com.debug.log.Logger;
import com.lomo.iphonex.lock.screen.R;

/** The premium offer: its buy button asks the store, and only a purchase it grants makes premium. */
public class InAppBilling extends AppCompatActivity {
    private BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        billingHelper = new BillingHelper(this, getString(R.string.inapp));
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // A failed setup is only logged. The buy button still works, and buyPremium
                // handles its outcome.
                if (result.isFailure()) {
                    Logger.log("Problem setting up In-app Billing: " + result);
                }
            }
        });
        findViewById(R.id.in_app_billing_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPremium();
            }
        });
    }

    private void buyPremium() {
        try {
            BillingResult result = billingHelper.purchase("premium");
            if (result.isSuccess()) {
                AppPrefs.setPremium(this, true);
                finish();
                return;
            }
            // A failed result and a BillingException both fall through to the toast, and premium
            // stays unset.
            Logger.log(result);
        } catch (BillingHelper.BillingException e) {
            Logger.log(e.getMessage());
        }
        Toast.makeText(this, R.string.premium_not_bought, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        billingHelper.dispose();
        super.onDestroy();
    }
}
