/*
 * Robolectric tests for the song info screen: showing a song's tags and play count, editing and
 * saving tags, downloading cover art from the CoverArtServers that are started once for the class,
 * and the art paths and play counts that ArtFileHelper records. setUp clears the MusicDatabase and
 * reports a connected Wi-Fi network, so the download path sees a network unless a test removes it.
 * A screen is opened either through the library with openFromLibrary, which keeps the explorer and
 * its start request so that backToLibrary can return the result, or directly by song id with open,
 * which keeps the controller so the screen can be recreated. The download helper polls with real
 * sleeps between idles, bounded at 200 rounds, until the waiting dialog has closed.
 */
package com.valnetra.musicplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnetra.musicplayerpro.library.ArtFileHelper;
import com.valnetra.musicplayerpro.library.MusicDatabase;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.start.AppHost;
import com.valnetra.musicplayerpro.ui.activities.ExplorerActivity;
import com.valnetra.musicplayerpro.ui.activities.MusicInfoActivity;
import com.valnetra.musicplayerpro.ui.dialogs.WaitingDialog;
import com.valnetra.musicplayerpro.util.TrackInfo;
import com.valnetra.stubs.coverart.CoverArtServers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Song info, tag editing and cover-art download, opened from a song's menu in the library; the
 * cover-art calls go to the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SongInfoTest {
    /**
     * Adapter position of the "Morning Tide" row in the library list; the screen opened from it
     * edits song 1, as the read-back through getSongById(app, 1) shows.
     */
    private static final int MORNING_TIDE_ROW = 4;
    /**
     * Shared by every test: started and given its system properties once in startServers, and
     * cleared and stopped once in stopServers.
     */
    private static CoverArtServers servers;

    private Application app;
    private ExplorerActivity explorer;
    private RecyclerView list;
    /**
     * The explorer's start request; backToLibrary reuses its intent so the result reaches the
     * explorer as the answer to that request.
     */
    private ShadowActivity.IntentForResult request;
    private MusicInfoActivity info;
    /**
     * Set only by open(); openFromLibrary builds the screen without keeping a controller, so
     * recreate is possible only after open.
     */
    private ActivityController<MusicInfoActivity> screen;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = new CoverArtServers(new File("stubs/coverart"), 0);
        servers.start();
        servers.setSystemProperties();
    }

    @AfterClass
    public static void stopServers() throws IOException {
        servers.clearSystemProperties();
        servers.stop();
    }

    @Before
    public void setUp() {
        AppHost.install();
        app = AppHost.app();
        // Wipes recorded play counts and art paths, as the last test shows, so each test starts
        // with none.
        MusicDatabase.getInstance(app).clearAll();
        // Reports a connected Wi-Fi network so downloads are attempted; the no-internet test
        // replaces it with null.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** The library's song list, and the info screen its menu opens for the song at that row. */
    private void openFromLibrary(int row) {
        explorer = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
        list = (RecyclerView) explorer.findViewById(R.id.recycler_view);
        // Scrolls first, because findViewHolderForAdapterPosition returns null for a row that has
        // not been laid out.
        list.scrollToPosition(row);
        AppHost.idle(100);
        // Opens the row's overflow menu and picks the popup's first entry, which starts the info
        // screen for a result with request code 10002.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.more_options).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        request = shadowOf(explorer).getNextStartedActivityForResult();
        assertEquals(10002, request.requestCode);
        info = Robolectric.buildActivity(MusicInfoActivity.class, request.intent).setup().get();
    }

    private void open(long songId) {
        // Passes the song id in the extra the screen reads; tests use -1 for no song and 9 for an
        // artist that is not searched for.
        screen = Robolectric.buildActivity(MusicInfoActivity.class,
                new Intent(app, MusicInfoActivity.class).putExtra("com.valnetra.musicplayer.music.id", songId))
                .setup();
        info = screen.get();
    }

    /** Opens the edit screen, types the text into the field and saves. */
    private void saveEdit(int field, String text) {
        // The edit item swaps the text for editable fields and the save item stores them, each
        // followed by a short idle.
        shadowOf(info).clickMenuItem(R.id.edit);
        AppHost.idle(10);
        ((EditText) info.findViewById(field)).setText(text);
        shadowOf(info).clickMenuItem(R.id.save);
        AppHost.idle(10);
    }

    /** Once the info screen has finished, the system hands its result to the library. */
    private void backToLibrary() {
        assertTrue(info.isFinishing());
        // Delivers the info screen's result code and intent to the explorer as the answer to its
        // request.
        shadowOf(explorer).receiveResult(request.intent, shadowOf(info).getResultCode(),
                shadowOf(info).getResultIntent());
        AppHost.idle(100);
    }

    private String screen() {
        // Joins the visible text with a newline after each piece, as the expected strings in the
        // tests show.
        return AppHost.screenText(info.findViewById(R.id.fragment_container));
    }

    private ImageView rowArt(int row) {
        return (ImageView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imageview);
    }

    private int drawnFrom(ImageView view) {
        // The resource id the drawable was made from, which lets a test tell the ic_artwork
        // placeholder apart from downloaded art.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private DialogFragment waitingDialog() {
        // Found by the tag "WaitingDialog"; null means no waiting dialog is attached.
        return (DialogFragment) info.getFragmentManager().findFragmentByTag("WaitingDialog");
    }

    /** Clicks the download row and waits, bounded, for the calls to end and the dialog to close. */
    private void download() throws InterruptedException {
        info.findViewById(R.id.downloadmetadata).performClick();
        AppHost.idle(10);
        // At most 200 rounds of a 50 ms sleep plus idle, about ten seconds, before the assertion
        // below fails on a dialog that is still up.
        for (int i = 0; i < 200 && waitingDialog() != null; i++) {
            Thread.sleep(50);
            AppHost.idle(50);
        }
        assertNull(waitingDialog());
        // The latest dialog is still the waiting one, which shows the download did go through it.
        assertEquals("Searching for artwork…\nCancel\n",
                AppHost.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void infoScreenShowsTheSongsTagsPlayCountAndPlaceholder() {
        // Two plays of song 1, as the player records them.
        ArtFileHelper.incrementPlayCount(app, 1);
        ArtFileHelper.incrementPlayCount(app, 1);
        // Two plays must show as "Played 2 times" in the screen text.
        openFromLibrary(MORNING_TIDE_ROW);

        assertEquals("Morning Tide\nHarbour Lights\nLena Marsh\n03:35\nPlayed 2 times\nDownload artwork\n", screen());
        assertEquals(R.drawable.ic_artwork, drawnFrom((ImageView) info.findViewById(R.id.musicart)));
    }

    @Test
    public void editedTagsAreSavedShownAndListedAfterUp() {
        openFromLibrary(MORNING_TIDE_ROW);
        shadowOf(info).clickMenuItem(R.id.edit);
        AppHost.idle(10);
        ((EditText) info.findViewById(R.id.musictitle)).setText("Morning Tides");
        ((EditText) info.findViewById(R.id.musicartist)).setText("Lena Marsh Trio");
        shadowOf(info).clickMenuItem(R.id.save);
        AppHost.idle(10);

        assertEquals("Song info saved", ShadowToast.getTextOfLatestToast());
        TrackInfo song = MusicProvider.getSongById(app, 1);
        // Only title and artist were typed, so the album keeps its stored value.
        assertEquals("Morning Tides|Harbour Lights|Lena Marsh Trio", song.title + "|" + song.album + "|" + song.artist);
        assertTrue(screen(), screen().startsWith("Morning Tides\nHarbour Lights\nLena Marsh Trio\n"));

        // Up after a save gives RESULT_OK, and once the result is delivered the library row shows
        // the new title and artist.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        backToLibrary();
        assertTrue(AppHost.screenText(list).contains("Morning Tides\nLena Marsh Trio\n"));
    }

    @Test
    public void saveWithNothingChangedSavesNothingAndBackReturnsCanceled() {
        open(1);
        // A change of three letters or fewer is not taken.
        saveEdit(R.id.musicalbum, "Abc");

        // No toast means nothing was saved.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Harbour Lights", MusicProvider.getSongById(app, 1).album);
        // The title field still exists, so the screen is still in edit mode: the first back leaves
        // edit mode and shows the tags, and the second back finishes with RESULT_CANCELED because
        // nothing was saved.
        assertNotNull(info.findViewById(R.id.musictitle));
        info.onBackPressed();
        AppHost.idle(10);
        assertTrue(screen().startsWith("Morning Tide\nHarbour Lights\n"));
        info.onBackPressed();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
    }

    @Test
    public void saveWithoutASongSavesNothing() {
        // With id -1 there is no song, so saving shows no toast.
        open(-1);
        saveEdit(R.id.musictitle, "Morning Tides");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void savedEditsAreReturnedAfterTheScreenIsRecreated() {
        open(1);
        saveEdit(R.id.musictitle, "Morning Tides");
        // The fact that an edit was saved must survive recreation, so that back still returns
        // RESULT_OK.
        info = screen.recreate().get();
        info.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void waitingDialogStaysOnBackAndOnARecreatedScreen() {
        open(1);
        WaitingDialog.newInstance(info, null).show(info.getFragmentManager(), "WaitingDialog");
        AppHost.idle(10);
        // Back on the dialog leaves it showing, and it is still showing on the screen rebuilt by
        // recreate.
        waitingDialog().getDialog().onBackPressed();
        AppHost.idle(10);
        assertTrue(waitingDialog().getDialog().isShowing());
        info = screen.recreate().get();
        AppHost.idle(10);
        assertTrue(waitingDialog().getDialog().isShowing());
    }

    @Test
    public void downloadedArtIsSavedShownRecordedAndListedAfterBack() throws Exception {
        openFromLibrary(MORNING_TIDE_ROW);
        // Before the download the row shows the placeholder.
        assertEquals(R.drawable.ic_artwork, drawnFrom(rowArt(MORNING_TIDE_ROW)));
        // Harbour Lights has a release without art first: its 404 moves on to the next release.
        download();

        // The file is named 20001.jpeg in the external pictures directory, and the same path is
        // recorded as both album art and artist art for id 1.
        String path = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/20001.jpeg";
        assertTrue(new File(path).length() > 0);
        assertNotNull(((ImageView) info.findViewById(R.id.musicart)).getDrawable());
        assertEquals(path, ArtFileHelper.getAlbumArtPath(app, 1));
        assertEquals(path, ArtFileHelper.getArtistArtPath(app, 1));

        info.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The UPDATE_ARTWORK_ACTION result tells the library to reload art, so the row no longer
        // uses the placeholder.
        assertEquals(MusicInfoActivity.UPDATE_ARTWORK_ACTION, shadowOf(info).getResultIntent().getAction());
        backToLibrary();
        assertNotEquals(R.drawable.ic_artwork, drawnFrom(rowArt(MORNING_TIDE_ROW)));
    }

    @Test
    public void downloadWithoutReleaseOrArtSaysNoneCanBeFound() throws Exception {
        ContentValues song = new ContentValues();
        song.put("title", "Static");
        song.put("artist", "Pale Tape");
        song.put("album", "Hiss");
        song.put("album_id", 9);
        song.put("artist_id", 9);
        // The new song's id is the last path segment of the uri returned by insert.
        long noRelease = Long.parseLong(app.getContentResolver().insert(MusicProvider.songUri, song).getLastPathSegment());
        // Glass City's release has no art; no release matches the inserted song.
        for (long id : new long[]{7, noRelease}) {
            // Reset on each round so the toast being checked comes from this round's download.
            ShadowToast.reset();
            open(id);
            download();
            assertEquals("No artwork could be found for this song", ShadowToast.getTextOfLatestToast());
        }
        assertNull(ArtFileHelper.getAlbumArtPath(app, 3));

        // An unknown artist is not searched for.
        ShadowToast.reset();
        open(9);
        info.findViewById(R.id.downloadmetadata).performClick();
        AppHost.idle(10);
        // No waiting dialog appears, so no search was started, yet the same toast is shown.
        assertNull(waitingDialog());
        assertEquals("No artwork could be found for this song", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelInTheWaitingDialogStopsTheCalls() throws Exception {
        // Saved so the finally block can restore it for the other tests.
        String port = System.getProperty("https.proxyPort");
        // A loopback socket with a backlog of 1 that accepts connections but never replies; the
        // five-second timeouts make a missing connection or an unclosed stream fail instead of
        // hanging.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
            silent.setSoTimeout(5000);
            open(4);
            info.findViewById(R.id.downloadmetadata).performClick();
            AppHost.idle(10);
            // The search waits on a proxy that never answers, until the client closes the connection.
            Socket search = silent.accept();
            search.setSoTimeout(5000);
            ((AlertDialog) waitingDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppHost.idle(10);
            InputStream in = search.getInputStream();
            // Reading to end of stream shows the client closed the connection after cancel; if it
            // did not, read would throw after five seconds.
            while (in.read() != -1) {
                // the CONNECT request
            }
            assertNull(waitingDialog());
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void downloadWithoutNetworkShowsTheNoInternetDialog() {
        // With no active network, the click shows the no-internet dialog and never opens the
        // waiting dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(1);
        info.findViewById(R.id.downloadmetadata).performClick();
        AppHost.idle(10);

        assertNull(waitingDialog());
        assertEquals("No internet connection\nConnect to the internet to download the artwork.\n",
                AppHost.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void artPathsAreRecordedByAlbumAndArtistWhileTheirFileExists() throws IOException {
        File art = new File(app.getFilesDir(), "cover.jpeg");
        assertTrue(art.createNewFile());
        ArtFileHelper.saveAlbumArt(app, 5, 6, art.getPath());
        // A null path for album 7 and artist 8 records nothing for either.
        ArtFileHelper.saveAlbumArt(app, 7, 8, null);

        assertEquals(art.getPath(), ArtFileHelper.getAlbumArtPath(app, 5));
        assertEquals(art.getPath(), ArtFileHelper.getArtistArtPath(app, 6));
        // Album and artist ids are separate keys, so 6 has a path as an artist but none as an
        // album.
        assertNull(ArtFileHelper.getAlbumArtPath(app, 6));
        assertNull(ArtFileHelper.getAlbumArtPath(app, 7));
        assertNull(ArtFileHelper.getArtistArtPath(app, 8));
        // Once the file is deleted, both lookups return null: a path is reported only while its
        // file exists.
        assertTrue(art.delete());
        assertNull(ArtFileHelper.getAlbumArtPath(app, 5));
        assertNull(ArtFileHelper.getArtistArtPath(app, 6));
    }

    @Test
    public void playCountsCountEachSongUntilCleared() throws IOException {
        // A song that has never been played counts 0, and each song is counted on its own.
        assertEquals(0, ArtFileHelper.getPlayCount(app, 3));
        ArtFileHelper.incrementPlayCount(app, 3);
        ArtFileHelper.incrementPlayCount(app, 3);
        ArtFileHelper.incrementPlayCount(app, 4);
        assertEquals(2, ArtFileHelper.getPlayCount(app, 3));
        assertEquals(1, ArtFileHelper.getPlayCount(app, 4));

        File art = new File(app.getFilesDir(), "cover.jpeg");
        assertTrue(art.createNewFile());
        ArtFileHelper.saveAlbumArt(app, 5, 6, art.getPath());
        // clearAll resets both the play counts and the recorded art paths.
        MusicDatabase.getInstance(app).clearAll();
        assertEquals(0, ArtFileHelper.getPlayCount(app, 3));
        assertNull(ArtFileHelper.getAlbumArtPath(app, 5));
    }
}
