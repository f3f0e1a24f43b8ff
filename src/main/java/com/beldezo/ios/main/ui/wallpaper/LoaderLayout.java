/*
 * Shows either a loading state, with text and a spinning progress bar, or an error state, with
 * text and an error image, by inflating its content into itself and toggling the visibility of its
 * children and of itself. The show methods make the whole layout visible, while each hide method
 * hides the whole layout, so a hide called after a show conceals everything.
 */
package com.beldezo.ios.main.ui.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lomo.iphonex.lock.screen.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LoaderLayout extends RelativeLayout {
    private RelativeLayout contentLayout;
    private TextView textView;
    private MaterialProgressBar progressBar;
    private ImageView errorImage;

    public LoaderLayout(Context context) {
        super(context);
        init();
    }

    public LoaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the children just inflated into it.
        contentLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.loader_layout_content, this, true);

        textView = (TextView) contentLayout.findViewById(R.id.loader_layout_content_text_view);
        errorImage = (ImageView) contentLayout.findViewById(R.id.loader_layout_content_error_image);
        progressBar = (MaterialProgressBar) contentLayout.findViewById(R.id.loader_layout_content_progress_bar);

        // The error image starts hidden, and only showError reveals it.
        errorImage.setVisibility(GONE);
        errorImage.setImageResource(R.drawable.ad1);
    }

    public void showLoading() {
        // hideError hides the whole layout, so it must run before the visibility is set back to
        // VISIBLE here.
        hideError();
        setVisibility(VISIBLE);
        textView.setText(getContext().getResources().getString(R.string.loading_wallpaper));
        progressBar.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        setVisibility(GONE);
        textView.setText(getContext().getResources().getString(R.string.loading_wallpaper));
        progressBar.setVisibility(GONE);
    }

    public void showError() {
        setVisibility(VISIBLE);
        textView.setText(getContext().getResources().getString(R.string.error_loading_wallpaper));
        progressBar.setVisibility(GONE);
        errorImage.setVisibility(VISIBLE);
    }

    public void hideError() {
        setVisibility(GONE);
        textView.setText(getContext().getResources().getString(R.string.error_loading_wallpaper));
        errorImage.setImageResource(R.drawable.ad1);
        errorImage.setVisibility(GONE);
    }
}
