/*
 * Lets the user edit a song's title, album and artist and writes the changed fields back to
 * storage. onCreateView reads the song id from the hosting activity's intent, then bindViews loads
 * the song and fills the three edit fields. On save, buildContentValues compares the fields with
 * that loaded TrackInfo, and StorageHelper writes any differences. A successful write sets
 * MusicInfoActivity.dataChanged so the info screen can report a change. Success and failure both
 * pop this fragment off the back stack.
 */
package com.valnetra.musicplayerpro.ui.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.library.StorageHelper;
import com.valnetra.musicplayerpro.ui.activities.MusicInfoActivity;
import com.valnetra.musicplayerpro.util.TrackInfo;

public class MusicEditFragment extends Fragment {

    private EditText titleEdit;

    private EditText albumEdit;

    private EditText artistEdit;

    /**
     * A snapshot of the song as loaded in bindViews. Save compares the edits against it, not
     * against fresh storage values.
     */
    private TrackInfo trackInfo;

    /**
     * Read from the activity intent; -1 when the extra is absent.
     */
    private long musicId;


    /**
     * Only fields that differ from the stored value and are longer than 3 characters are included.
     * For example, "Abc" is ignored and "Abcd" is written. A field whose stored value is empty is
     * never written, nor is anything when no song was found. An empty result means there is
     * nothing to save.
     */
    private ContentValues buildContentValues() {
        ContentValues contentValues = new ContentValues();
        if ( trackInfo == null ) return contentValues;
        String title = titleEdit.getText().toString();
        String album = albumEdit.getText().toString();
        String artist =  artistEdit.getText().toString();

        if ( !TextUtils.isEmpty(trackInfo.title) && !trackInfo.title.equals(title) && title.length() > 3 ) {
            // Column names come from MusicProvider.songProjection by index: 3 for title, 2 for
            // album, 1 for artist.
            contentValues.put(MusicProvider.songProjection[3], title);
        }

        if ( !TextUtils.isEmpty(trackInfo.album) && !trackInfo.album.equals(album) && album.length() > 3 ) {
            contentValues.put(MusicProvider.songProjection[2], album);
        }

        if ( !TextUtils.isEmpty(trackInfo.artist) && !trackInfo.artist.equals(artist) && artist.length() > 3 ) {
            contentValues.put(MusicProvider.songProjection[1], artist);
        }

        return contentValues;
    }

    private void bindViews(View root) {
        titleEdit = (EditText) root.findViewById(R.id.musictitle);
        albumEdit = (EditText) root.findViewById(R.id.musicalbum);
        artistEdit = (EditText) root.findViewById(R.id.musicartist);

        // A null result leaves every field blank, and buildContentValues then returns nothing to
        // save.
        trackInfo = MusicProvider.getSongById(getActivity(), musicId);
        if ( trackInfo != null ) {
            if ( !TextUtils.isEmpty(trackInfo.title) ) {
                titleEdit.setText(trackInfo.title);
                // The content description mirrors the stored value, not any later edit.
                titleEdit.setContentDescription(trackInfo.title);
            }

            if ( !TextUtils.isEmpty(trackInfo.album) ) {
                albumEdit.setText(trackInfo.album);
                albumEdit.setContentDescription(trackInfo.album);
            }

            if ( !TextUtils.isEmpty(trackInfo.artist) ) {
                artistEdit.setText(trackInfo.artist);
                artistEdit.setContentDescription(trackInfo.artist);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_musicedit, null);

        ((MusicInfoActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_24dp);

        Intent intent = getActivity().getIntent();
        if ( intent != null ) {
            // Must be read before bindViews, which looks the song up by this id.
            musicId = intent.getLongExtra("com.valnetra.musicplayer.music.id", -1);
        }

        bindViews(view);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == R.id.save ) {
            ContentValues values = buildContentValues();
            // When nothing changed, returning false reports the save item as not handled and the
            // editor stays open.
            if ( values.size() > 0 ) {
                // A count above zero is treated as success, which sets the change flag before
                // leaving.
                int result = StorageHelper.updateSongValues(getActivity(), musicId, values);
                if ( result > 0 ) {
                    Toast.makeText(getActivity(), R.string.music_info_toast_successfully, Toast.LENGTH_LONG).show();
                    MusicInfoActivity.dataChanged = true;
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    Toast.makeText(getActivity(), R.string.music_info_toast_failed, Toast.LENGTH_LONG).show();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                return false;
            }
        } else if ( item.getItemId() == android.R.id.home ) {
            // Home pops the editor off the back stack without saving.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        // Every item except an unchanged save is reported as handled.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the edit action while the editor is showing.
        menu.findItem(R.id.edit).setVisible(false);
    }

}
