package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the uCrop library (not served): of(source, output) with the aspect ratio, the
 * largest size and the options asked starts UCropActivity, which crops the image and writes it to
 * the output; a(result) gives the output Uri from the result.
 */
public class UCrop {
    static final String EXTRA_OUTPUT = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_WIDTH = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_HEIGHT = "com.yalantis.ucrop.MaxSizeY";

    private final Intent intent = new Intent();

    public static UCrop of(Uri source, Uri output) {
        UCrop crop = new UCrop();
        crop.intent.setData(source).putExtra(EXTRA_OUTPUT, output);
        return crop;
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_RATIO_X, x).putExtra(EXTRA_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), requestCode);
    }

    /** The cropped image's Uri in a crop result. */
    public static Uri a(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    /** The crop screen's colours: a() toolbar, b() status bar, c() active widgets. */
    public static class Options {
        final Bundle bundle = new Bundle();

        public void a(int color) {
            bundle.putInt("com.yalantis.ucrop.ToolbarColor", color);
        }

        public void b(int color) {
            bundle.putInt("com.yalantis.ucrop.StatusBarColor", color);
        }

        public void c(int color) {
            bundle.putInt("com.yalantis.ucrop.UcropColorWidgetActive", color);
        }
    }
}
