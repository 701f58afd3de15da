// Stand-in for Google Analytics' entry point: getInstance(Context) gives the instance,
// newTracker(xml config id) a tracker that records what it is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
