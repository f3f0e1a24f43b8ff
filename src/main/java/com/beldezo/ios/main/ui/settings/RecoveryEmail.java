/*
 * Shows the stored recovery address for editing. It saves the address and closes only if it looks
 * like an email address; otherwise the field shows an error and the screen stays open.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

/** Stores the email address a forgotten PIN is recovered with. */
public class RecoveryEmail extends AppCompatActivity {
    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_email);
        emailInput = (EditText) findViewById(R.id.recovery_email_input);
        // Pre-filled with the stored address, so saving without edits keeps the same value.
        emailInput.setText(PreferenceUtils.getRecoveryEmail(this));
        findViewById(R.id.recovery_email_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEmail();
            }
        });
    }

    private void saveEmail() {
        // Trimmed first, so leading or trailing spaces neither fail the check nor get stored. An
        // empty field fails Patterns.EMAIL_ADDRESS, so the address can't be cleared from here.
        String email = emailInput.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.email_invalid));
            return;
        }
        PreferenceUtils.setRecoveryEmail(this, email);
        finish();
    }
}
