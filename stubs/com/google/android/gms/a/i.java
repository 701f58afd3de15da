// Stand-in for the Google Analytics Tracker, under the name the app calls: it sends nothing and
// keeps what it is given (exception reporting flag, screen name, hits) for reading.
package com.google.android.gms.a;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class i {
    public boolean exceptionReporting;
    public String screenName;
    public final List<Map<String, String>> sent = new ArrayList<>();

    public void c(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        sent.add(hit);
    }
}
