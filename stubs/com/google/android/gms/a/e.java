// Stand-in for Google Analytics' entry point (GoogleAnalytics), under the name the app calls:
// a(Context) gives the instance, a(xml config id) a tracker that records what it is sent.
package com.google.android.gms.a;

import android.content.Context;

public class e {
    public static e a(Context context) {
        return new e();
    }

    public i a(int configResId) {
        return new i();
    }
}
