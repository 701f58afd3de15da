/*
 * Prepares the Robolectric host so the app can start as it would on a device. install registers
 * MediaStoreProvider under the "media" authority and gives the shadow media player song durations
 * from that provider. It also clears the player connection and settings, then binds a freshly
 * created PlayMusicService. install must run before launch or startSplash, because the app's
 * bindService is answered only with the binder registered there. idle advances the main looper;
 * the screen helpers read back visible text and pixels.
 */
package com.valnetra.musicplayerpro.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetra.musicplayerpro.services.PlayMusicService;
import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.ui.activities.MainActivity;
import com.valnetra.musicplayerpro.ui.activities.SplashActivity;
import com.valnetra.musicplayerpro.util.PlayerSettings;
import com.valnetra.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Runs the app on the Robolectric host with its stand-ins: the MediaStore provider, the media
 * information of its songs for the player, and PlayMusicService for the app's bindService.
 */
public final class AppHost {

    /**
     * The order matters: startSplash returns one result per entry, in this same order.
     */
    public static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Replaced on every install, so it always refers to the service built by the latest install.
     */
    public static ServiceController<PlayMusicService> service;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the stand-ins; the service is created as BIND_AUTO_CREATE would create it. */
    public static void install() {
        final Application app = app();
        // "media" is the MediaStore authority, so the app's MediaStore queries reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The second MediaInfo argument is the preparation delay, so prepare completes without
        // waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationOf(source), 0));
        // Clears any service left by an earlier test, so the app binds to the one created below.
        PlayerConnection.service = null;
        PlayerSettings.reset(app);
        service = Robolectric.buildService(PlayMusicService.class).create();
        // onBind is called directly, and its binder is what the app receives when it binds to
        // PlayMusicService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayMusicService.class), service.get().onBind(null));
    }

    /** The duration the MediaStore stand-in holds for the song the player was given. */
    private static int durationOf(DataSource source) {
        Uri songs = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Scans every song row. Each row's content URI is built from its _ID, for example
        // EXTERNAL_CONTENT_URI plus "/4" for id 4, and is compared with the source the player was
        // given.
        try (Cursor cursor = app().getContentResolver().query(songs,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (source.equals(DataSource.toDataSource(app(), Uri.withAppendedPath(songs, cursor.getString(0))))) {
                    return cursor.getInt(1);
                }
            }
        }
        // Any source that matches no row, such as a file path, gets 1000 ms.
        return 1000;
    }

    public static void idle(long millis) {
        // Runs main-thread tasks due within the given time, delayed posts included, and moves the
        // shadow clock forward by that amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts SplashActivity from the given intent; the storage request is answered as a user would. */
    public static ActivityController<SplashActivity> startSplash(Intent intent, boolean grant) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Both permissions get the same answer. Granting them before the result arrives keeps
        // later permission checks consistent with that answer.
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) {
            shadowOf(app()).grantPermissions(STORAGE);
        }
        // The permission request appears as an activity started for result; answering it calls the
        // splash screen's result handling as a user's choice would.
        Intent request = shadowOf(splash.get()).peekNextStartedActivityForResult().intent;
        shadowOf(splash.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer, answer}));
        // Two seconds lets any delayed work of the splash screen, such as starting the next
        // screen, run.
        idle(2000);
        return splash;
    }

    /** From the launcher to the player screen that SplashActivity opens. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<SplashActivity> splash = startSplash(intent, true);
        Intent next;
        // Skips started intents that have no component, such as the permission request, until it
        // reaches the explicit intent for the next screen.
        do {
            next = shadowOf(splash.get()).getNextStartedActivity();
        } while (next.getComponent() == null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Gives posted work from MainActivity's setup, such as the service connection, time to
        // run.
        idle(500);
        return main;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The texts the screen shows, one per line, in layout order. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons count too; views with empty text add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static void screenshot(View root, String file) throws IOException {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
