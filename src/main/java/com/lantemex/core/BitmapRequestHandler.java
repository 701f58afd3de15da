package com.lantemex.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Decodes the images of the requests it can handle, sampled down to the request's target size.
 */
abstract class BitmapRequestHandler {

    static class Result {
        final Bitmap bitmap;
        final ImageSource.LoadedFrom loadedFrom;

        Result(Bitmap bitmap, ImageSource.LoadedFrom loadedFrom) {
            this.bitmap = bitmap;
            this.loadedFrom = loadedFrom;
        }
    }

    public abstract boolean canHandle(ImageRequest imageRequest);

    public abstract Result load(ImageRequest imageRequest, int i) throws IOException;

    /**
     * Options that only read the bounds first when the request has a target size.
     */
    static BitmapFactory.Options createBitmapOptions(ImageRequest imageRequest) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = imageRequest.targetWidth > 0 || imageRequest.targetHeight > 0;
        return options;
    }

    static boolean requiresInSampleSize(BitmapFactory.Options options) {
        return options.inJustDecodeBounds;
    }

    /**
     * Picks the largest power of two that keeps the decoded image at least the target size (a 0
     * target side does not limit), and turns the options to a real decode.
     */
    static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options,
                                      ImageRequest imageRequest) {
        int sampleSize = 1;
        while ((reqWidth == 0 || options.outWidth / (sampleSize * 2) >= reqWidth)
                && (reqHeight == 0 || options.outHeight / (sampleSize * 2) >= reqHeight)) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }
}
