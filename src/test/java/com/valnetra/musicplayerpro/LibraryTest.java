/*
 * Drives the music library screen under Robolectric the way a user would, starting from the
 * player's menu and checking the text, artwork and intents that result. Helpers turn pages of the
 * ViewPager, take rows from each page's RecyclerView, flatten a view's text with newlines turned
 * into bars, open a row's popup menu and answer dialogs. The tests chain these helpers in the
 * order a person would tap. Results are checked on screen and also in the player service, reached
 * through PlayerConnection, or in MusicProvider queries. rename edits the media store directly, so
 * a returned result can be seen to refresh the lists.
 */
package com.valnetra.musicplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.start.AppHost;
import com.valnetra.musicplayerpro.ui.activities.ExplorerActivity;
import com.valnetra.musicplayerpro.ui.activities.ExplorerGroupActivity;
import com.valnetra.musicplayerpro.ui.activities.MainActivity;
import com.valnetra.musicplayerpro.ui.activities.MusicInfoActivity;
import com.valnetra.musicplayerpro.util.PlaylistUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The music library as a user runs it from the player's "musiclibrary" menu item. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Intent extra keys: SONG carries the song id an info screen is started with, and POSITION
     * carries the list index the player is opened on.
     */
    private static final String SONG = "com.valnetra.musicplayer.music.id", POSITION = "com.valnetra.musicplayer.EXTRA_SONG_POSITION";
    /**
     * Kept so a test can hand the player a new intent through newIntent.
     */
    private ActivityController<MainActivity> main;
    /**
     * The library screen built in setUp; page, search, openGroup and back all read it, so setUp
     * must run first.
     */
    private ExplorerActivity library;

    @Before
    public void setUp() {
        AppHost.install();
        main = AppHost.launch(AppHost.launcherIntent());
        // The menu click only records a start request and does not launch anything, so the next
        // line builds the library from that recorded intent and runs it up to resumed.
        shadowOf(main.get()).clickMenuItem(R.id.musiclibrary);
        library = Robolectric.buildActivity(ExplorerActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // Lets half a second of queued work run so the pages have content before any test reads
        // them.
        AppHost.idle(500);
    }

    private View page(int i) {
        // Selecting the page and idling lets the pager create its fragment; instantiateItem then
        // gives back the fragment for that position, whose root view the helpers search.
        ViewPager pager = (ViewPager) library.findViewById(R.id.pager);
        pager.setCurrentItem(i);
        AppHost.idle(500);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    private static View row(View screen, int i) {
        // Works only for rows the RecyclerView has laid out, since
        // findViewHolderForAdapterPosition returns null for any other position.
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View view) {
        // screenText ends each text piece with a newline, so a row of title, artist and time
        // becomes, for example, "Afterglow|Nadia Vey|04:26|" with a trailing bar.
        return AppHost.screenText(view).replace('\n', '|');
    }

    private static int art(View view, int id) {
        // Gives the drawable resource the ImageView's current image was created from, so artwork
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View screen(Activity activity) {
        // Root of the whole window, used for views looked up outside a list, such as the group's
        // header art.
        return activity.getWindow().getDecorView();
    }

    /** Opens the row's popup menu and taps the item, as a finger on the menu's list would. */
    private static void menu(Activity activity, View row, int item) {
        // The popup is added to the window manager as a window of its own, not to the activity's
        // layout, so the newest of those windows is taken as the menu.
        row.findViewById(R.id.more_options).performClick();
        AppHost.idle(100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView list = find(windows.get(windows.size() - 1));
        // Each entry whose id matches is clicked; the loop does not stop at the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) list.performItemClick(null, i, 0);
        }
        AppHost.idle(100);
    }

    private static ListView find(View view) {
        // Depth-first search that returns the first ListView found. A view that is not a ViewGroup
        // ends the loop at once, and null means none was found.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** Fills the open dialog's name (after choosing the radio button, if any) and taps its positive button. */
    private static void answer(int radio, int field, String name) {
        // Idling first lets the dialog show before getLatestDialog is read.
        AppHost.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A radio id of 0 answers the dialog without choosing any radio button.
        if (radio != 0) dialog.findViewById(radio).performClick();
        ((EditText) dialog.findViewById(field)).setText(name);
        // android.R.id.button1 is an AlertDialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        AppHost.idle(100);
    }

    private void search(String query) {
        Menu menu = ((Toolbar) library.findViewById(R.id.toolbar)).getMenu();
        // Expands the search action so its SearchView is live. The query that follows is set with
        // submit false, so lists are expected to narrow on the typed text alone.
        menu.performIdentifierAction(R.id.action_search, 0);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(query, false);
        AppHost.idle(100);
    }

    private ExplorerGroupActivity openGroup(View page, int i) {
        // The row click starts the group screen for a result; the recorded intent is then used to
        // build the group and resume it.
        row(page, i).performClick();
        return Robolectric.buildActivity(ExplorerGroupActivity.class,
                shadowOf(library).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Back from a group screen that set RESULT_OK, as the framework delivers it. */
    private void back(ExplorerGroupActivity group) {
        // The group must already have set RESULT_OK. Its launch intent is passed so the library
        // can match the result to its request.
        assertEquals(Activity.RESULT_OK, shadowOf(group).getResultCode());
        shadowOf(library).receiveResult(group.getIntent(), Activity.RESULT_OK, null);
        AppHost.idle(100);
    }

    @Test
    public void fiveTabsListTheirRowsAndAnEmptyTabItsMessage() {
        ViewPager pager = (ViewPager) library.findViewById(R.id.pager);
        StringBuilder titles = new StringBuilder();
        // The titles are joined with a trailing bar, so the order of all five tabs is checked in
        // one string.
        for (int i = 0; i < 5; i++) titles.append(pager.getAdapter().getPageTitle(i)).append('|');
        assertEquals("Songs|Albums|Artists|Playlists|Genres|", titles.toString());
        assertEquals("Afterglow|Nadia Vey|04:26|", text(row(page(0), 0)));
        assertEquals(R.drawable.ic_artwork, art(row(page(0), 0), R.id.imageview));
        assertEquals("Harbour Lights|Lena Marsh|", text(row(page(1), 0)));
        assertEquals(R.drawable.ic_artwork, art(row(page(1), 0), R.id.groupart));
        // The Artists tab is read as a whole page, so all of its text must appear in this order.
        assertEquals("Copper Fields|Lena Marsh|Nadia Vey|", text(page(2)));
        // A Playlists tab with no entries shows only its message.
        assertEquals("No playlists yet|", text(page(3)));
        assertEquals("Pop|Rock|", text(page(4)));
        // Genre rows carry their own art: Rock, the second row, uses the rock artwork rather than
        // the default.
        assertEquals(R.drawable.ic_artwork_rock, art(row(page(4), 1), R.id.groupart));
    }

    @Test
    public void searchNarrowsEachTabAndTellsWhenNothingMatches() {
        // The Songs page must be showing so that the search narrows its list.
        page(0);
        search("tide");
        assertEquals("Morning Tide|Lena Marsh|03:35|", text(page(0)));
        search("zzz");
        // A query with no match shows a message quoting the query in place of the rows.
        assertEquals("Nothing found for \"zzz\"|", text(page(0)));
        // After switching tabs, a new query filters the Albums list.
        page(1);
        search("neon");
        assertEquals("Neon Hours|Nadia Vey|", text(page(1)));
    }

    @Test
    public void tappingASongPlaysTheListFromItAndOpensThePlayerOnIt() {
        // Tapping the row at index 1 starts the player on that index and finishes the library.
        row(page(0), 1).performClick();
        Intent player = shadowOf(library).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra(POSITION, -1));
        assertTrue(library.isFinishing());
        // The service now holds the whole song list of eight ids and is on the tapped song.
        assertEquals("Glass City", PlayerConnection.service.getCurrentSong().title);
        assertEquals(8, PlayerConnection.service.getSongIds().length);
        // Handing the start intent to the running player moves its pager to the song's index.
        main.newIntent(player);
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.pageview)).getCurrentItem());
    }

    @Test
    public void aGroupShowsItsSongsHeaderAndArtAndItsFabPlaysItFromTheFirst() {
        ExplorerGroupActivity group = openGroup(page(4), 1);
        // The list opens with a header of the group's name and song count, followed by the song
        // rows.
        assertEquals("Rock|4 songs|Afterglow|Nadia Vey|04:26|Iron Road|Copper Fields|03:07|",
                text(group.findViewById(R.id.recycler_view)));
        assertEquals(R.drawable.ic_artwork_rock, art(screen(group), R.id.group_art));
        // The fab plays the group from its first song: position 0, with all four of the group's
        // songs loaded in the service.
        group.findViewById(R.id.fab_plus).performClick();
        assertEquals(0, shadowOf(group).getNextStartedActivity().getIntExtra(POSITION, -1));
        assertEquals("Afterglow", PlayerConnection.service.getCurrentSong().title);
        assertEquals(4, PlayerConnection.service.getSongIds().length);
    }

    @Test
    public void aPlaylistCreatedFromItsTabNeedsAName() {
        View playlists = page(3);
        playlists.findViewById(R.id.fab_plus).performClick();
        // Confirming with an empty name must create nothing, so the tab stays empty; a real name
        // then appears as the only row.
        answer(0, R.id.playlist_name, "");
        assertEquals("No playlists yet|", text(playlists));
        playlists.findViewById(R.id.fab_plus).performClick();
        answer(0, R.id.playlist_name, "Road trip");
        assertEquals("Road trip|", text(playlists));
    }

    @Test
    public void songsAddedFromTheirMenuStayInOrderAndRemoveFromThePlaylistMenu() {
        View songs = page(0);
        // The first add makes a playlist named Mix through the new-playlist choice. The second
        // picks the existing-playlist radio with an empty name, so Afterglow and then Iron Road
        // land in Mix.
        menu(library, row(songs, 0), R.id.addToPlaylist);
        answer(R.id.radiobutton_createnewplaylist, R.id.create_new_playlist, "Mix");
        menu(library, row(songs, 2), R.id.addToPlaylist);
        answer(R.id.radiobutton_addplaylist, R.id.create_new_playlist, "");
        // Mix is row 0 of the Playlists tab, and its screen shows the playlist icon as group art.
        ExplorerGroupActivity group = openGroup(page(3), 0);
        View list = group.findViewById(R.id.recycler_view);
        assertEquals("Mix|2 songs|Afterglow|Nadia Vey|04:26|Iron Road|Copper Fields|03:07|", text(list));
        assertEquals(R.drawable.ic_playlist, art(screen(group), R.id.group_art));

        // The header takes row 0, so row 2 is the second song; its info screen must get song id 4.
        menu(group, row(list, 2), R.id.musicInfo);
        IntentForResult info = shadowOf(group).getNextStartedActivityForResult();
        assertEquals(MusicInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(4L, info.intent.getLongExtra(SONG, -1));
        // The title is changed in the media store, then RESULT_OK is returned; the list must then
        // show the new title.
        rename(4, "Iron Road (Live)");
        shadowOf(group).receiveResult(info.intent, Activity.RESULT_OK, null);
        AppHost.idle(100);
        assertEquals("Mix|2 songs|Afterglow|Nadia Vey|04:26|Iron Road (Live)|Copper Fields|03:07|", text(list));

        // Removing row 1, Afterglow, leaves one song and drops the header count to 1.
        menu(group, row(list, 1), R.id.remoteFromPlaylist);
        assertEquals("Mix|1 songs|Iron Road (Live)|Copper Fields|03:07|", text(list));
    }

    @Test
    public void theAddDialogStartsOnANewPlaylistWhenThereIsNoneAndAddsToABuiltInOneShownByItsTitle() {
        View songs = page(0);
        menu(library, row(songs, 0), R.id.addToPlaylist);
        // With no playlist yet, the dialog must create one from the name field without any radio
        // being chosen.
        answer(0, R.id.create_new_playlist, "Mix");
        long mix = MusicProvider.getPlaylistIdMap(AppHost.app()).get("Mix");
        // Giving Mix this internal name turns it into a built-in playlist, which the spinner then
        // shows by its display title.
        PlaylistUtils.renamePlaylist(AppHost.app(), mix, "Music_recently_played_tracks");
        menu(library, row(songs, 1), R.id.addToPlaylist);
        assertEquals("Recently played", ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.playlist_spinner)).getSelectedItem());
        // An empty name now adds the song to the selected playlist, so Mix ends with two songs.
        answer(0, R.id.create_new_playlist, "");
        assertEquals(2, MusicProvider.querySongsInGroup(AppHost.app(), MusicProvider.playlistGroup, mix).getCount());
    }

    @Test
    public void aPlaylistRenamedOrDeletedOnItsScreenChangesTheTab() {
        View playlists = page(3);
        playlists.findViewById(R.id.fab_plus).performClick();
        answer(0, R.id.playlist_name, "Road trip");
        ExplorerGroupActivity group = openGroup(playlists, 0);
        // Rename comes from the group screen's options menu, and its dialog reuses the playlist
        // name field.
        shadowOf(group).clickMenuItem(R.id.rename_playlist);
        answer(0, R.id.playlist_name, "Drive");
        // The header shows the new name at once, with zero songs.
        assertEquals("Drive|0 songs|", text(group.findViewById(R.id.recycler_view)));
        // Returning the result must refresh the Playlists tab behind the group screen.
        back(group);
        assertEquals("Drive|", text(playlists));

        group = openGroup(playlists, 0);
        // Delete finishes the group screen, and back still requires the screen to have set
        // RESULT_OK.
        shadowOf(group).clickMenuItem(R.id.delete_playlist);
        assertTrue(group.isFinishing());
        back(group);
        assertEquals("No playlists yet|", text(playlists));
    }

    @Test
    public void aSongsMenuOpensItsInfoAndTheResultReachesTheList() {
        View songs = page(0);
        menu(library, row(songs, 0), R.id.musicInfo);
        // The info screen is started for a result, and the first row's song id is 8.
        IntentForResult info = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(10002, info.requestCode);
        assertEquals(8L, info.intent.getLongExtra(SONG, -1));
        rename(8, "Afterglow (Live)");
        shadowOf(library).receiveResult(info.intent, Activity.RESULT_OK, null);
        AppHost.idle(100);
        // After the result arrives, the same row view shows the title written by rename.
        assertEquals("Afterglow (Live)|Nadia Vey|04:26|", text(row(songs, 0)));
    }

    /**
     * Writes a new title straight into the media store row with the matching _id, as an edit on an
     * info screen would.
     */
    private static void rename(long song, String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        AppHost.app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=" + song, null);
    }
}
