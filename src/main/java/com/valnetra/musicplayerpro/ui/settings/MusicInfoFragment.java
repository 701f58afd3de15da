/*
 * Shows a song's title, album, artist, duration, play count and artwork, and can download missing
 * artwork. bindViews loads the TrackInfo for the id in the activity intent and wires the download
 * row. The row runs a MusicBrainzSearch for releases and passes the resulting list to a
 * CoverArtArchiveFetcher, which reports back through this fragment's onSuccess or onError.
 * onSuccess shows and saves the image and sets MusicInfoActivity's dataChanged and artworkChanged
 * flags, which the home action turns into the activity result. The waiting dialog's button and
 * onStop cancel whichever stages exist.
 */
package com.valnetra.musicplayerpro.ui.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantemex.core.ImageLoader;
import com.valnetra.coverart.CoverArtSource;
import com.valnetra.coverart.PathCallback;
import com.valnetra.coverart.CoverArtArchiveFetcher;
import com.valnetra.coverart.ReleaseSearch;
import com.valnetra.coverart.ListCallback;
import com.valnetra.coverart.MusicBrainzSearch;
import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.library.ArtFileHelper;
import com.valnetra.musicplayerpro.library.MusicProvider;
import com.valnetra.musicplayerpro.ui.activities.MusicInfoActivity;
import com.valnetra.musicplayerpro.ui.dialogs.MessageDialog;
import com.valnetra.musicplayerpro.ui.dialogs.WaitingDialog;
import com.valnetra.musicplayerpro.util.AnalyticsTracker;
import com.valnetra.musicplayerpro.util.Logger;
import com.valnetra.musicplayerpro.util.MediaUtils;
import com.valnetra.musicplayerpro.util.TrackInfo;

import java.io.IOException;
import java.util.List;

/**
 * Shows a track's details and can fetch cover art in two stages: a release search, then a
 * download. The PathCallback callbacks post their work to the UI thread.
 */
public class MusicInfoFragment extends android.support.v4.app.Fragment implements PathCallback {

    private ImageView artView;

    private TrackInfo trackInfo;

    /**
     * Set only after a release search succeeds. It is kept so the dialog button or onStop can
     * cancel it.
     */
    private CoverArtSource coverArtSource;

    /**
     * Created on each download click, replacing any earlier search.
     */
    private ReleaseSearch releaseSearch;

    /**
     * Read from the activity intent in onCreateView; -1 when the extra is absent.
     */
    private long musicId;

    /**
     * Finds the waiting dialog by its tag on the framework fragment manager, cancels its dialog
     * and dismisses the fragment. If no dialog is showing, nothing happens.
     */
    private void dismissWaitingDialog() {
        final Fragment fragment = getActivity().getFragmentManager().findFragmentByTag("WaitingDialog");
        if ( fragment != null ) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.getDialog().cancel();
            dialogFragment.dismiss();
        }
    }

    private void bindViews(View root) {
        RelativeLayout download = (RelativeLayout) root.findViewById(R.id.downloadmetadata);
        TextView title = (TextView) root.findViewById(R.id.musicname);
        TextView album = (TextView) root.findViewById(R.id.musicalbum);
        TextView artists = (TextView) root.findViewById(R.id.musicartist);
        TextView duration = (TextView) root.findViewById(R.id.musicduration);
        TextView plays = (TextView) root.findViewById(R.id.stats_count);
        artView = (ImageView) root.findViewById(R.id.musicart);

        // Get the trackinfo via MusicProvider using the id delivered by intent extra.
        trackInfo = MusicProvider.getSongById(getActivity(), musicId);
        if ( trackInfo != null ) {
            if ( !TextUtils.isEmpty(trackInfo.title) ) {
                title.setText(trackInfo.title);
                title.setHint(trackInfo.title);
            }
            if ( !TextUtils.isEmpty(trackInfo.album) ) {
                album.setText(trackInfo.album);
                album.setHint(trackInfo.album);
            }
            if ( !TextUtils.isEmpty(trackInfo.artist) ) {
                artists.setText(trackInfo.artist);
                artists.setHint(trackInfo.artist);
            }
            int count = ArtFileHelper.getPlayCount(getActivity(), trackInfo.id);
            // The count is inserted into the music_info_count string as text.
            plays.setText(String.format(getString(R.string.music_info_count), String.valueOf(count)));

            // An empty formatted duration leaves the view's layout text in place.
            String durationText = MediaUtils.formatDuration(trackInfo.duration);
            if ( !TextUtils.isEmpty(durationText) ) {
                duration.setText(durationText);
                duration.setHint(durationText);
            }

            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network, a message dialog is shown and no search starts.
                    if ( MediaUtils.isNetworkAvailable(getActivity()) ) {
                        // A download runs only when the artist is set and is not MediaStore's
                        // unknown marker, and the song has no art path. Otherwise a not-found
                        // toast is shown.
                        if ( trackInfo.artist != null && !trackInfo.artist.equals(MediaStore.UNKNOWN_STRING) && TextUtils.isEmpty(trackInfo.artPath) ) {
                            // The dialog's button cancels both the fetcher and the release search,
                            // whichever of them exist.
                            WaitingDialog.newInstance(getActivity(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if ( coverArtSource != null )
                                        coverArtSource.cancel();
                                    if ( releaseSearch != null )
                                        releaseSearch.cancel();
                                }
                            }).show(getActivity().getFragmentManager(), "WaitingDialog");

                            // Stage one searches releases by artist and album. On success, the
                            // result list feeds stage two.
                            releaseSearch = new MusicBrainzSearch();
                            releaseSearch.searchReleases(trackInfo.artist, trackInfo.album, new ListCallback() {
                                @Override
                                public void onSuccess(List<String> result) {
                                    // Downloads go under the app's external Pictures directory,
                                    // the same directory PreferencesFragment deletes when clearing
                                    // downloads.
                                    coverArtSource = new CoverArtArchiveFetcher(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath());
                                    coverArtSource.setHttps(true);
                                    // This fragment receives the fetch outcome through its
                                    // PathCallback methods.
                                    coverArtSource.fetch(MusicInfoFragment.this, result);
                                }

                                @Override
                                public void onError(IOException exception) {
                                    // A failed release search only dismisses the dialog. Unlike
                                    // onError below, it shows no toast and tracks no event.
                                    dismissWaitingDialog();
                                }
                            });
                        } else {
                            Toast.makeText(getActivity(), R.string.music_info_cannot_be_found, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        MessageDialog.newInstance(getString(R.string.dialog_no_internet_title),
                                getString(R.string.dialog_no_internet_message)).show(getActivity().getFragmentManager(), "InfoDialog");
                    }
                }
            });

            // Stored artwork is loaded as a file URI built from its path; otherwise the default
            // artwork drawable is shown.
            if ( !TextUtils.isEmpty(trackInfo.artPath) ) {
                ImageLoader.with(getActivity())
                        .load(Uri.parse("file://" + trackInfo.artPath))
                        .into(artView);
            } else artView.setImageResource(R.drawable.ic_artwork);
        }
    }

    /**
     * All of the work is posted with runOnUiThread: it logs the message, closes the dialog, shows
     * a not-found toast and tracks a failed artwork download.
     */
    @Override
    public void onError(final IOException exception) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logError("MusicInfo", exception.getMessage());
                dismissWaitingDialog();
                Toast.makeText(getActivity(), R.string.music_info_cannot_be_found, Toast.LENGTH_LONG).show();

                AnalyticsTracker.getInstance(getActivity()).trackEvent(
                        AnalyticsTracker.categoryMusic,
                        AnalyticsTracker.eventArtworkDownloaded,
                        AnalyticsTracker.resultFailed
                );
            }
        });
    }

    @Override
    public void onSuccess(final String path) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();

                ImageLoader.with(getActivity())
                        .load(Uri.parse("file://" + path))
                        .into(artView);

                // Save the album artwork
                ArtFileHelper.saveAlbumArt(getActivity(), trackInfo.albumId, trackInfo.artistId, path);
                MusicInfoActivity.dataChanged = true;
                MusicInfoActivity.artworkChanged = true;

                AnalyticsTracker.getInstance(getActivity()).trackEvent(
                        AnalyticsTracker.categoryMusic,
                        AnalyticsTracker.eventArtworkDownloaded,
                        AnalyticsTracker.resultSuccessful
                );
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_musicinfo, null);

        ((MusicInfoActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(null);

        // The song id comes from the hosting activity's intent, the same extra MusicEditFragment
        // reads.
        Intent intent = getActivity().getIntent();
        if ( intent != null ) {
            musicId = intent.getLongExtra("com.valnetra.musicplayer.music.id", -1);
        }

        bindViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any data change returns RESULT_OK, with UPDATE_ARTWORK_ACTION only when artworkChanged is
     * set too, as Back in MusicInfoActivity does. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if ( MusicInfoActivity.dataChanged ) {
                    if ( MusicInfoActivity.artworkChanged ) {
                        Intent intent = new Intent();
                        intent.setAction(MusicInfoActivity.UPDATE_ARTWORK_ACTION);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    } else {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
                getActivity().finish();
                break;

        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the save action while details are shown.
        menu.findItem(R.id.save).setVisible(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels both stages whenever the fragment stops. No other code in this fragment restarts
        // a cancelled download.
        if ( coverArtSource != null )
            coverArtSource.cancel();

        if ( releaseSearch != null )
            releaseSearch.cancel();
    }
}
