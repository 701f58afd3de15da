/*
 * Finds the cover of the first release in a list of release ids that has art on the Cover Art
 * Archive, and saves it as a 500x500 JPEG in a cache directory. fetch stores the ids and resets
 * the index, and nextUrl turns the next id into a release URL. requestImages asks for that
 * release's image list and moves on to the next release after a 404, and downloadImage fetches and
 * stores the first listed image. Each step runs in OkHttp async callbacks that share releaseIds
 * and releaseIndex, so a second fetch started during a first one resets the index the first one is
 * still using.
 */
package com.valnetra.coverart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.valnetra.util.files.DirectoryUtils;

public class CoverArtArchiveFetcher implements CoverArtSource {
    private OkHttpClient client;
    private boolean useHttps;
    private String cacheDir;
    private List<String> releaseIds;
    /**
     * Position in releaseIds of the id that nextUrl will use next; it is reset to 0 by fetch and
     * whenever a request chain ends.
     */
    private int releaseIndex = 0;

    public CoverArtArchiveFetcher(String cacheDir) {
        client = new OkHttpClient();
        useHttps = true;
        this.cacheDir = cacheDir;
    }

    /**
     * Maps the archive's HTTP status codes to readable messages, for example 503 gives the rate
     * limit text, and any code not listed gives "Unexpected code".
     */
    private String errorMessage(int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case 400:
                errorMessage = "{mbid} cannot be parsed as a valid UUID";
                break;
            case 404:
                errorMessage = "There is no release with this MBID";
                break;
            case 405:
                errorMessage = "The request method is not one of GET or HEAD";
                break;
            case 406:
                errorMessage = "The server is unable to generate a response suitable to the Accept header";
                break;
            case 503:
                errorMessage = "The user has exceeded their rate limit";
                break;
            default:
                errorMessage = "Unexpected code";
        }
        return errorMessage;
    }

    private void downloadImage(final PathCallback callback, CoverArtImage image) {
        Request request = new Request.Builder().url(image.imageUrl)
                .build();
        // The file name is the image id, so each image gets at most one cached file.
        final File imageFile = new File(cacheDir + "/" +
                image.imageId + ".jpeg");

        // An existing file for this image id ends the call with an error instead of its path, and
        // nothing is downloaded.
        if (imageFile.exists())
            callback.onError(new IOException("Image already exists"));
        else
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A failed status reports onError and then throws, so nothing below runs for
                    // that response.
                    if (!response.isSuccessful()) {
                        response.close();
                        callback.onError(new IOException("Unexpected code " +
                                response));
                        throw new IOException("Unexpected code " +
                                response);
                    }

                    // The cache directory is created only now, before the file is written into it.
                    DirectoryUtils.ensureDirectory(cacheDir);

                    // An undecodable body makes no file, so the check below reports it.
                    Bitmap cover = BitmapFactory.decodeStream(response.body().byteStream());
                    response.close();
                    if (cover != null) {
                        final FileOutputStream out = new FileOutputStream(imageFile);
                        // The cover is scaled to exactly 500 by 500 whatever its aspect ratio,
                        // then written as JPEG at quality 80.
                        Bitmap resizeCover = Bitmap.createScaledBitmap(cover, 500, 500, true);
                        resizeCover.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.close();
                    }

                    if (imageFile.exists())
                        callback.onSuccess(imageFile.getPath());
                    else
                        callback.onError(new IOException("Image not saved successfully"));
                }
            });
    }

    private void requestImages(final PathCallback callback, String url) {
        // A null url comes from nextUrl when the list has no id left, for example when fetch is
        // given an empty list.
        if (url == null)
            callback.onError(new IOException("url cannot be null"));
        else {
            Request request = new Request.Builder().url(url).build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        // On 404 the next release of the list is tried
                        if (response.code() == 404 && releaseIndex < releaseIds.size()) {
                            String retryUrl = nextUrl();
                            Log.e("MusicBrainz", "404, try again");
                            requestImages(callback, retryUrl);
                        } else {
                            releaseIndex = 0;
                            callback.onError(new IOException(errorMessage(response.code())));
                            throw new IOException("Unexpected code " + response);
                        }
                    } else {
                        releaseIndex = 0;
                        String imagesJson = null;
                        try {
                            // A body that is not JSON or has no "images" key leaves imagesJson
                            // null, and the call reports "Message is null". Otherwise Gson parses
                            // the array text into CoverArtImage entries.
                            JSONObject obj = new JSONObject(response.body().string());
                            imagesJson = obj.getString("images");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (imagesJson != null) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            List<CoverArtImage> images = gson.fromJson(imagesJson,
                                    new com.google.gson.reflect.TypeToken<List<CoverArtImage>>() {
                                    }.getType());


                            // Only the first listed image is downloaded; an empty list reports
                            // that no cover art was found.
                            if (images != null && images.size() > 0)
                                downloadImage(callback, images.get(0));
                            else
                                callback.onError(new IOException("Cover art not found"));
                        } else
                            callback.onError(new IOException("Message is null"));
                    }
                }
            });
        }
    }

    /**
     * Builds the base URL plus the current id plus "/" and advances the index, or returns null
     * once every id has been used.
     */
    private String nextUrl() {
        String url = baseUrl();
        if (releaseIndex < releaseIds.size()) {
            url += releaseIds.get(releaseIndex) + "/";
            releaseIndex++;
        } else
            url = null;

        return url;
    }

    private String baseUrl() {
        return this.useHttps ?
                "https://coverartarchive.org/release/"
                : "http://coverartarchive.org/release/";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CoverArtSource setHttps(boolean useHttps) {
        // Returns this so the call can be chained with fetch.
        this.useHttps = useHttps;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        if (client != null) {
            // Cancels all queued and running calls made by this client, both the image list
            // requests and the downloads.
            client.dispatcher().cancelAll();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fetch(PathCallback pathCallback, List<String> releaseIds) {
        // The list is kept by reference and the index is reset, so this call starts at the first
        // id.
        this.releaseIds = releaseIds;
        releaseIndex = 0;
        String url = nextUrl();
        requestImages(pathCallback, url);
    }
}
