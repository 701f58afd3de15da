/*
 * Loads Android resource images into bitmaps for image requests that carry a nonzero resource id
 * or an android.resource URI. load resolves the Resources and the id through ResourceResolver,
 * then decodes the bitmap. When sampling is needed, it decodes twice with the same options, and it
 * reports the result as loaded from disk.
 */
package com.lantemex.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

class ResourceBitmapHandler extends BitmapRequestHandler {
    private final Context context;

    ResourceBitmapHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandle(ImageRequest imageRequest) {
        // The resource id is tested first, and the || short-circuits, so the URI scheme is read
        // only when the id is 0.
        return imageRequest.resourceId != 0 ||
                (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(imageRequest.uri.getScheme()));
    }

    @Override
    public Result load(ImageRequest imageRequest, int i) throws FileNotFoundException {
        Resources resources = ResourceResolver.getResources(context, imageRequest);
        int resourceId = ResourceResolver.getResourceId(resources, imageRequest);
        return new Result(decodeResource(resources, resourceId, imageRequest), ImageSource.LoadedFrom.DISK);
    }

    /**
     * Decode a Resource into a Bitmap.
     */
    private static Bitmap decodeResource(Resources resources, int id, ImageRequest imageRequest) {
        final BitmapFactory.Options options = createBitmapOptions(imageRequest);
        // The first decode fills the shared options before calculateInSampleSize adjusts them, and
        // the decode at the return line then uses the adjusted options.
        if (requiresInSampleSize(options)) {
            BitmapFactory.decodeResource(resources, id, options);
            calculateInSampleSize(imageRequest.targetWidth, imageRequest.targetHeight, options, imageRequest);
        }
        return BitmapFactory.decodeResource(resources, id, options);
    }
}
