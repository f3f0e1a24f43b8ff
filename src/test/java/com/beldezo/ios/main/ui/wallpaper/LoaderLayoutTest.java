/*
 * Checks the wallpaper loader view's three states in order: loading shows the loader with its
 * loading text and spinner, error swaps the spinner for an image with a drawable and shows the
 * error text, and hiding the error hides both the image and the whole loader.
 */
package com.beldezo.ios.main.ui.wallpaper;

import android.view.View;
import android.widget.*;

import com.lomo.iphonex.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lomo.iphonex.lock.screen.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoaderLayoutTest {
    @Test
    public void showsLoadingThenErrorThenNothing() {
        LoaderLayout loader = new LoaderLayout(context(), attrs());
        TextView text = loader.findViewById(R.id.loader_layout_content_text_view);
        View spinner = loader.findViewById(R.id.loader_layout_content_progress_bar);
        ImageView image = loader.findViewById(R.id.loader_layout_content_error_image);

        // The children are looked up once, so each state change must toggle these same instances.
        loader.showLoading();
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(loader.getContext().getString(R.string.loading_wallpaper), text.getText().toString());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, image.getVisibility());

        loader.showError();
        assertEquals(loader.getContext().getString(R.string.error_loading_wallpaper), text.getText().toString());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        loader.hideError();
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(View.GONE, image.getVisibility());
    }
}
