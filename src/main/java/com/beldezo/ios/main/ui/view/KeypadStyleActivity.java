/*
 * Shows the keypad style names as a single-choice list with the stored style checked. On a tap it
 * stores the style at that position into the PIN config and closes. List position and PinStyleType
 * ordinal are used interchangeably in both directions, so the string array and the enum must stay
 * in the same order and length.
 */
package com.beldezo.ios.main.ui.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldano.lockscreentemplate.domain.pin.PinConfig;
import com.caldano.lockscreentemplate.domain.pin.PinStyleType;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

/** Lists the keypad styles (R.array.keypad_style_array, in PinStyleType order) and stores the chosen one. */
public class KeypadStyleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keypad_style);
        ListView styles = (ListView) findViewById(R.id.keypad_style_list);
        styles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.keypad_style_array)));
        styles.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The stored style's ordinal doubles as its row in the list.
        styles.setItemChecked(PreferenceUtils.getPinConfig(this).getPinStyleType().ordinal(), true);
        styles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The config is read again at tap time and only its style is changed, so the PIN
                // and the other fields are kept.
                PinConfig config = PreferenceUtils.getPinConfig(KeypadStyleActivity.this);
                config.setPinStyleType(PinStyleType.values()[position]);
                PreferenceUtils.savePinConfig(KeypadStyleActivity.this, config);
                finish();
            }
        });
    }
}
