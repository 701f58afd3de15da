/*
 * Searches MusicBrainz for releases by artist and an optional album, and returns the matching
 * release ids. searchReleases builds a phrase query and sends it through OkHttp asynchronously.
 * parseReleases then reads the XML reply with a pull parser: parseMetadata requires a metadata
 * root, parseReleaseList collects each release element's id attribute, and skipElement steps over
 * an element's whole subtree.
 */
package com.valnetra.coverart;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MusicBrainzSearch implements ReleaseSearch {

    private OkHttpClient client;
    private boolean useHttps;

    public MusicBrainzSearch() {
        this.useHttps = true;
        this.client = new OkHttpClient();
    }

    private List<String> parseReleases(InputStream in)
            throws IOException, XmlPullParserException {
        List<String> metadata;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, the require calls can match plain tag names against a null
            // namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag, skipping any leading whitespace, as parseMetadata's
            // require expects.
            parser.nextTag();
            metadata = parseMetadata(parser);
        } finally {
            // The stream is closed even when parsing throws.
            in.close();
        }

        return metadata;
    }

    private List<String> parseMetadata(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        List<String> releases = null;

        parser.require(XmlPullParser.START_TAG, null, "metadata");

        String name = parser.getName();
        if (name.equals("metadata")) {
            // next() returns the very next event, so release-list must follow the metadata start
            // tag directly, or the require in parseReleaseList throws.
            parser.next();
            releases = parseReleaseList(parser);
        }

        return releases;
    }

    private String baseUrl() {
        return this.useHttps ?
                "https://musicbrainz.org/ws/2/release/"
                : "http://musicbrainz.org/ws/2/release/";
    }

    /** A name as a search phrase: in quotes, with its backslashes and quotes escaped. */
    private static String phrase(String name) {
        // For example, the name AC\DC becomes "AC\\DC" with the quotes included.
        return "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private List<String> parseReleaseList(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "release-list");
        List<String> releases = new ArrayList<>();
        // Each child is consumed up to its own end tag by skipElement, so the first END_TAG this
        // loop sees belongs to release-list itself. Text events are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("release")) {
                // A release with no id attribute adds null to the list.
                releases.add(parser.getAttributeValue(null, "id"));
                skipElement(parser);
            } else
                skipElement(parser);
        }

        return releases;
    }

    /**
     * Expects to start on a start tag and returns on its matching end tag. For example, on
     * <release><title>x</title></release> the depth goes 1, 2, 1, 0.
     */
    private void skipElement(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void searchReleases(String artistName, String album, final ListCallback listCallback) {
        // The album may be null; the artist may not.
        if (artistName == null) {
            listCallback.onError(new IOException("Artist cannot be null"));
            return;
        }

        // The names are phrases of the artist and release fields, and the query is an encoded
        // parameter, so special characters in the names stay part of them.
        String query = album != null ?
                "artist:" + phrase(artistName) + " AND release:" + phrase(album)
                : "artist:" + phrase(artistName);
        // addQueryParameter percent-encodes the query. For example, artist Foo and album Bar give
        // artist:"Foo" AND release:"Bar".
        Request request = new Request.Builder()
                .url(HttpUrl.get(baseUrl()).newBuilder().addQueryParameter("query", query).build())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listCallback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    listCallback.onError(new IOException("Unexpected code " + response));
                    throw new IOException("Unexpected code " + response);
                } else {
                    List<String> mbd = null;
                    try {
                        // XML errors are wrapped in IOException so the caller only has to handle
                        // onError.
                        mbd = parseReleases(response.body().byteStream());

                        if (mbd != null)
                            listCallback.onSuccess(mbd);
                        else
                            listCallback.onError(new IOException("mbd is null"));
                    } catch (XmlPullParserException e) {
                        listCallback.onError(new IOException(e));
                    }
                }
            }
        });
    }
}
