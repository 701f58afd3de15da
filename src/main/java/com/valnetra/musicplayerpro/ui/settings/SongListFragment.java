/*
 * Lists every song in a RecyclerView and filters the list as the user types in the search view.
 * onCreateView queries all songs through MusicProvider and builds a SongListAdapter even when the
 * query gave no cursor. reloadSongs, run on a successful result for request code 10002, and each
 * search text change swap new cursors into that adapter. The empty view appears for an empty
 * initial list or an empty search result, and hides again when a search finds songs.
 */
package com.valnetra.musicplayerpro.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.adapters.SongListAdapter;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.ui.EmptyView;

public class SongListFragment extends Fragment {

    private RecyclerView recyclerView;

    private SongListAdapter adapter;

    /**
     * The latest cursor from onCreateView or reloadSongs. Search results are held separately, so
     * onDestroy closes only this one.
     */
    private Cursor cursor;

    private EmptyView emptyView;

    /**
     * Re-queries all songs and swaps them into the adapter; a null result keeps the current list.
     * The empty view is not updated here. The adapter exists from onCreateView on, even when its
     * query gave no cursor.
     */
    private void reloadSongs() {
        cursor = MusicProvider.querySongs(getActivity().getApplicationContext());
        if ( cursor != null ) adapter.swapCursor(cursor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 10002 reloads; the super call runs in every
        // case.
        if ( requestCode == 10002 && resultCode == Activity.RESULT_OK ) {
            reloadSongs();
        } super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyView = new EmptyView(getActivity(), root.findViewById(R.id.emptyroot));

        cursor = MusicProvider.querySongs(getActivity().getApplicationContext());
        // Without a cursor the adapter starts empty, and a reload or a search fills it.
        adapter = new SongListAdapter(cursor, getActivity(), 230, -1);
        recyclerView.setAdapter(adapter);
        // The empty view is shown only for a non-null cursor with no rows.
        if ( cursor != null ) {
            if (cursor.getCount() == 0) {
                emptyView.showEmpty(230);
            }
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the last cursor from onCreateView or reloadSongs.
        if ( cursor != null ) cursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == R.id.action_search ) {
            // A one-element array lets the anonymous listener store the latest search cursor.
            final Cursor[] result = new Cursor[1];
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

            // The query listener is attached when the search item is selected, not when the menu
            // is built.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Text changes that arrive before the list and adapter exist are reported as
                    // not handled.
                    if ( adapter != null && recyclerView != null ) {
                        result[0] = MusicProvider.searchSongs(getActivity().getApplicationContext(), newText);
                        // A null search result keeps the current list and empty view unchanged.
                        if ( result[0] != null ) {
                            adapter.swapCursor(result[0]);
                            if ( result[0].getCount() == 0 ) {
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
