package com.lantemex.core;

import android.net.Uri;

/**
 * What to load: a resource id (when non-zero) or a uri, and the size the image is shown at
 * (0 when unknown, which decodes the image at full size).
 */
class ImageRequest {
    int resourceId;
    Uri uri;
    int targetWidth;
    int targetHeight;
}
