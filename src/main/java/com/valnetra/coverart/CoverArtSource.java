package com.valnetra.coverart;

import java.util.List;

/**
 * A source that looks up cover art for a list of release ids, trying them in order, and saves the
 * first image found.
 */
public interface CoverArtSource {

    /**
     * Enables/disables the https in calls to the API.
     * If not called, https is enabled by default.
     */
    CoverArtSource setHttps(boolean useHttps);

    /**
     * Cancels the pending call.
     */
    void cancel();

    /**
     * Fetches and stores the cover art for the given releases.
     *
     * @param pathCallback Callback for the path of the saved image.
     */
    void fetch(PathCallback pathCallback, List<String> releaseIds);
}
