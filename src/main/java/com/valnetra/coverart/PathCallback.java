package com.valnetra.coverart;

import java.io.IOException;

/**
 * Receives the outcome of a cover art fetch: a saved file path or an error.
 */
public interface PathCallback {

    /**
     * Called with the path of the saved image on success.
     */
    void onSuccess(String imagePath);

    /**
     * Called if the request failed or its response could not be processed.
     */
    void onError(IOException e);

}
