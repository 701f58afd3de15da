/*
 * Shows one kind of music group (album, artist, genre or playlist) in a RecyclerView grid, chosen
 * by a tag string in the fragment arguments. onCreate reads the tag. onCreateView maps it to a
 * MusicProvider group type, queries that group and hands the cursor to an ExplorerGridAdapter.
 * Later, reloadCursor, the search view and playlist creation swap new cursors into that same
 * adapter. The fields cursor, adapter, emptyView and groupType are shared by these paths, so
 * onCreateView has to run before a reload can use the adapter.
 */
package com.valnetra.musicplayerpro.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.adapters.ExplorerGridAdapter;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.ui.EmptyView;
import com.valnetra.musicplayerpro.ui.dialogs.CreatePlaylistDialog;
import com.valnetra.musicplayerpro.util.PlaylistUtils;

/**
 * Grid of albums, artists, genres or playlists, chosen by the fragment tag argument.
 */
public class GridFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;

    private ExplorerGridAdapter adapter;

    /**
     * Holds the cursor from the first query or the latest reload. Search results are kept in a
     * separate local array, so onDestroy closes only this one.
     */
    private Cursor cursor = null;

    private EmptyView emptyView;

    /**
     * Stays -1 when the tag matches none of the four cases, and then neither the cursor nor the
     * adapter is created.
     */
    private int groupType = -1;

    /**
     * Read from the arguments in onCreate. It is used once for the group mapping in onCreateView
     * and again on every search text change.
     */
    private String fragmentTag;

    /**
     * Re-queries the current group, swaps the result into the adapter, then shows or hides the
     * empty view by row count. A null cursor leaves the old list and empty view as they were. The
     * adapter built in onCreateView must already exist.
     */
    private void reloadCursor() {
        cursor = MusicProvider.queryGroup(getActivity().getApplicationContext(), groupType);
        if ( cursor != null ) {
            adapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                emptyView.showEmpty(groupType);
            } else emptyView.hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 2211 triggers a reload; other results are
        // ignored.
        if ( resultCode == Activity.RESULT_OK && requestCode == 2211 )
            reloadCursor();
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown on the activity's framework fragment manager. Once a name is
        // entered, the playlist is created and the grid reloads.
        CreatePlaylistDialog.newInstance(new CreatePlaylistDialog.CreatePlaylistListener() {
            @Override
            public void onPlaylistCreated(String name) {
                // A return value of -1 or lower means no playlist was created, so the grid is left
                // unchanged.
                if ( PlaylistUtils.createPlaylist(getActivity(), name) > -1 )
                    reloadCursor();
            }
        }).show(getActivity().getFragmentManager(), "CreatePlaylistDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment receive onOptionsItemSelected, which is where the search listener
        // gets attached.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if ( bundle != null ) {
            // Without arguments fragmentTag stays null, yet onCreateView switches on it. The
            // arguments therefore have to carry the tag.
            fragmentTag = bundle.getString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        FloatingActionButton fab = (FloatingActionButton) root.findViewById(R.id.fab_plus);

        int fragmentType = -1;
        // Tablets get 4 columns and other devices 2, chosen by a boolean resource.
        if ( getResources().getBoolean(R.bool.isTablet) ) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

        emptyView = new EmptyView(getActivity(), root.findViewById(R.id.emptyroot));

        // The tag strings map to local type numbers: playlist 3, album 0, artist 1, and
        // TAG_GANRE_GRID_FRAGMENT 2. Any other tag leaves -1.
        switch (fragmentTag) {
            case "TAG_PLAYLIST_GRID_FRAGMENT":
                fragmentType = 3;
                break;
            case "TAG_ALBUM_GRID_FRAGMENT":
                fragmentType = 0;
                break;
            case "TAG_ARTIST_GRID_FRAGMENT":
                fragmentType = 1;
                break;
            case "TAG_GANRE_GRID_FRAGMENT":
                fragmentType = 2;
                break;

        }
        // Query type passed to MusicProvider and the adapter
        switch (fragmentType) {
            case 2:
                groupType = MusicProvider.genreGroup;
                break;

            // Only the playlist grid shows the floating button, with this fragment as its
            // listener, so onClick only ever runs to create a playlist.
            case 3:
                groupType = MusicProvider.playlistGroup;
                fab.setVisibility(View.VISIBLE);
                fab.setOnClickListener(this);
                break;

            case 0:
                groupType = MusicProvider.albumGroup;
                break;

            case 1:
                groupType = MusicProvider.artistGroup;
                break;

        }

        // For example, the album tag gives type 0, so groupType becomes MusicProvider.albumGroup,
        // and that group is queried and bound.
        if ( groupType != -1 ) {
            cursor = MusicProvider.queryGroup(getActivity().getApplicationContext(), groupType);
            adapter = new ExplorerGridAdapter(this, groupType, cursor);
        }

        // The adapter is attached only when the query returned a cursor. An empty cursor shows the
        // empty view for this group type.
        if ( cursor != null ) {
            recyclerView.setAdapter(adapter);
            if (cursor.getCount() == 0) {
                emptyView.showEmpty(groupType);
            }
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( cursor != null ) cursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == R.id.action_search ) {
            // A one-element array lets the anonymous listener store the latest search cursor
            // across callbacks.
            final Cursor[] result = new Cursor[1];
            // The query listener is attached when the search item is selected, not when the menu
            // is built.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling; results
                    // update on each text change instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Text changes that arrive before the adapter and list exist are reported as
                    // not handled.
                    if ( adapter != null && recyclerView != null ) {
                        // Searches the same group the grid shows, chosen again from the tag. An
                        // unknown tag leaves result[0] as it was.
                        switch (fragmentTag) {
                            case "TAG_PLAYLIST_GRID_FRAGMENT":
                                result[0] = MusicProvider.searchGroup(getActivity().getApplicationContext(), MusicProvider.playlistGroup, newText);
                                break;
                            case "TAG_ALBUM_GRID_FRAGMENT":
                                result[0] = MusicProvider.searchGroup(getActivity().getApplicationContext(), MusicProvider.albumGroup, newText);
                                break;
                            case "TAG_ARTIST_GRID_FRAGMENT":
                                result[0] = MusicProvider.searchGroup(getActivity().getApplicationContext(), MusicProvider.artistGroup, newText);
                                break;
                            case "TAG_GANRE_GRID_FRAGMENT":
                                result[0] = MusicProvider.searchGroup(getActivity().getApplicationContext(), MusicProvider.genreGroup, newText);
                                break;

                        }
                        // A null search result keeps the current list. An empty one shows a
                        // search-specific empty message with the query text.
                        if (result[0] != null) {
                            adapter.swapCursor(result[0]);
                            if (result[0].getCount() == 0) {
                                emptyView.showSearchEmpty(newText);
                            } else emptyView.hide();
                        } return true;
                    } else return false;
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }
}
