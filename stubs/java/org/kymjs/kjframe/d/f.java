// Stand-in for KJFrame logger: writes to android.util.Log.
package org.kymjs.kjframe.d;

import android.util.Log;

public class f {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
