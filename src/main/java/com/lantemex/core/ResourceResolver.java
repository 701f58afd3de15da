package com.lantemex.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Finds the resources and the resource id a request names, by id or by an android.resource URI
 * (android.resource://package/id or android.resource://package/type/name).
 */
class ResourceResolver {

    static Resources getResources(Context context, ImageRequest imageRequest) throws FileNotFoundException {
        String pkg = imageRequest.resourceId != 0 ? null : imageRequest.uri.getAuthority();
        if (pkg == null || pkg.equals(context.getPackageName())) {
            return context.getResources();
        }
        try {
            return context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("No package for " + imageRequest.uri);
        }
    }

    static int getResourceId(Resources resources, ImageRequest imageRequest) throws FileNotFoundException {
        if (imageRequest.resourceId != 0) {
            return imageRequest.resourceId;
        }
        List<String> segments = imageRequest.uri.getPathSegments();
        int id = 0;
        if (segments.size() == 1) {
            try {
                id = Integer.parseInt(segments.get(0));
            } catch (NumberFormatException ignored) {
            }
        } else if (segments.size() == 2) {
            id = resources.getIdentifier(segments.get(1), segments.get(0), imageRequest.uri.getAuthority());
        }
        if (id == 0) {
            throw new FileNotFoundException("No resource for " + imageRequest.uri);
        }
        return id;
    }
}
