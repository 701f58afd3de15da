package com.valnetra.musicplayerpro.ui.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.adapters.AlbumArtPagerAdapter;
import com.valnetra.musicplayerpro.services.PlaybackListener;
import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.ui.MusicController;
import com.valnetra.musicplayerpro.ui.QueueTouchCallback;
import com.valnetra.musicplayerpro.ui.transform.DepthPageTransformer;
import com.valnetra.musicplayerpro.util.AnalyticsTracker;
import com.valnetra.musicplayerpro.util.Logger;
import com.valnetra.musicplayerpro.util.PlayerSettings;
import com.valnetra.musicplayerpro.util.ToastHelper;
import com.valnetra.musicplayerpro.util.TrackInfo;

/**
 * MainActivity that has controls to control playback.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PlaybackListener {

    private MusicController mediaConsole;
    private AlbumArtPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Last page index this activity knows the pager is on. onPageSelected compares against it to
     * tell a user swipe direction. Code that moves the pager sets it first so the move is not read
     * as a swipe.
     */
    private int currentPage;
    private QueueTouchCallback queueView;
    private RelativeLayout queueLayout;

    /**
     * Load data from another application.
     */
    private void loadIntentData() {
        //initial albumart while loading new song
        pagerAdapter.showPlaceholder();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            PlayerConnection.service.playUri(uri);
            AnalyticsTracker.getInstance(this)
                    .trackAction(AnalyticsTracker.categoryAuthority, uri.getAuthority());
        }
    }

    @Override
    public void onSongCompleted() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A lower index means a swipe to the left, a higher one a swipe to the right, and an equal
        // index does nothing. For example, currentPage 3 and position 2 skips backward once.
        if (currentPage > position) {
            Logger.logDebug("MainActivity", "PageView has moved to left");
            mediaConsole.skipBackward();
        } else if (currentPage < position) {
            Logger.logDebug("MainActivity", "PageView has moved to right");
            mediaConsole.skipForward();
        }
        // Stored after skipping so the next selection is compared with this page.
        currentPage = position;
    }

    @Override
    public void onSongChanged(int songPosition, boolean isQueueChanged) {
        // When the queue itself changed the album art ids are refreshed and the queue selection is
        // left as it is; either way the pager follows the current song, which a reorder may move.
        if (isQueueChanged) {
            pagerAdapter.refreshSongIds();
        }
        if (viewPager.getCurrentItem() != songPosition) {
            // Set before moving the pager so the onPageSelected this move triggers sees equal
            // indices and does not skip another song.
            currentPage = songPosition;
            viewPager.setCurrentItem(songPosition);
        }
        if (!isQueueChanged) {
            queueView.selectItem(songPosition);
        }
    }

    @Override
    public void onSongLoaded(TrackInfo track, int position) {
        // A song that loads clears the message of one that could not be found.
        findViewById(R.id.empty_main_layout).setVisibility(View.GONE);
        if (position != viewPager.getCurrentItem()) {
            // Same as in onSongChanged: currentPage is updated first so the animated move is not
            // taken as a swipe.
            currentPage = position;
            viewPager.setCurrentItem(position, true);
        }
        queueView.selectItem(position);
        queueView.updateItemState(position, PlayerConnection.service.isPlaying());
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onBecomingNoisy() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the view is handed to the toast rather than added to
        // this layout.
        View layout = inflater.inflate(R.layout.toast_layout, null);
        Toast toast = ToastHelper.makeToast(layout, this);
        toast.show();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPlaylistChanged(boolean isUpdated) {
        // Only a false flag is acted on (an empty library, or a song file that could not be
        // loaded): the empty layout is shown and a song-not-found event is tracked. True changes
        // nothing here.
        if (!isUpdated) {
            findViewById(R.id.empty_main_layout).setVisibility(View.VISIBLE);
            AnalyticsTracker.getInstance(this)
                    .trackAction(AnalyticsTracker.categorySong,
                            AnalyticsTracker.eventSongNotFound);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PlayerSettings.getInstance(getApplicationContext()).applyPlayTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.pageview);
        queueLayout = (RelativeLayout) findViewById(R.id.queue_list_layout);
        RecyclerView queueRecycler = (RecyclerView) findViewById(R.id.queue_recycler_view);
        pagerAdapter = new AlbumArtPagerAdapter(this);
        queueView = new QueueTouchCallback(queueRecycler, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Keeps two pages on each side of the current one alive, so neighbouring album art is
        // ready while swiping.
        viewPager.setOffscreenPageLimit(2);
        mediaConsole = new MusicController(this, findViewById(R.id.mediaconsole));
        mediaConsole.setCallback(queueView);
        //add listener to get updates in state changes in service
        if (PlayerConnection.service != null) {
            PlayerConnection.service.addListener(this);
        }
        String action = getIntent().getAction();
        // Only the action SplashActivity sets for ACTION_VIEW launches plays the intent's URI. Any
        // other launch restores the previous session instead.
        if ("com.valnetra.musicplayer.PLAY_SONG_AS_DEFAULT_PLAYER".equals(action)) {
            loadIntentData();
        } else {
            PlayerConnection.service.restoreState();
        }
        // Hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Progress updates are cancelled before the service connection is unbound.
        mediaConsole.cancelProgressUpdates();
        if (!isChangingConfigurations()) PlayerConnection.unbind(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A theme-change intent only reapplies the theme, by recreating the screen; song extras on
        // it are ignored.
        if (intent.getBooleanExtra("com.valnetra.musicplayer.THEME_HAS_CHANGED", false)) {
            recreate();
        } else {
            boolean changeQueue = intent.getBooleanExtra("com.valnetra.musicplayer.EXTRA_SONG_PLAYED", false);
            // Defaults to 0 when absent; only used when EXTRA_SONG_PLAYED is true.
            int position = intent.getIntExtra("com.valnetra.musicplayer.EXTRA_SONG_POSITION", 0);
            if (changeQueue) {
                pagerAdapter.refreshSongIds();
                // Set first, as in onSongChanged, so the move is not taken as a swipe.
                currentPage = position;
                viewPager.setCurrentItem(position);
                queueView.selectItem(position);
                queueView.updateItemState(position, changeQueue);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.equalizer:
                //start new activity for equalizer
                Intent eq_intent = new Intent(this, EqualizerActivity.class);
                startActivity(eq_intent);
                break;

            case R.id.musiclibrary:
                Intent musicLibrary = new Intent(this, ExplorerActivity.class);
                startActivity(musicLibrary);
                break;

            case R.id.queue:
                // The queue list and the album art pager are always shown one at a time; each
                // switch fades both over 500 ms.
                if (queueLayout.getVisibility() == View.GONE) {
                    queueLayout.animate().alpha(1).setDuration(500L).start();
                    queueLayout.setVisibility(View.VISIBLE);
                    viewPager.animate().alpha(0).setDuration(500L).start();
                    viewPager.setVisibility(View.GONE);
                } else {
                    queueLayout.animate().alpha(0).setDuration(500L).start();
                    queueLayout.setVisibility(View.GONE);
                    viewPager.animate().alpha(1).setDuration(500L).start();
                    viewPager.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is added on every start and removed in onStop, so playback callbacks arrive
        // only while the activity is visible. refreshListeners follows the registration.
        if (PlayerConnection.service != null) {
            PlayerConnection.service.addListener(this);
            PlayerConnection.service.refreshListeners();
        }
        if (viewPager != null) viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (PlayerConnection.service != null) {
            PlayerConnection.service.saveCurrentSong();
            PlayerConnection.service.removeListener(this);
        }
        // Mirrors onStart so page changes are not handled while stopped.
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
    }
}
