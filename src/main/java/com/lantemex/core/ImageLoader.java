package com.lantemex.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

/**
 * The image loader: t.a(context), then a(uri), a(path) or a(resource id), then a(view) decodes the
 * image, sampled to the view's size when it is known, and shows it; nothing is shown if it can't
 * be decoded. Loading runs on the calling thread.
 */
public class t {
    private final BitmapRequestHandler[] handlers;
    private final ImageRequest imageRequest = new ImageRequest();

    private t(Context context) {
        handlers = new BitmapRequestHandler[] {new ResourceBitmapHandler(context), new FileBitmapHandler()};
    }

    public static t a(Context context) {
        return new t(context);
    }

    public t a(Uri uri) {
        imageRequest.uri = uri;
        return this;
    }

    public t a(String path) {
        return a(Uri.parse(path));
    }

    public t a(int resourceId) {
        imageRequest.resourceId = resourceId;
        return this;
    }

    public void a(ImageView view) {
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
