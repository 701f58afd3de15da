package com.valnetra.musicplayerpro.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.r;
import android.support.v4.b.w;
import android.support.v4.b.ab;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.ui.fragments.GroupGridFragment;
import com.valnetra.musicplayerpro.ui.fragments.SongListFragment;

/**
 * Fixed five-page explorer; page order here must match the title order in b(int).
 */
public class ExplorerPagerAdapter extends ab {

    private Context context;

    public ExplorerPagerAdapter(Context c, w fm) {
        super(fm);

        context = c;
    }

    @Override
    public r a(int position) {
        r fragment = null;

        if (position == 0) {
            fragment = new SongListFragment();

            Bundle b = new Bundle();
            b.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_SONG_LIST_FRAGMENT");
            fragment.setArguments(b);
        } else if (position == 1) {
            fragment = new GroupGridFragment();

            Bundle b = new Bundle();
            b.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_ALBUM_GRID_FRAGMENT");
            fragment.setArguments(b);
        } else if (position == 2) {
            fragment = new GroupGridFragment();

            Bundle b = new Bundle();
            b.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_ARTIST_GRID_FRAGMENT");
            fragment.setArguments(b);
        } else if (position == 3) {
            fragment = new GroupGridFragment();

            Bundle b = new Bundle();
            b.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_PLAYLIST_GRID_FRAGMENT");
            fragment.setArguments(b);
        } else if (position == 4) {
            fragment = new GroupGridFragment();

            Bundle b = new Bundle();
            b.putString("com.valnetra.musicplayer.EXTRA_FRAGMENT_TAG", "TAG_GANRE_GRID_FRAGMENT");
            fragment.setArguments(b);
        }

        return fragment;
    }

    @Override
    public int a(Object object) {
        // No page keeps its position, so pages are recreated on refresh
        return -2;
    }

    @Override
    public int b() {
        return 5;
    }

    @Override
    public CharSequence b(int position) {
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
            default:
                title = context.getString(R.string.explorer_songs_tab);
                break;
        }

        return title;
    }
}
