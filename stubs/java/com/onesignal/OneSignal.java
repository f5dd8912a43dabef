// Stand-in for the push service, under the names of a minified build. initWithContext keeps the
// context in b; this install's push user id is made once and kept in SharedPreferences, and the
// other ids are read from there too (nothing sets them here).
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {
    public static Context b;
    public static f1_2 u = new f1_2();

    public static void initWithContext(Context context) {
        b = context.getApplicationContext();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
    }

    public static synchronized String p(Context context) {
        String userId = prefs(context).getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs(context).edit().putString("userId", userId).commit();
        }
        return userId;
    }

    public static String n(Context context) {
        return prefs(context).getString("pushToken", null);
    }

    public static String m(Context context) {
        return prefs(context).getString("emailId", null);
    }

    public static String o(Context context) {
        return prefs(context).getString("smsId", null);
    }
}
