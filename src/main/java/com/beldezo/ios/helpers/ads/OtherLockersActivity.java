/*
 * Shows the other lock screens page; the activity only inflates activity_other_lockers, so
 * everything on it comes from that layout.
 */
package com.beldezo.ios.helpers.ads;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lomo.iphonex.lock.screen.R;

/** Other lock screens: the house-ads banner. */
public class OtherLockersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_lockers);
    }
}
