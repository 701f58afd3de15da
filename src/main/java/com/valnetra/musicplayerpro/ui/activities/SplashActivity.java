/*
 * Starts the app: it sets up crash reporting and analytics on creation, asks for both storage
 * permissions on each start until they are granted, and only then binds the playback service. Once
 * connected, it waits for the service instance, passes a view intent's data on to MainActivity
 * under the play-as-default-player action, and finishes itself so Back does not return here.
 */
package com.valnetra.musicplayerpro.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.util.AnalyticsTracker;

import io.fabric.sdk.android.Fabric;

/**
 * Activity where app execution starts.
 * It displays the user interface while preparing the app.
 */
public class SplashActivity extends BaseActivity implements ServiceConnection {


    /**
     * Bind service required for music playback.
     */
    private void bindPlaybackService() {
        PlayerConnection.bind(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Crash reporting is registered with its core explicitly enabled; analytics events are
        // registered in a second call.
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build());
        Fabric.with(this, new Answers());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1107 matches the request code used by requestPermissions; an empty results array, as
        // from a cancelled request, is ignored, which also keeps allGranted from indexing into it.
        if (requestCode == 1107 && grantResults.length > 0) {
            if (allGranted(grantResults)) {
                AnalyticsTracker.getInstance(this).trackAction(AnalyticsTracker.categoryPermissions,
                        AnalyticsTracker.actionGranted);
                bindPlaybackService();
            } else {
                AnalyticsTracker.getInstance(this).trackAction(AnalyticsTracker.categoryPermissions,
                        AnalyticsTracker.actionRefuse);
                // A refusal asks again at once, so the app does not get past this screen until
                // both are granted.
                requestPermissions();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The first check runs 1100 ms after connection; while PlayerConnection.service is still
        // null, the same runnable reposts itself every 550 ms with no limit on retries.
        final Handler waitHandler = new Handler();
        waitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PlayerConnection.service != null) {
                    PlayerConnection.clearExternalConnection();
                    Intent startMain = new Intent(SplashActivity.this, MainActivity.class);
                    String action = getIntent().getAction();
                    // Only ACTION_VIEW passes its data on; MainActivity then plays that URI
                    // instead of restoring the saved state.
                    if (Intent.ACTION_VIEW.equals(action)) {
                        startMain.setAction("com.valnetra.musicplayer.PLAY_SONG_AS_DEFAULT_PLAYER");
                        startMain.setData(getIntent().getData());
                    }
                    //start main intent and destroy this activity
                    startActivity(startMain);
                    finish();
                } else {
                    waitHandler.postDelayed(this, 550);
                }
            }
        }, 1100);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // A lost connection is bound again with this same callback, which schedules another
        // hand-off once it reconnects.
        PlayerConnection.bind(getApplicationContext(), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!hasPermissions()) {
            requestPermissions();
        } else {
            bindPlaybackService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
