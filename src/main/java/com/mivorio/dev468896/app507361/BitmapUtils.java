/*
 * Bounds an image's decoded size. decodeSampled buffers the stream, reads only the image's
 * dimensions, then decodes at a power-of-two sample size. The static limits are exposed through
 * hasMaxSize and the getters.
 */
package com.mivorio.dev468896.app507361;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than a size limit, so that big photos don't exhaust memory.
 */
public final class BitmapUtils
{
    /** The decode limit in pixels; 0 means none has been set. */
    static int maxWidth;
    static int maxHeight;

    private BitmapUtils() {}

    public static boolean hasMaxSize()
    {
        return maxWidth > 0 && maxHeight > 0;
    }

    public static int getMaxWidth()
    {
        return maxWidth;
    }

    public static int getMaxHeight()
    {
        return maxHeight;
    }

    /**
     * Decodes the image at the smallest power-of-two reduction that fits it within maxWidth by
     * maxHeight; a limit of 0 or less leaves that side free. Null when the data is no image.
     */
    public static Bitmap decodeSampled(InputStream in, int maxWidth, int maxHeight) throws IOException
    {
        // The parameters shadow the static fields, so only the arguments set this decode's limits.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; )
        {
            buffer.write(chunk, 0, n);
        }
        // The whole stream is buffered because the image is decoded twice, once for its bounds and
        // once for its pixels; the stream is not closed here.
        byte[] data = buffer.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Example: a 4000 by 3000 image with both limits at 1024 gives widths of 4000, 2000 and
        // then 1000, so sample becomes 4 and the result is about 1000 by 750. Data that cannot be
        // decoded leaves both sizes at -1, so sample stays 1.
        while ((maxWidth > 0 && options.outWidth / sample > maxWidth)
                || (maxHeight > 0 && options.outHeight / sample > maxHeight))
        {
            sample *= 2;
        }
        // New options are needed so that inJustDecodeBounds is off and the pixels are actually
        // decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
