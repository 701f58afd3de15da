/*
 * Exercises the player screen and the playback service together under Robolectric with native
 * graphics: the console buttons, seek bar, shuffle and repeat, album-art paging, queue,
 * notification, home-screen widget, saved sessions, errors, and a file opened from another app.
 * Each test installs the app host, and launch then starts the main activity and clears the service
 * starts recorded so far. Robolectric only records intents sent to a service, so deliver passes
 * the next one to onStartCommand. That is why broadcasts, notification actions and widget taps are
 * each followed by deliver. Long idles let playback run past a song's end.
 */
package com.valnetra.musicplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnetra.musicplayerpro.library.ArtFileHelper;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.services.PlayMusicService;
import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.start.AppHost;
import com.valnetra.musicplayerpro.ui.activities.MainActivity;
import com.valnetra.musicplayerpro.ui.widget.MusicWidget;
import com.valnetra.musicplayerpro.util.PlayerSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {
    /**
     * Kept for lifecycle calls such as recreate and destroy; main is its activity, and is replaced
     * after a recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.install();
    }

    private void launch() {
        controller = AppHost.launch(AppHost.launcherIntent());
        main = controller.get();
        // Clearing the starts recorded during launch keeps deliver from picking them up later.
        shadowOf(AppHost.app()).clearStartedServices();
    }

    private static PlayMusicService service() {
        // Read fresh on each call, so it follows whatever instance is current after a reinstall.
        return PlayerConnection.service;
    }

    private static String song() {
        return service().getCurrentSong().title;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        AppHost.idle(100);
    }

    /** Hands the intent the app last sent to the service to onStartCommand, as the system does. */
    private static void deliver() {
        Intent intent = shadowOf(AppHost.app()).getNextStartedService();
        // Runs onStartCommand with flags 0 and start id 1.
        AppHost.service.withIntent(intent).startCommand(0, 1);
        AppHost.idle(100);
    }

    private static int drawableOf(View view) {
        // Gives the drawable resource the view's image was created from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void setPlayAgain(boolean on) {
        // Writes the play-again flag straight into the app's preferences file, then calls
        // PlayerSettings.reset so that the changed value is picked up.
        AppHost.app().getSharedPreferences("com.valnetra.musicplayer.preferences", 0).edit()
                .putBoolean("preference_playagain_playback", on).commit();
        PlayerSettings.reset(AppHost.app());
    }

    @Test
    public void consolePlaysPausesSkipsAndSeeks() {
        launch();
        click(R.id.console_play);
        assertTrue(service().isPlaying());
        // While playing, the play button shows the pause icon.
        assertEquals(R.drawable.ic_pause_black, drawableOf(main.findViewById(R.id.console_play)));
        click(R.id.console_next);
        assertEquals("Paper Boats", song());
        click(R.id.console_previous);
        assertEquals("Morning Tide", song());
        assertTrue(service().isPlaying());

        // Morning Tide runs 215000 ms (03:35). After 66 s the bar must sit near 65000, within a
        // second, and the elapsed label must read 01:05.
        AppHost.idle(66000);
        SeekBar bar = (SeekBar) main.findViewById(R.id.console_seekbar);
        assertEquals(215000, bar.getMax());
        assertEquals(65000, bar.getProgress(), 1000);
        assertEquals("01:05", ((TextView) main.findViewById(R.id.console_elapsed)).getText().toString());
        assertEquals("03:35", ((TextView) main.findViewById(R.id.console_duration)).getText().toString());
        // A drag from the middle, through a quarter, to the left padding puts the thumb at 0, so
        // the service must seek back to the start within 100 ms.
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, bar.getPaddingLeft(), y, 0));
        AppHost.idle(10);
        assertEquals(0, service().getMediaPlayer().getCurrentPosition(), 100);

        click(R.id.console_play);
        assertFalse(service().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black, drawableOf(main.findViewById(R.id.console_play)));
    }

    @Test
    public void shuffleKeepsTheSongAndNextPlaysAnotherOneUndoRestoresTheOrder() {
        launch();
        // After next, Paper Boats (id 2) is playing; turning shuffle on keeps it playing and moves
        // it to the front.
        click(R.id.console_next);
        click(R.id.console_shuffle);
        assertEquals("Paper Boats", song());
        assertEquals(2L, service().getSongIds()[0]);
        // Next in shuffled order must play some other song.
        click(R.id.console_next);
        assertNotEquals("Paper Boats", song());
        String shuffled = song();
        // Undoing the shuffle keeps the song now playing and restores id 1 to the first place and
        // id 3 to the third.
        click(R.id.console_shuffle);
        assertEquals(shuffled, song());
        assertEquals(1L, service().getSongIds()[0]);
        assertEquals(3L, service().getSongIds()[2]);
    }

    @Test
    public void repeatOnePlaysTheSongAgainAtItsEnd() {
        launch();
        // Repeat is turned on before play. Idling 216 s runs past the 215 s song, which must then
        // start again rather than move on.
        click(R.id.console_repeat);
        click(R.id.console_play);
        AppHost.idle(216000);
        assertEquals("Morning Tide", song());
        assertTrue(service().isPlaying());
    }

    @Test
    public void playAgainOffStopsAtTheEndOfTheListOnWrapsToTheFirstSong() {
        launch();
        // Two nexts reach Salt Wind, the last of the three songs. With play-again off, reaching
        // its end stays on it, paused.
        click(R.id.console_next);
        click(R.id.console_next);
        assertEquals("Salt Wind", song());
        AppHost.idle(243000);
        assertEquals("Salt Wind", song());
        assertFalse(service().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black, drawableOf(main.findViewById(R.id.console_play)));

        // With play-again on, next from the last song wraps to the first and plays it.
        setPlayAgain(true);
        click(R.id.console_next);
        assertEquals("Morning Tide", song());
        assertTrue(service().isPlaying());
    }

    @Test
    public void albumArtPagesShowTheArtAndSwipesPlayTheNextOrPreviousSong() throws Exception {
        // Art for the first album is saved before launch so the pages can show it.
        saveFirstAlbumArt();
        launch();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pageview);
        // The page tagged 1, Paper Boats, shows the saved art instead of the default artwork.
        assertNotEquals(R.drawable.ic_artwork, drawableOf(pager.findViewWithTag(1).findViewById(R.id.groupart)));
        // Swiping to page 1 plays that page's song, and swiping back plays the previous one.
        pager.setCurrentItem(1, true);
        AppHost.idle(1000);
        assertEquals("Paper Boats", song());
        assertTrue(service().isPlaying());
        pager.setCurrentItem(0, true);
        AppHost.idle(1000);
        assertEquals("Morning Tide", song());
    }

    private RecyclerView showQueue() {
        // The queue opens from the options menu, and the long idle lets it lay out.
        shadowOf(main).clickMenuItem(R.id.queue);
        AppHost.idle(1000);
        return (RecyclerView) main.findViewById(R.id.queue_recycler_view);
    }

    @Test
    public void queueListsSongsMarksThePlayingRowAndPlaysATappedRow() {
        launch();
        RecyclerView queue = showQueue();
        assertEquals(View.VISIBLE, queue.getVisibility());
        // Three rows, one per song. Row 0, the current but paused song, shows the play icon.
        assertEquals(3, queue.getChildCount());
        assertEquals("Paper Boats\nLena Marsh\n03:18\n", AppHost.screenText(queue.getChildAt(1)));
        assertEquals(View.VISIBLE, queue.getChildAt(0).findViewById(R.id.icon).getVisibility());
        assertEquals(R.drawable.ic_play_arrow_black, drawableOf(queue.getChildAt(0).findViewById(R.id.icon)));

        // Tapping row 2 plays Salt Wind; that row trades its icon for the vu meter, and row 0
        // shows no meter.
        queue.getChildAt(2).performClick();
        AppHost.idle(1000);
        assertEquals("Salt Wind", song());
        assertTrue(service().isPlaying());
        assertEquals(View.VISIBLE, queue.getChildAt(2).findViewById(R.id.vumeter).getVisibility());
        assertEquals(View.GONE, queue.getChildAt(2).findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, queue.getChildAt(0).findViewById(R.id.vumeter).getVisibility());
    }

    @Test
    public void draggingARowReordersTheServiceQueue() {
        launch();
        RecyclerView queue = showQueue();
        View first = queue.getChildAt(0);
        // The drag presses the centre of row 0 and holds it for a second. It then moves down in
        // ten steps of an eighth of a row each and releases 1.25 rows lower, just past the next
        // row.
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        queue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        AppHost.idle(1000);
        for (int step = 1; step <= 10; step++) {
            queue.dispatchTouchEvent(MotionEvent.obtain(now, now + step, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 8f, 0));
            AppHost.idle(20);
        }
        queue.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.25f, 0));
        AppHost.idle(1000);
        // The first two ids swap. The play marker and the pager both follow the moved song,
        // Morning Tide, to position 1, so swiping to page 0 plays Paper Boats.
        assertEquals(2L, service().getSongIds()[0]);
        assertEquals(1L, service().getSongIds()[1]);
        assertEquals(R.drawable.ic_play_arrow_black, drawableOf(queue.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon)));
        ViewPager pager = (ViewPager) main.findViewById(R.id.pageview);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, true);
        AppHost.idle(1000);
        assertEquals("Paper Boats", song());
    }

    @Test
    public void audioBecomingNoisyPausesAndShowsTheToast() {
        launch();
        click(R.id.console_play);
        // The broadcast must send the service an intent, which deliver passes on; the service then
        // pauses and shows the noisy toast.
        AppHost.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(100);
        deliver();
        assertFalse(service().isPlaying());
        assertEquals(main.getString(R.string.toast_noisy), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void notificationShowsTheSongAndItsActionsDriveTheService() throws Exception {
        launch();
        click(R.id.console_play);
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1001);
        // Title and text carry the song and its artist. The actions are used as next at index 2,
        // previous at 0 and play/pause at 1, each reaching the service through deliver.
        assertEquals("Morning Tide", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lena Marsh", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        shown.actions[2].actionIntent.send();
        deliver();
        assertEquals("Paper Boats", song());
        shown = shadowOf(manager).getNotification(1001);
        assertEquals("Paper Boats", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        shown.actions[0].actionIntent.send();
        deliver();
        assertEquals("Morning Tide", song());
        shown.actions[1].actionIntent.send();
        deliver();
        assertFalse(service().isPlaying());
        // After pausing, the play/pause action's icon changes to the play icon.
        assertEquals(R.drawable.ic_play_arrow_black, shadowOf(manager).getNotification(1001).actions[1].icon);
    }

    @Test
    public void widgetShowsTheSongAndPlayStateAndItsButtonsDriveTheService() {
        launch();
        click(R.id.console_play);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        // Creating the widget must send the service an intent, which is delivered before the
        // widget's views are read.
        int id = widgets.createWidget(MusicWidget.class, R.layout.widget_music);
        deliver();
        assertTrue(service().isPlaying());
        // The widget shows title and artist on separate lines, and its play button's icon follows
        // the play state.
        assertEquals("Morning Tide\nLena Marsh\n", AppHost.screenText(widgets.getViewFor(id)));
        assertEquals(R.drawable.ic_pause_black, drawableOf(widgets.getViewFor(id).findViewById(R.id.widget_play)));
        widgets.getViewFor(id).findViewById(R.id.widget_play).performClick();
        deliver();
        assertFalse(service().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black, drawableOf(widgets.getViewFor(id).findViewById(R.id.widget_play)));
        widgets.getViewFor(id).findViewById(R.id.widget_next).performClick();
        deliver();
        assertEquals("Paper Boats\nLena Marsh\n", AppHost.screenText(widgets.getViewFor(id)));
        widgets.getViewFor(id).findViewById(R.id.widget_previous).performClick();
        deliver();
        assertEquals("Morning Tide", song());
    }

    @Test
    public void leavingSavesTheSessionAndTheNextStartRestoresItPaused() {
        launch();
        click(R.id.console_next);
        click(R.id.console_next);
        click(R.id.console_shuffle);
        // Destroying the activity must save the session. The fresh install and launch must then
        // restore Salt Wind, paused, with the pager on index 2 and id 3 in third place.
        controller.pause().stop().destroy();
        AppHost.install();
        launch();
        assertEquals("Salt Wind", song());
        assertFalse(service().isPlaying());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pageview)).getCurrentItem());
        assertEquals(3L, service().getSongIds()[2]);
    }

    @Test
    public void turningTheScreenKeepsTheSongPlaying() {
        launch();
        click(R.id.console_next);
        AppHost.idle(5000);
        // recreate rebuilds the activity as on rotation. The service must keep playing from about
        // 5 s, the pager must stay on Paper Boats, and the new activity's play button must still
        // control playback.
        main = controller.recreate().get();
        AppHost.idle(100);
        assertEquals("Paper Boats", song());
        assertTrue(service().isPlaying());
        assertEquals(5000, service().getMediaPlayer().getCurrentPosition(), 500);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pageview)).getCurrentItem());
        click(R.id.console_play);
        assertFalse(service().isPlaying());
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyLayout() {
        // The property is cleared in finally, so it affects only this install, even if install
        // throws.
        System.setProperty("mediastore.songs", "");
        try {
            AppHost.install();
        } finally {
            System.clearProperty("mediastore.songs");
        }
        launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_main_layout).getVisibility());
    }

    @Test
    public void eachFinishedPlayCountsOnce() {
        launch();
        // Counts are read before play. After Morning Tide ends, song 1 must gain exactly one play,
        // and song 2, now playing, must gain none.
        int first = ArtFileHelper.getPlayCount(AppHost.app(), 1), second = ArtFileHelper.getPlayCount(AppHost.app(), 2);
        click(R.id.console_play);
        AppHost.idle(216000);
        assertEquals("Paper Boats", song());
        assertEquals(R.drawable.ic_pause_black, drawableOf(main.findViewById(R.id.console_play)));
        assertEquals(first + 1, ArtFileHelper.getPlayCount(AppHost.app(), 1));
        assertEquals(second, ArtFileHelper.getPlayCount(AppHost.app(), 2));
    }

    @Test
    public void aPlaybackErrorMovesOnAndASongThatCannotLoadIsReported() {
        launch();
        click(R.id.console_play);
        MediaPlayer player = service().getMediaPlayer();
        // EMULATE makes the shadow player act as a real one does on calls made in the wrong state,
        // instead of ignoring them or throwing.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // As the player does: an error that onError leaves unhandled is followed by onCompletion.
        if (!service().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) service().onCompletion(player);
        AppHost.idle(100);
        // The error must skip to the next song and keep playing.
        assertEquals("Paper Boats", song());
        assertTrue(service().isPlaying());

        View message = main.findViewById(R.id.empty_main_layout);
        // The third song's URI is built from the service's id list, so loading its data source
        // throws.
        Uri third = Uri.withAppendedPath(MusicProvider.songUri, String.valueOf(service().getSongIds()[2]));
        ShadowMediaPlayer.addException(DataSource.toDataSource(AppHost.app(), third), new IOException("unreadable"));
        // Next from Paper Boats reaches that song, so the error layout shows and playback stops.
        // Previous returns to a loadable song, which hides the layout and plays again.
        click(R.id.console_next);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertFalse(service().isPlaying());
        click(R.id.console_previous);
        assertEquals(View.GONE, message.getVisibility());
        assertTrue(service().isPlaying());
    }

    @Test
    public void openingAnAudioFileFromAnotherAppPlaysIt() throws Exception {
        saveFirstAlbumArt();
        // A VIEW intent with a file URI launches the player, which must play the matching library
        // song.
        controller = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///storage/emulated/0/Download/paper_boats.mp3")));
        assertEquals("Paper Boats", song());
        assertTrue(service().isPlaying());
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pageview);
        // The single page, tagged 0, shows the album art saved for that song.
        assertNotEquals(R.drawable.ic_artwork, drawableOf(pager.findViewWithTag(0).findViewById(R.id.groupart)));
    }

    private static void saveFirstAlbumArt() throws Exception {
        // The 8x8 PNG is written and closed by try-with-resources before its path goes to
        // saveAlbumArt.
        File art = new File(AppHost.app().getFilesDir(), "art.png");
        try (FileOutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArtFileHelper.saveAlbumArt(AppHost.app(), 1, 1, art.getPath());
    }
}
