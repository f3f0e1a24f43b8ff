package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen (not served): with no screen of its own, it takes the largest
 * centred part of the image in the asked aspect ratio, scales it down to the largest size asked,
 * writes it as a JPEG to the output (a file Uri) and answers RESULT_OK with that Uri (RESULT_CANCELED when
 * the image can't be read or written).
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            Bitmap image = BitmapFactory.decodeStream(in);
            in.close();
            if (image == null) {
                throw new IOException("not an image: " + intent.getData());
            }
            float ratio = intent.getFloatExtra(UCrop.EXTRA_RATIO_X, image.getWidth())
                    / intent.getFloatExtra(UCrop.EXTRA_RATIO_Y, image.getHeight());
            int width = Math.min(image.getWidth(), Math.round(image.getHeight() * ratio));
            int height = Math.min(image.getHeight(), Math.round(width / ratio));
            float scale = Math.min(1f, Math.min(
                    (float) intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, width) / width,
                    (float) intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, height) / height));
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                    (image.getHeight() - height) / 2, width, height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
            // The output is a file Uri, as uCrop asks.
            OutputStream out = new FileOutputStream(output.getPath());
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
