/*
 * Fills a given layout with either an empty state for one content type or a no-search-results
 * message, and toggles its visibility. The constructor looks up the message, icon and two
 * sub-layouts once. showEmpty and showSearchEmpty swap which sub-layout is visible, set the text
 * and accessibility descriptions, and then make the root visible; hide removes it again.
 */
package com.valnetra.musicplayerpro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetra.musicplayerpro.R;

/**
 * Shows an empty view, usually displaying information like there's no content
 * This class is not tethered to any View, it features a root {@link View} and then
 * uses findViewById
 */
public class EmptyView {
    private ImageView icon;
    private ImageView searchIcon;
    private View root;
    private TextView message;
    private Context context;
    private RelativeLayout searchLayout, emptyLayout;
    private TextView searchMessage;

    /**
     * Each view is looked up once under root; any id missing from the layout leaves its field
     * null.
     */
    public EmptyView(Context context, View root) {
        this.context = context;
        this.root = root;

        this.message       = (TextView) this.root.findViewById(R.id.message);
        this.searchMessage = (TextView) this.root.findViewById(R.id.message_search);
        this.icon          = (ImageView) this.root.findViewById(R.id.icon);
        this.searchIcon    = (ImageView) this.root.findViewById(R.id.icon_search);
        this.searchLayout  = (RelativeLayout)this.root.findViewById(R.id.searchlayout);
        this.emptyLayout   = (RelativeLayout)this.root.findViewById(R.id.emptylayout);
    }

    /**
     * Maps the type codes listed at showEmpty to a string. Any other code throws
     * Resources.NotFoundException, which propagates out of showEmpty.
     */
    private String getEmptyMessage(int type) {
        switch (type) {
            case 230:
                return context.getString(R.string.empty_no_song_message);
            case 226:
                return context.getString(R.string.empty_no_genre_message);
            case 229:
                return context.getString(R.string.empty_no_album_message);
            case 228:
                return context.getString(R.string.empty_no_artist_message);
            case 227:
                return context.getString(R.string.empty_no_playlist_message);
        }

        throw new Resources.NotFoundException("There is no such content type");
    }

    /**
     * Uses the same codes as getEmptyMessage; the drawable is set as the icon's background, not as
     * its image.
     */
    private int getEmptyIcon(int type) {
        switch (type) {
            case 230:
                return R.drawable.ic_empty_song;
            case 226:
                return R.drawable.ic_empty_genre;
            case 229:
                return R.drawable.ic_empty_album;
            case 228:
                return R.drawable.ic_empty_artist;
            case 227:
                return R.drawable.ic_empty_playlist;
        }

        throw new Resources.NotFoundException("There is no such content type");
    }

    public void hide() {
        // GONE also frees the view's layout space; show brings it back.
        if (root != null) root.setVisibility(View.GONE);
    }

    /**
     * Show the empty view for the given content type
     *
     * @param type The type of empty view: 226 genre, 227 playlist, 228 artist, 229 album, 230 song
     */
    public void showEmpty(int type) {
        // Does nothing unless the message and icon views were both found. An unknown type throws
        // after the sub-layouts have been swapped but before the root is shown.
        if (message != null && icon != null) {
            searchLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            icon.setBackgroundResource(getEmptyIcon(type));
            // The same message serves as the accessibility description for both the icon and the
            // text.
            icon.setContentDescription(getEmptyMessage(type));
            message.setText(getEmptyMessage(type));
            message.setContentDescription(getEmptyMessage(type));
            show();
        }
    }

    public void showSearchEmpty(String query){
        if (message != null && icon != null) {
            searchLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The query fills the placeholder in the empty_no_search string. Only the search
            // icon's description changes; its image comes from the layout.
            String msgSearch = String.format(context.getString(R.string.empty_no_search), query);
            searchIcon.setContentDescription(msgSearch);
            searchMessage.setText(msgSearch);
            searchMessage.setContentDescription(msgSearch);
            show();
        }
    }

    public void show(){
        if (root != null) root.setVisibility(View.VISIBLE);
    }
}
