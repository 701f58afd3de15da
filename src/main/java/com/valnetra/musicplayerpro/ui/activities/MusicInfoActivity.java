/*
 * Hosts the music info screen: on first creation it shows the info fragment, the edit menu item
 * swaps in an edit fragment, and Back tells the caller through the activity result whether
 * anything changed. The two static flags are shared state that the back handler reads to pick that
 * result.
 */
package com.valnetra.musicplayerpro.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.ui.settings.MusicEditFragment;
import com.valnetra.musicplayerpro.ui.settings.MusicInfoFragment;

/**
 * Activity which displays info about users selected music.
 */
public class MusicInfoActivity extends BaseActivity {
    /**
     * Read by onBackPressed; being public and static, they outlive this instance and can be
     * reached without a reference to it.
     */
    public static boolean dataChanged = false;
    public static boolean artworkChanged = false;
    /**
     * Action set on the result intent when artwork changed, so the caller can tell that case from
     * a plain data change.
     */
    public static String UPDATE_ARTWORK_ACTION = "com.valnetra.musicplayer.update_artwork";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicinfo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reset and added only on first creation, so a new visit starts with no recorded changes;
        // after a restore the changes stand and the fragment manager brings back its own fragments.
        if (savedInstanceState == null) {
            dataChanged = false;
            artworkChanged = false;
            MusicInfoFragment fragment = new MusicInfoFragment();
            showFragment(fragment, "musicplayer.musicinfofragment.valnetra");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_musicinfo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.edit:
                MusicEditFragment editFragment = new MusicEditFragment();
                // showFragment adds this to the back stack under its tag and does nothing if a
                // fragment with that tag already exists, so a second tap adds no second copy.
                showFragment(editFragment, "musicplayer.musiceditfragment.valnetra");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While the edit fragment is present, no result is set and nothing is finished here; only
        // the call to super below acts.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("musicplayer.musiceditfragment.valnetra");
        if (frag == null) {
            // Both flags set gives RESULT_OK with an intent carrying UPDATE_ARTWORK_ACTION, data
            // only gives RESULT_OK with no intent, and no data change gives RESULT_CANCELED
            // whatever artworkChanged holds.
            if (dataChanged) {
                if (artworkChanged) {
                    Intent intent = new Intent();
                    intent.setAction(UPDATE_ARTWORK_ACTION);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
            } else {
                setResult(RESULT_CANCELED);
            }

            finish();
        }
        // Reached on both paths; with the edit fragment shown, this pops its back-stack
        // transaction.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
