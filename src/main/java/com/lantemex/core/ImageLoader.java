package com.lantemex.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

/**
 * The image loader: with(context), then load(uri), load(path) or load(resource id), then
 * into(view) decodes the image, sampled to the view's size when it is known, and shows it; nothing
 * is shown if it can't be decoded. Loading runs on the calling thread.
 */
public class ImageLoader {
    private final BitmapRequestHandler[] handlers;
    private final ImageRequest imageRequest = new ImageRequest();

    private ImageLoader(Context context) {
        handlers = new BitmapRequestHandler[] {new ResourceBitmapHandler(context), new FileBitmapHandler()};
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(Uri uri) {
        imageRequest.uri = uri;
        return this;
    }

    public ImageLoader load(String path) {
        return load(Uri.parse(path));
    }

    public ImageLoader load(int resourceId) {
        imageRequest.resourceId = resourceId;
        return this;
    }

    public void into(ImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        imageRequest.targetWidth = view.getWidth() > 0 ? view.getWidth()
                : params != null && params.width > 0 ? params.width : 0;
        imageRequest.targetHeight = view.getHeight() > 0 ? view.getHeight()
                : params != null && params.height > 0 ? params.height : 0;
        Bitmap bitmap = null;
        for (BitmapRequestHandler handler : handlers) {
            if (handler.canHandle(imageRequest)) {
                try {
                    bitmap = handler.load(imageRequest, 0).bitmap;
                } catch (IOException ignored) {
                }
                break;
            }
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageDrawable(null);
        }
    }
}
