/*
 * Decodes a Bitmap either from a byte array or from a content URI opened through the
 * ContentResolver; BitmapFactory returns null when the bytes are not a decodable image.
 */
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
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }
}
