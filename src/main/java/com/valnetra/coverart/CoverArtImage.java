package com.valnetra.coverart;

/**
 * Gson target for one entry of the archive's images array.
 */
public class CoverArtImage {
    @com.google.gson.annotations.SerializedName("id")
    public long imageId;

    @com.google.gson.annotations.SerializedName("image")
    public String imageUrl;
}
