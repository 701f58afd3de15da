/*
 * Checks the app's two start paths through AppHost. A launch with the storage grant must reach
 * MainActivity, with PlayerConnection.service holding three song ids, "Morning Tide" current and
 * nothing playing. A splash started with false must only ask for the storage permission again and
 * leave the service null.
 */
package com.valnetra.musicplayerpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.start.AppHost;
import com.valnetra.musicplayerpro.ui.activities.MainActivity;
import com.valnetra.musicplayerpro.ui.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppHost.install();
    }

    @Test
    public void grantedStartOpensThePlayerOnTheFirstAlbumsFirstSong() {
        MainActivity main = AppHost.launch(AppHost.launcherIntent()).get();

        assertEquals("Morning Tide", PlayerConnection.service.getCurrentSong().title);
        // Three songs, matching the three pages of the pager, with the first page shown.
        assertEquals(3, PlayerConnection.service.getSongIds().length);
        assertFalse(PlayerConnection.service.isPlaying());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pageview);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void refusedPermissionAsksAgainAndOpensNothing() {
        SplashActivity splash = AppHost.startSplash(AppHost.launcherIntent(), false).get();

        ShadowActivity shadow = shadowOf(splash);
        assertArrayEquals(AppHost.STORAGE, shadow.getLastRequestedPermission().requestedPermissions);
        int requests = 0;
        // Drains every activity the splash started; each must be a permission request, and there
        // must be two of them.
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; requests++) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
        }
        assertEquals("asked on start and again after the refusal", 2, requests);
        // A null service shows the player was never connected.
        assertNull(PlayerConnection.service);
    }
}
