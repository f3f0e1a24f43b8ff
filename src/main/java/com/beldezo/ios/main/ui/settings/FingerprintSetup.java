/*
 * Offers one button that opens the system security settings, where a fingerprint can be enrolled,
 * and then closes itself.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lomo.iphonex.lock.screen.R;

/** Shown when no fingerprint is enrolled: opens the system security settings to enrol one. */
public class FingerprintSetup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_setup);
        findViewById(R.id.fingerprint_setup_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                // Finishing right after the launch means that coming back from the settings does
                // not return to this screen.
                finish();
            }
        });
    }
}
