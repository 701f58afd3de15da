/*
 * Supplies the explorer's five tabbed pages: a song list first, then four grid pages for albums,
 * artists, playlists and genres. Each page is a new fragment created on request. Its kind is given
 * only by a tag string in its arguments bundle. Titles come from string resources and follow the
 * same order as the pages.
 */
package com.valnetra.musicplayerpro.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.ui.settings.GridFragment;
import com.valnetra.musicplayerpro.ui.settings.SongListFragment;

/**
 * Fixed five-page explorer; page order here must match the title order in getPageTitle(int).
 */
public class ExplorerPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Used only to resolve tab titles from string resources.
     */
    private Context context;

    public ExplorerPagerAdapter(Context c, FragmentManager fm) {
        // The FragmentStatePagerAdapter base class uses this manager to save state and manage
        // fragment lifetimes.
        super(fm);

        context = c;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position outside 0 to 4; getCount keeps the pager from requesting
        // those positions.
        Fragment fragment = null;

        if (position == 0) {
            fragment = new SongListFragment();

            Bundle b = new Bundle();
            b.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_SONG_LIST_FRAGMENT");
            fragment.setArguments(b);
        } else if (position == 1) {
            // Positions 1 to 4 all use GridFragment, and only the tag string in the arguments
            // differs between them.
            fragment = new GridFragment();

            Bundle b = new Bundle();
            b.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_ALBUM_GRID_FRAGMENT");
            fragment.setArguments(b);
        } else if (position == 2) {
            fragment = new GridFragment();

            Bundle b = new Bundle();
            b.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_ARTIST_GRID_FRAGMENT");
            fragment.setArguments(b);
        } else if (position == 3) {
            fragment = new GridFragment();

            Bundle b = new Bundle();
            b.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_PLAYLIST_GRID_FRAGMENT");
            fragment.setArguments(b);
        } else if (position == 4) {
            fragment = new GridFragment();

            Bundle b = new Bundle();
            b.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_GANRE_GRID_FRAGMENT");
            fragment.setArguments(b);
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // No page keeps its position, so pages are recreated on refresh
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Fixed at five, so adding a page needs a branch in getItem and a case in getPageTitle.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;

        switch (position) {
            case 0:
                title = context.getString(R.string.explorer_songs_tab);
                break;
            case 1:
                title = context.getString(R.string.explorer_albums_tab);
                break;
            case 2:
                title = context.getString(R.string.explorer_artists_tab);
                break;
            case 3:
                title = context.getString(R.string.explorer_playlist_tab);
                break;
            case 4:
                title = context.getString(R.string.explorer_genre_tab);
                break;
            // A position out of range falls back to the songs title instead of failing.
            default:
                title = context.getString(R.string.explorer_songs_tab);
                break;
        }

        return title;
    }
}
