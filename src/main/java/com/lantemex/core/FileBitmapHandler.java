package com.lantemex.core;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;

/**
 * Handles requests that name an image file by a file: URI or a plain path.
 */
class FileBitmapHandler extends BitmapRequestHandler {

    @Override
    public boolean canHandle(ImageRequest imageRequest) {
        String scheme = imageRequest.uri.getScheme();
        return scheme == null || ContentResolver.SCHEME_FILE.equals(scheme);
    }

    @Override
    public Result load(ImageRequest imageRequest, int i) {
        String path = imageRequest.uri.getPath();
        BitmapFactory.Options options = createBitmapOptions(imageRequest);
        if (requiresInSampleSize(options)) {
            BitmapFactory.decodeFile(path, options);
            calculateInSampleSize(imageRequest.targetWidth, imageRequest.targetHeight, options, imageRequest);
        }
        return new Result(BitmapFactory.decodeFile(path, options), ImageSource.LoadedFrom.DISK);
    }
}
