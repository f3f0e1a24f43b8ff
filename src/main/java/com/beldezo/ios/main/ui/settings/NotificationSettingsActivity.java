/*
 * Lists installed apps with checkboxes and keeps the stored choice of apps in step with the ticks.
 * The packages list and the label array share indexes, so a list position always names
 * packages.get(position). Each tap rebuilds the whole ticked list from the ListView's check
 * states, saves it and broadcasts it within the app. A premium offer dialog opens on top when the
 * isPremiumDialogInNotifications preference is on and the user is not premium.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The installed apps whose notifications the lock screen shows: the ticked ones are stored and
 * sent to NotificationService.
 */
public class NotificationSettingsActivity extends AppCompatActivity {
    private List<String> packages;
    private ListView appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        packages = PreferenceUtils.getInstalledPackages(this);
        PackageManager packageManager = getPackageManager();
        String[] labels = new String[packages.size()];
        for (int i = 0; i < labels.length; i++) {
            try {
                // An app that can no longer be found shows its package name instead of a label, so
                // the list keeps one row per package.
                labels[i] = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packages.get(i), 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                labels[i] = packages.get(i);
            }
        }
        appList = (ListView) findViewById(R.id.notification_settings_list);
        appList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        appList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        Set<String> shown = PreferenceUtils.getNotificationPackages(this);
        for (int i = 0; i < labels.length; i++) {
            // Ticks are restored from the stored set, and a package missing from the set starts
            // unticked.
            appList.setItemChecked(i, shown.contains(packages.get(i)));
        }
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple-choice mode the ListView toggles the tick before this listener runs,
                // so the rebuilt list already includes the tap.
                sendTickedPackages();
            }
        });
        // PurchaseManager must be initialised before this runs; LockScreenApplication does that in
        // onCreate. Premium users never see the offer.
        if (PreferenceUtils.isPremiumDialogInNotifications(this) && !PurchaseManager.getInstance().isPremium()) {
            showPremiumDialog();
        }
    }

    private void sendTickedPackages() {
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < packages.size(); i++) {
            if (appList.isItemChecked(i)) {
                ticked.add(packages.get(i));
            }
        }
        PreferenceUtils.saveNotificationPackages(this, ticked);
        // setPackage limits the broadcast to this app's own receivers.
        sendBroadcast(IntentFactory.createNotificationRequestIntent(ticked).setPackage(getPackageName()));
    }

    private void showPremiumDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.premium_offer)
                .positiveText(R.string.buy_premium)
                .negativeText(R.string.later)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startActivity(new Intent(NotificationSettingsActivity.this, InAppBilling.class));
                    }
                })
                .show();
    }
}
