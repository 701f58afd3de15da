package com.valnetra.musicplayerpro.start;

import android.view.View;

import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.ui.activities.MainActivity;
import com.valnetra.musicplayerpro.util.TrackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on the Robolectric host: launcher intent to SplashActivity, storage permissions
 * granted, then the player screen. Prints what the screen shows and writes target/player.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.install();
        MainActivity main = AppHost.launch(AppHost.launcherIntent()).get();
        View root = main.getWindow().getDecorView();
        TrackInfo song = PlayerConnection.service.getCurrentSong();
        System.out.println("Player screen shows:\n" + AppHost.screenText(root));
        System.out.println("Song: " + song.title + " by " + song.artist + " (" + song.album + "), "
                + (PlayerConnection.service.isPlaying() ? "playing" : "paused"));
        AppHost.screenshot(root, "target/player.png");
        System.out.println("Screenshot: target/player.png");
    }
}
