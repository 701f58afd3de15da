// Stand-in for the Google Analytics Tracker: it sends nothing and keeps what it is given
// (exception reporting flag, screen name, hits) for reading.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public boolean exceptionReporting;
    public String screenName;
    public final List<Map<String, String>> sent = new ArrayList<>();

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        sent.add(hit);
    }
}
