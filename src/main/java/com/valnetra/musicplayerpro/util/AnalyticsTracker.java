package com.valnetra.musicplayerpro.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valnetra.musicplayerpro.MusicApplication;


/**
 * Helper class for lightweight analytics event tracking.
 * Wraps the tracker provided by {@link MusicApplication}.
 */
public class AnalyticsTracker {

    // Instance of AnalyticsTracker
    private static AnalyticsTracker instance = null;

    // Instance of Tracker
    private Tracker tracker = null;

    // Class name of the application activity, kept without the activity itself
    private String activityName;

    private AnalyticsTracker() { }

    // Categories
    public static String categoryPlaylist = "Playlist";
    static String categoryPreferences = "Preferences";
    public static String categoryPermissions = "Permissions";
    public static String categoryAuthority = "Authority";
    public static String categorySong = "Song";
    public static String categoryMusic = "Music";

    // Actions
    public static String actionGranted = "Granted";
    public static String actionRefuse = "Refuse";

    // Events
    public static String eventSongNotFound = "Song not fount";
    public static String eventArtworkDownloaded = "Artwork downloaded";
    public static String eventNewCreated = "New created";
    public static String eventExisting = "Existing";

    // Results
    public static String resultSuccessful = "Successful";
    public static String resultFailed = "Failed";

    /**
     * Main entry point
     * @param activity Application activity
     * @return Instance of AnalyticsTracker
     */
    public static AnalyticsTracker getInstance(Activity activity) {
        // Only the first caller's application supplies the tracker; later calls just swap in the
        // newer activity.
        if(instance == null) {
            instance = new AnalyticsTracker();
            MusicApplication application = (MusicApplication) activity.getApplication();
            instance.tracker = application.getTracker();
            // Runs once, on first creation only, so it is never re-applied after the first
            // activity.
            instance.tracker.enableExceptionReporting(true);
        }
        // Replaced on every call, so events are tagged with the screen of whichever activity asked
        // last.
        instance.activityName = activity.getLocalClassName();
        return instance;
    }

    /**
     * Tracking simple actions
     * @param category Category name
     * @param action Action name
     */
    public void trackAction(String category, String action) {
        trackEvent(category, action, null);
    }

    /**
     * Sends an event to the analytics tracker
     * @param category Category name
     * @param action Action name
     * @param label Label represents result of action or some additional info
     */
    public void trackEvent(String category, String action, String label) {
        // The screen name is set before every event, so each event is reported against the
        // activity named at that moment.
        tracker.setScreenName("Screen: " + activityName);
        // A null label sends the event without a label field at all, not an empty one.
        if(label != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        }
    }

}
