/*
 * Two switches show and write the stored quick reply and SMS quick reply flags. Turning the SMS
 * one on asks for READ_SMS and SEND_SMS together. The activity observes both switches itself. The
 * permission answer comes back in onRequestPermissionsResult, which turns the SMS flag and its
 * switch back off unless both permissions were granted.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;
import com.rm.rmswitch.RMSwitch;

/**
 * Quick reply from the lock screen, and quick reply to SMS conversations, which NotificationService
 * reads from the SMS provider with READ_SMS; the reply goes out with SEND_SMS.
 */
public class QuickReplySettings extends AppCompatActivity implements RMSwitch.RMSwitchObserver {
    /**
     * Request code checked in onRequestPermissionsResult, so only the answer to this SMS request
     * can turn the SMS setting back off.
     */
    private static final int REQUEST_SMS = 1;
    private static final String[] SMS_PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS};
    private RMSwitch smsQuickReplySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_settings);
        RMSwitch quickReplySwitch = (RMSwitch) findViewById(R.id.quick_reply_switch);
        smsQuickReplySwitch = (RMSwitch) findViewById(R.id.sms_quick_reply_switch);
        // The switches are set from the stored flags before this activity adds itself as observer,
        // so this initial state doesn't reach onCheckStateChange.
        quickReplySwitch.setChecked(PreferenceUtils.isQuickReplyEnabled(this));
        smsQuickReplySwitch.setChecked(PreferenceUtils.isSmsQuickEnabled(this));
        quickReplySwitch.addSwitchObserver(this);
        smsQuickReplySwitch.addSwitchObserver(this);
    }

    @Override
    public void onCheckStateChange(RMSwitch rms, boolean isChecked) {
        // Both switches share this callback, and any switch other than quick_reply_switch is taken
        // as the SMS switch.
        if (rms.getId() == R.id.quick_reply_switch) {
            PreferenceUtils.setQuickReplyEnabled(this, isChecked);
            return;
        }
        // The SMS flag is stored before permission is asked for, and a refusal undoes it
        // afterwards. Turning the switch off asks for nothing.
        PreferenceUtils.setSmsQuickEnabled(this, isChecked);
        // Permissions are requested only if either one is still missing; with both already held
        // the switch simply turns on.
        if (isChecked && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, SMS_PERMISSIONS, REQUEST_SMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without READ_SMS there are no SMS conversations to reply to, and without SEND_SMS no reply.
        if (requestCode == REQUEST_SMS && (grantResults.length < 2
                || grantResults[0] != PackageManager.PERMISSION_GRANTED
                || grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
            // A cancelled request gives an empty grantResults, which the length check catches, so
            // it counts as refused just like a denial of either permission.
            PreferenceUtils.setSmsQuickEnabled(this, false);
            smsQuickReplySwitch.setChecked(false);
        }
    }
}
