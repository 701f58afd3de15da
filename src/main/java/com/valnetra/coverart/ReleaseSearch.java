package com.valnetra.coverart;

/**
 * Contract for an asynchronous release lookup by artist and album, which can be cancelled.
 */
public interface ReleaseSearch {

    public void searchReleases(String artistName, String album, ListCallback listCallback);

    /**
     * Cancels the pending call.
     */
    void cancel();

}
