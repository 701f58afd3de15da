package com.valnetra.musicplayerpro;

import android.app.Application;

import com.google.android.gms.a.e;
import com.google.android.gms.a.i;

public class MusicApplication extends Application {
    private i tracker;

    /**
     * Synchronized so concurrent first calls build a single tracker; later calls return the cached
     * one.
     */
    public synchronized i getTracker() {
        if (tracker == null) {
            e analytics = e.a(this);
            tracker = analytics.a(R.xml.global_tracker);
        }
        return tracker;
    }
}
