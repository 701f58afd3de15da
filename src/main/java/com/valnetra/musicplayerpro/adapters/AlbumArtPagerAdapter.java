package com.valnetra.musicplayerpro.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantemex.core.ImageLoader;
import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.services.PlayerConnection;

import java.util.Arrays;

/**
 * Pages show album art for each queue entry; songIds is null until showPlaceholder or
 * refreshSongIds runs.
 */
public class AlbumArtPagerAdapter extends PagerAdapter {
    private Context context;
    private long[] songIds;

    public AlbumArtPagerAdapter(Context c) {
        context = c;
    }

    /**
     * @param position queue position
     * @return String path to album art
     */
    private String getArtPath(int position) {
        String path = null;

        if (position < songIds.length) {
            long songId = songIds[position];
            path = MusicProvider.getSongArtPath(context, songId);
        }
        return path;
    }

    /**
     * Create the page for the given position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflate the layout
        View v = LayoutInflater.from(context).inflate(R.layout.pageview_albumart, container, false);

        // Fetch the image from the view
        final ImageView art = (ImageView) v.findViewById(R.id.groupart);

        // Get the path for the given art
        String path = getArtPath(position);

        // If valid -> display it, else load the placeholder
        if (path != null) {
            // The loader is given a file URI, so the raw path is prefixed with the file scheme.
            ImageLoader.with(context).load("file://" + path).into(art);
        } else {
            art.setImageResource(R.drawable.ic_artwork);
        }

        // Tag set to the position of the page to avoid confusion
        v.setTag(position);

        // Add to the container and return to override function for later usage
        container.addView(v);

        return v;
    }

    /**
     * Remove the given view from the given container
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * @return songIds length, or 0 if the array is null
     */
    @Override
    public int getCount() {
        // Zero pages until the ids are first loaded.
        return songIds != null ? songIds.length : 0;
    }

    /**
     * Creates an empty placeholder
     * Used when queue is empty
     */
    public void showPlaceholder() {
        // One entry of 0 yields a single page, so the pager is never empty.
        songIds = new long[1];
        notifyDataSetChanged();
    }

    /**
     * Gets the current song ids from the service
     * and refreshes the view
     */
    public void refreshSongIds() {
        // Calculate the current size of the playlist
        int songCount = PlayerConnection.service.getSongIds().length;
        // Create the array
        songIds = Arrays.copyOf(PlayerConnection.service.getSongIds(), songCount);
        // Refresh
        notifyDataSetChanged();
    }

    // No page keeps its position, so pages are recreated on refresh
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same.
        return v == object;
    }
}
