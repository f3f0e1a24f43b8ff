package com.beldezo.ios.main.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.beldezo.ios.main.util.AppPrefs;
import com.lomo.iphonex.lock.screen.R;

/** Asks for a rating: "rate" opens the app's store page and marks the app rated, "later" closes. */
public class RateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_rate_dialog);
        findViewById(R.id.rate_dialog_button_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(RateActivity.this, "id=" + getPackageName());
                AppPrefs.setRated(getApplicationContext(), true);
                finish();
            }
        });
        findViewById(R.id.rate_dialog_button_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Opens the store page details?query in the store app, or on the web when no store app opens it. */
    static void openStorePage(Context context, String query) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + query)));
        }
    }
}
