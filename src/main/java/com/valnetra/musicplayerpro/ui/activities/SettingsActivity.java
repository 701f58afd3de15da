package com.valnetra.musicplayerpro.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.ui.settings.PreferencesFragment;
import com.valnetra.musicplayerpro.util.PlayerSettings;

/**
 * User preferences. PreferencesFragment restarts this activity with THEME_HAS_CHANGED when the
 * theme changes; leaving it then hands the change on to MainActivity.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before any view is inflated.
        PlayerSettings.getInstance(getApplicationContext()).applyWhiteTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new PreferencesFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("com.valnetra.musicplayer.THEME_HAS_CHANGED", false)) {
            // MainActivity is single-top, so it takes the theme in onNewIntent.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("com.valnetra.musicplayer.THEME_HAS_CHANGED", true);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
