/*
 * Takes a four-digit PIN typed twice. On a match it stores the PIN into the saved PIN config,
 * turns the PIN lock on and finishes with RESULT_OK. On any mismatch it shows a toast and stays
 * open. The save button is the only way into savePin.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caldano.lockscreentemplate.domain.pin.PinConfig;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

/** Sets the lock screen's PIN (4 digits, entered twice) and turns the PIN on. */
public class PinActivity extends AppCompatActivity {
    private EditText pinEntry;
    private EditText pinConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        pinEntry = (EditText) findViewById(R.id.pin_entry);
        pinConfirm = (EditText) findViewById(R.id.pin_confirm);
        findViewById(R.id.pin_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePin();
            }
        });
    }

    private void savePin() {
        String pin = pinEntry.getText().toString();
        // matches() tests the whole string, so \d{4} accepts exactly four ASCII digits. "0123"
        // passes, while "123" or "12345" fails, and so does a confirmation that differs from the
        // first entry.
        if (!pin.matches("\\d{4}") || !pin.equals(pinConfirm.getText().toString())) {
            Toast.makeText(this, R.string.pin_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        // The stored config is read and changed rather than replaced, so its other fields, such as
        // the keypad style, are kept.
        PinConfig config = PreferenceUtils.getPinConfig(this);
        config.setPin(pin);
        PreferenceUtils.savePinConfig(this, config);
        PreferenceUtils.setPinEnabled(this, true);
        // RESULT_OK tells the caller the PIN is now on; a refused entry never reaches this point.
        setResult(RESULT_OK);
        finish();
    }
}
