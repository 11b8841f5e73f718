package com.zenratra.keosklib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.IOException;
import java.io.InputStream;

/**
 * Toolbox with helper methods for working with bitmaps
 */
public class BitmapToolbox {

    /**
     * These are public and not final, so changing them changes every later sample size
     * calculation.
     */
    public static int BITMAP_MAX_WIDTH = 2048;
    public static int BITMAP_MAX_HEIGHT = 2048;

    /**
     * Calculate the optimum sample size to decode a bitmap that is largest than the given size. That way we don't get
     * out of memory if the bitmap to decode its too large.
     *
     * @param options   the options object which contains the bitmap dimensions
     * @param reqWidth  the desired width of the resulting bitmap
     * @param reqHeight the desired height of the resulting bitmap
     * @return inSampleSize the optimum sample size
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        // Clamps the requested size to the maximum while keeping its aspect ratio: a request of
        // 1000x4096 becomes 500x2048.
        if (reqHeight > BITMAP_MAX_HEIGHT) {
            reqWidth = (int) (reqWidth * ((float) BITMAP_MAX_HEIGHT / reqHeight));
            reqHeight = BITMAP_MAX_HEIGHT;
        }

        if (reqWidth > BITMAP_MAX_WIDTH) {
            reqHeight = (int) (reqHeight * ((float) BITMAP_MAX_WIDTH / reqWidth));
            reqWidth = BITMAP_MAX_WIDTH;
        }


        // Only the larger source side sets the ratio: a 4000x3000 source with a 1000x1000 request
        // gives round(4000/1000)=4.
        if (height > reqHeight || width > reqWidth) {

            if (height > width) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        // Odd sample sizes greater than 1 are raised to the next even number, so 3 becomes 4 and 5
        // becomes 6. A result of 1 is kept.
        if (inSampleSize != 1 && inSampleSize % 2 != 0) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Calculate the optimum sample size to decode a bitmap that is largest than the given size. That way we don't get
     * out of memory if the bitmap to decode its too large. Sets the inSamplesize and inJustDecodeBounds back to false.
     *
     * @param options   the options object which contains the bitmap dimensions
     * @param reqWidth  the desired width of the resulting bitmap
     * @param reqHeight the desired height of the resulting bitmap
     * @return options the updated options
     */
    public static BitmapFactory.Options updateBitmapOptionsForSize(BitmapFactory.Options options,
                                                                    int reqWidth, int reqHeight) {
        int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Calculate the optimum sample size to decode a bitmap that is largest than the given size. That way we don't get
     * out of memory if the bitmap to decode its too large. Sets the inSamplesize and inJustDecodeBounds back to false.
     * This is a safe size of half the maximum bitmap size!
     *
     * @param options   the options object which contains the bitmap dimensions
     * @return options the updated options
     */
    public static BitmapFactory.Options updateBitmapOptionsForSafeSize(BitmapFactory.Options options) {


        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;

        // The target is half the maximum, 1024x1024 while the maximums stay at 2048.
        int reqHeight = BitmapToolbox.BITMAP_MAX_HEIGHT / 2;
        int reqWidth = BitmapToolbox.BITMAP_MAX_WIDTH / 2;

        // Scales the source size to fit in the target while keeping its aspect ratio: 4000x3000
        // becomes 1365x1024, then 1024x768.
        if (height > reqHeight) {
            width = (int) (width * ((float) reqHeight / height));
            height = reqHeight;
        }

        if (width > reqWidth) {
            height = (int) (height * ((float) reqWidth / width));
            width = reqWidth;
        }


        // The fitted size is passed as the requested size, and outWidth/outHeight in options still
        // hold the original source size.
        int inSampleSize = calculateInSampleSize(options, width,
                height);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Load a bitmap from a stream preventing an outofmemeoryError
     *
     * @param is the input stream
     * @param point receives the original bitmap size, if not null
     * @return bitmap the bitmap the decoded bitmap
     */
    public static Bitmap decodeStreamForSafeSize(InputStream is, Point point) {

        // Only decode the bounds first
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this only fills outWidth/outHeight and returns no bitmap.
        BitmapFactory.decodeStream(is, null, bitmapOptions);
        if (point != null) {
            point.x = bitmapOptions.outWidth;
            point.y = bitmapOptions.outHeight;
        }
        bitmapOptions = updateBitmapOptionsForSafeSize(bitmapOptions);

        try {
            // The stream has to support mark/reset so the second decode starts at the beginning.
            // If reset fails the exception is only printed, and the decode then reads from
            // wherever the stream was left.
            is.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return BitmapFactory.decodeStream(is, null, bitmapOptions);

    }


}
