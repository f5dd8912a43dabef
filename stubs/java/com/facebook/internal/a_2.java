// Stand-in for the Facebook SDK's dialog presenter, under the names of a minified build: a tells
// whether a feature can be presented, d turns an app call into an error report.
package com.facebook.internal;

import android.content.Intent;

import c2.f_2;
import w1.g_2;

public class a_2 {
    public static boolean a(f_2 feature) {
        return feature.a;
    }

    public static void d(c2.a_2 appCall, g_2 exception) {
        appCall.b = new Intent().putExtra("error", exception.getMessage());
    }
}
