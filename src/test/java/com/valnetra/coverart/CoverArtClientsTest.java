/*
 * Tests MusicBrainzSearch and CoverArtArchiveFetcher against CoverArtServers, which are started
 * once for the class from the stubs/coverart files. Each call reports through a Result, whose
 * latch lets a test wait for the asynchronous answer. The servers are shared by all tests, so a
 * test that turns on rate limiting must turn it off again in finally. Each test gets a fresh
 * TemporaryFolder, so saved covers never carry over between tests.
 */
package com.valnetra.coverart;

import com.valnetra.stubs.coverart.CoverArtServers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The clients keep their own https URLs; the proxy and trust-store system properties send them to
 * the stand-in servers (OkHttp runs on Robolectric's Conscrypt here).
 */
@RunWith(RobolectricTestRunner.class)
public class CoverArtClientsTest {
    /**
     * Release ids the servers know. The _NO_ART ones have no image, as the fetch tests show.
     */
    private static final String HARBOUR_LIGHTS_NO_ART = "d95b3756-671f-419b-aade-d024c0ff2a14";
    private static final String HARBOUR_LIGHTS = "81b657f9-9c2b-4c14-aaac-d8c3f225a30a";
    private static final String NEON_HOURS_NO_ART = "fc668f2e-d333-4dd4-8ce5-9a4c2fc615ca";
    private static final String HARBOUR_AND_HOME_NO_ART = "dea0fad4-c24e-4445-a43d-af050326cf5a";
    private static final String NORTHBOUND = "ca496716-8c59-41b3-a12b-26f28d725577";

    private static CoverArtServers servers;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServers() throws Exception {
        servers = new CoverArtServers(new File("stubs/coverart"), 0);
        servers.start();
        // Must run after start so the properties can point at the ports the servers actually
        // opened.
        servers.setSystemProperties();
    }

    @AfterClass
    public static void stopServers() throws IOException {
        // Clears the properties before stopping, so later code in the same JVM is not routed to
        // closed servers.
        servers.clearSystemProperties();
        servers.stop();
    }

    /**
     * Implements both callback interfaces so one object can collect a search list, a saved path,
     * or an error. Only the first answer releases the latch.
     */
    private static class Result implements ListCallback, PathCallback {
        final CountDownLatch done = new CountDownLatch(1);
        List<String> list;
        String path;
        IOException error;

        @Override
        public void onSuccess(List<String> list) {
            this.list = list;
            done.countDown();
        }

        @Override
        public void onSuccess(String imagePath) {
            path = imagePath;
            done.countDown();
        }

        @Override
        public void onError(IOException e) {
            error = e;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test after 20 seconds without any callback, rather than hanging.
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private Result fetch(CoverArtSource source, String... releaseIds) throws InterruptedException {
        Result result = new Result();
        source.fetch(result, Arrays.asList(releaseIds));
        return result.await();
    }

    private CoverArtArchiveFetcher fetcher() {
        // The covers directory lies inside this test's temporary folder, so a path such as
        // root/covers/20001.jpeg is predictable.
        return new CoverArtArchiveFetcher(folder.getRoot().getPath() + "/covers");
    }

    @Test
    public void searchListsTheReleasesOfArtistAndAlbum() throws Exception {
        Result result = new Result();
        new MusicBrainzSearch().searchReleases("Lena Marsh", "Harbour Lights", result);
        assertEquals(Arrays.asList(HARBOUR_LIGHTS_NO_ART, HARBOUR_LIGHTS), result.await().list);
    }

    @Test
    public void searchByArtistAloneListsItsReleases() throws Exception {
        Result result = new Result();
        new MusicBrainzSearch().searchReleases("Copper Fields", null, result);
        assertEquals(Arrays.asList(NORTHBOUND), result.await().list);
    }

    @Test
    public void searchKeepsQueryCharactersInTheNames() throws Exception {
        Result result = new Result();
        new MusicBrainzSearch().searchReleases("Lena Marsh", "Harbour & Home", result);
        assertEquals(Arrays.asList(HARBOUR_AND_HOME_NO_ART), result.await().list);
    }

    @Test
    public void searchWithoutArtistFails() {
        Result result = new Result();
        new MusicBrainzSearch().searchReleases(null, "Harbour Lights", result);
        // There is no await: a missing artist is reported before searchReleases returns.
        assertEquals("Artist cannot be null", result.error.getMessage());
    }

    @Test
    public void searchReportsAServerError() throws Exception {
        servers.setRateLimited(true);
        try {
            Result result = new Result();
            new MusicBrainzSearch().searchReleases("Lena Marsh", null, result);
            // A rate-limited search fails with the HTTP status in the message, for example
            // code=503.
            assertTrue(result.await().error.getMessage(), result.error.getMessage().contains("code=503"));
        } finally {
            servers.setRateLimited(false);
        }
    }

    @Test
    public void fetchTriesTheNextReleaseOn404AndSavesItsImage() throws Exception {
        // The first release has no art, so the fetcher moves to the second and saves that image
        // under the name the servers give it.
        String path = fetch(fetcher(), HARBOUR_LIGHTS_NO_ART, HARBOUR_LIGHTS).path;
        assertEquals(folder.getRoot().getPath() + "/covers/20001.jpeg", path);
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void fetchOverHttpUsesTheHttpProxy() throws Exception {
        String httpsPort = System.getProperty("https.proxyPort");
        // Port 1 makes every https request through the proxy fail. A successful fetch therefore
        // shows that plain http used the http proxy.
        System.setProperty("https.proxyPort", "1");
        try {
            assertNotNull(fetch(fetcher().setHttps(false), HARBOUR_LIGHTS).path);
        } finally {
            System.setProperty("https.proxyPort", httpsPort);
        }
    }

    @Test
    public void fetchWithoutArtInAnyReleaseFails() throws Exception {
        assertEquals("There is no release with this MBID", fetch(fetcher(), NEON_HOURS_NO_ART).error.getMessage());
    }

    @Test
    public void fetchWithoutReleasesFails() throws Exception {
        // No release ids at all are reported as a missing URL.
        assertEquals("url cannot be null", fetch(fetcher()).error.getMessage());
    }

    @Test
    public void fetchReportsAServerError() throws Exception {
        servers.setRateLimited(true);
        try {
            assertEquals("The user has exceeded their rate limit", fetch(fetcher(), HARBOUR_LIGHTS).error.getMessage());
        } finally {
            servers.setRateLimited(false);
        }
    }

    @Test
    public void fetchKeepsAnImageAlreadySaved() throws Exception {
        // An empty file with the target name already exists before the fetch.
        File saved = new File(folder.newFolder("covers"), "20001.jpeg");
        assertTrue(saved.createNewFile());
        assertEquals("Image already exists", fetch(fetcher(), HARBOUR_LIGHTS).error.getMessage());
        // Length 0 shows the existing file was not overwritten.
        assertEquals(0, saved.length());
    }

    @Test
    public void cancelStopsThePendingCallsAndTheFetcherStaysUsable() throws Exception {
        Result search = new Result();
        MusicBrainzSearch releaseSearch = new MusicBrainzSearch();
        releaseSearch.searchReleases("Lena Marsh", "Harbour Lights", search);
        // Cancelling right after the start must still end with an error callback, not with
        // silence.
        releaseSearch.cancel();
        assertNotNull(search.await().error);

        CoverArtArchiveFetcher fetcher = fetcher();
        Result fetch = new Result();
        fetcher.fetch(fetch, Arrays.asList(HARBOUR_LIGHTS_NO_ART, HARBOUR_LIGHTS));
        fetcher.cancel();
        assertNotNull(fetch.await().error);
        // The same fetcher, after cancel, completes a new fetch normally.
        assertNotNull(fetch(fetcher, HARBOUR_LIGHTS).path);
    }
}
