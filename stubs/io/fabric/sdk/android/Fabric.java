// Stand-in for the Fabric SDK: with(...) starts the given kits in the real library; here a no-op.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
