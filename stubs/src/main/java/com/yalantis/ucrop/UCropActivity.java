/*
 * Part of the small replacement for uCrop (com.yalantis.ucrop); see UCrop. Crops the input image,
 * turned upright by its EXIF orientation, to the centred largest part of the asked aspect ratio
 * (without one, the centred square), scales it down to the maximum size, and writes it to the
 * output Uri as JPEG. It shows nothing and finishes at once: RESULT_OK with the output Uri as the
 * result's data, or UCrop.RESULT_ERROR with the error for UCrop.getError.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI), output,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1f) / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f),
                    intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, Integer.MAX_VALUE), intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, Integer.MAX_VALUE));
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri input, Uri output, float ratio, int maxWidth, int maxHeight) throws IOException {
        // Decodes at the largest power-of-two reduction that still covers the maximum size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(input, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= Math.max(maxWidth, maxHeight)) {
            options.inSampleSize *= 2;
        }
        Bitmap source = decode(input, options);
        if (source == null) {
            throw new IOException("Cannot decode the image " + input);
        }
        int orientation;
        try (InputStream in = openInputStream(input)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        // The ratio is width to height of the upright image, so a quarter turn swaps it.
        float sourceRatio = degrees % 180 == 0 ? ratio : 1 / ratio;
        int width = Math.min(source.getWidth(), Math.round(source.getHeight() * sourceRatio));
        int height = Math.min(source.getHeight(), Math.round(width / sourceRatio));
        float scale = Math.min(1f, degrees % 180 == 0
                ? Math.min((float) maxWidth / width, (float) maxHeight / height)
                : Math.min((float) maxWidth / height, (float) maxHeight / width));
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height, matrix, true);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private Bitmap decode(Uri input, BitmapFactory.Options options) throws IOException {
        try (InputStream in = openInputStream(input)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private InputStream openInputStream(Uri uri) throws FileNotFoundException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return in;
    }
}
