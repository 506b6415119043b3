package com.prirorio.share.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images for the share dialog.
 */
public class Util {

    public static Bitmap createImageThumb(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap createImageThumb(Uri uri, Context context) throws IOException {
        return decode(uri, context, null);
    }

    /**
     * Decodes the image scaled down to fit width x height; null when it can't be read.
     */
    public static Bitmap createImageThumb(Uri uri, int width, int height, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, context, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            float scale = Math.min(1f, Math.min((float) width / options.outWidth, (float) height / options.outHeight));
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, context, options);
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(options.outWidth * scale)),
                    Math.max(1, Math.round(options.outHeight * scale)), true);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
