// Stand-in for the push service's logger, under the name of a minified build: b logs an error.
package com.onesignal;

import android.util.Log;

public class f1_2 {
    public void b(String message) {
        Log.e("OneSignal", message);
    }
}
