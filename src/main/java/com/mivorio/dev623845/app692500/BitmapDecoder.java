/*
 * Reads an image stream fully into memory, measures it, then decodes it at a power-of-two sample
 * size small enough to fit the given bounds. The static size fields are separate state, and
 * isSizeConfigured holds only when both are positive.
 */
package com.mivorio.dev623845.app692500;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images sampled down to fit within a bound. A bound of 0 leaves that side unbounded.
 */
public final class BitmapDecoder {
    static int maxWidth;
    static int maxHeight;

    private BitmapDecoder() {
    }

    public static boolean isSizeConfigured() {
        return maxWidth > 0 && maxHeight > 0;
    }

    public static int getMaxWidth() {
        return maxWidth;
    }

    public static int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Returns null when the stream holds no image it can decode.
     */
    public static Bitmap decode(InputStream stream, int maxWidth, int maxHeight) throws IOException {
        // The stream is read once into memory: the size is read first, then the pixels.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        // The stream is read to its end but is not closed here, so the caller still owns it.
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The decoder samples by powers of two; sampling stops at the first that fits.
        int sampleSize = 1;
        // Example: a 320 by 240 image bounded to 100 by 100 tries 1 (320 too wide), then 2 (160
        // too wide), then 4, which gives 80 by 60 and fits. Bounds larger than the image leave the
        // sample at 1, so nothing is scaled up.
        while ((maxWidth > 0 && options.outWidth / sampleSize > maxWidth)
                || (maxHeight > 0 && options.outHeight / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
