package com.valnetra.musicplayerpro.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.services.PlayMusicService;
import com.valnetra.musicplayerpro.ui.activities.MainActivity;

/**
 * Notification helper class. Builds notification using {@link NotificationCompat.Builder} interface
 * with a media style layout and previous / play-pause / next actions.
 */
public class NotificationHelper {

    private Notification notification;

    // Instance of Notification manager
    private NotificationManager notificationManager;

    // Instance of helper
    private static NotificationHelper instance = null;

    private NotificationHelper() { }

    /**
     * Load image for notification
     * @param path of image
     * @param context application context
     * @return Bitmap of image for notification
     */
    private Bitmap loadArtwork(String path, Context context) {
        // An empty or null path falls back to the bundled notification artwork.
        if(!TextUtils.isEmpty(path)) {
            return BitmapFactory.decodeFile(path);
        } else {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_art);
        }
    }

    /**
     * Every action shares request code 1001 and flags 0, so the three intents differ only by their
     * action string.
     */
    private PendingIntent buildActionIntent(Context context, String action) {
        Intent intent = new Intent(context, PlayMusicService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, 1001, intent, 0);
    }

    /**
     * Singleton entry point
     * @return Instance of NotificationHelper
     */
    public static NotificationHelper getInstance() {
        // Not synchronized, so two threads calling it at once may each create an instance.
        if(instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Gets current playing track information and builds the notification
     * @param context Service context
     * @param currentTrack Current playing track information
     * @param playState Current play state; 11 shows the play action instead of pause
     * @return instance of NotificationHelper
     */
    @SuppressWarnings("deprecation")
    public NotificationHelper buildNotification(Context context, TrackInfo currentTrack, int playState) {

        // The manager is looked up once from the first context and then reused.
        if(notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        notification = new NotificationCompat.Builder(context)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

                .setSmallIcon(R.drawable.ic_music_note_24dp)

                .setLargeIcon(loadArtwork(currentTrack.artPath, context))

                .setTicker(String.valueOf(currentTrack.title))

                .addAction(R.drawable.ic_skip_previous_black,
                        "Previous",
                        buildActionIntent(context, PlayMusicService.ACTION_REWIND))

                .addAction(playState == 11
                                ? R.drawable.ic_play_arrow_black
                                : R.drawable.ic_pause_black,
                        "Pause",
                        buildActionIntent(context, PlayMusicService.ACTION_PLAY))

                .addAction(R.drawable.ic_skip_next_black,
                        "Next",
                        buildActionIntent(context, PlayMusicService.ACTION_FORWARD))

                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))

                .setStyle(new NotificationCompat.MediaStyle()
                                .setShowActionsInCompactView(0, 1, 2))

                .setContentTitle(String.valueOf(currentTrack.title))
                .setContentText(String.valueOf(currentTrack.artist))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setColor(Color.parseColor("#616161"))

                .build();

        // Returns this so show() can be chained right after building.
        return this;
    }

    /**
     * Message Notification manager about notification build
     */
    public void show() {
        // Send notification information to manager
        if(notification != null) {
            // The fixed id 1001 means each show replaces the previous notification rather than
            // stacking a new one.
            notificationManager.notify(1001, notification);
        }
    }

    /**
     * Gets raw notification object
     * @return instance of raw notification
     */
    public Notification getNotification() {
        return notification;
    }

}
