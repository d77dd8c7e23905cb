// Stand-in for the device firmware's vivo.util.VLog, which no registry serves: hands each call on to android.util.Log.
package vivo.util;

import android.util.Log;

public final class VLog {
    private VLog() {
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }
}
