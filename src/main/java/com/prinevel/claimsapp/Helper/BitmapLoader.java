package com.prinevel.claimsapp.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files scaled down, so a large camera photo does not exhaust memory.
 */
public class BitmapLoader {

    /**
     * Reads the file's size first, then decodes it with the largest power-of-two sample size that
     * still keeps both sides at least width x height. Returns null if the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        if (options.outWidth > width || options.outHeight > height) {
            int halfWidth = options.outWidth / 2;
            int halfHeight = options.outHeight / 2;
            while (halfWidth / inSampleSize >= width && halfHeight / inSampleSize >= height) {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
