package com.valnetra.coverart;

import java.io.IOException;
import java.util.List;

/**
 * Receives the outcome of a release search; exactly one of the two methods is expected per
 * request.
 */
public interface ListCallback {

    /**
     * Called with the result list on success.
     */
    void onSuccess(List<String> list);

    /**
     * Called if the request failed or its response could not be processed.
     */
    void onError(IOException e);

}
