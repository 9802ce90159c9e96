// Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting kit loader, which no registry
// here serves. It takes the kits it is given and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Holds the kits handed to with(); nothing is sent anywhere.
 */
public class Fabric {
    private static Fabric singleton;
    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null)
            singleton = new Fabric(kits);
        return singleton;
    }
}
