/*
 * Mirrors one preference in an RMSwitch. The switch starts from the stored value, and each change
 * is written back at once.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;
import com.rm.rmswitch.RMSwitch;

/** The intruder selfie switch. */
public class IntruderSelfieSettings extends AppCompatActivity implements RMSwitch.RMSwitchObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie_settings);
        RMSwitch intruderSelfieSwitch = (RMSwitch) findViewById(R.id.intruder_selfie_switch);
        intruderSelfieSwitch.setChecked(PreferenceUtils.isIntruderSelfieEnabled(this));
        // The observer is added after the initial setChecked, so loading the stored value does not
        // pass through onCheckStateChange.
        intruderSelfieSwitch.addSwitchObserver(this);
    }

    @Override
    public void onCheckStateChange(RMSwitch rms, boolean isChecked) {
        PreferenceUtils.setIntruderSelfieEnabled(this, isChecked);
    }
}
