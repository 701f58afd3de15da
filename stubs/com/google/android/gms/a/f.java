// Stand-in for Google Analytics' HitBuilders, under the names the app calls: a_2 is the event
// builder, a(category) b(action) c(label) a() giving the hit as a map.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class f {
    public static class a_2 {
        private final Map<String, String> hit = new HashMap<>();

        public a_2 a(String category) {
            hit.put("category", category);
            return this;
        }

        public a_2 b(String action) {
            hit.put("action", action);
            return this;
        }

        public a_2 c(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
