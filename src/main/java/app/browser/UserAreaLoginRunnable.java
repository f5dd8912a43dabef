/*
 * Builds an OSDeviceState from OneSignal values and takes its a field as appToken. When a token is
 * present, it opens the portal page with a POST body of the stored phone, hash and token, then
 * closes the activity. When no token is available it does nothing and the activity stays open.
 */
package app.browser;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;
import com.onesignal.f1_2;

import zenbetix.k8.UserareaActivity;

public class UserAreaLoginRunnable implements Runnable {
    public final UserareaActivity activity;
    public UserAreaLoginRunnable(final UserareaActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        final Context context = OneSignal.b;
        final OSDeviceState device;
        // With OneSignal.b null the state cannot be built, so a message is logged and device stays
        // null, which skips the login below.
        if (context == null) {
            ((f1_2) OneSignal.u).b("OneSignal.initWithContext has not been called. Could not get OSDeviceState");
            device = null;
        } else {
            device = new OSDeviceState(OneSignal.p(context), OneSignal.n(OneSignal.b), OneSignal.m(OneSignal.b), OneSignal.o(OneSignal.b));
        }
        final String appToken = device != null ? device.a : null;
        if (appToken != null) {
            // Phone and hash are read from the app preferences and default to empty strings, so a
            // missing entry sends an empty parameter rather than failing.
            final SharedPreferences preferences = UrlHandler.getAppPreferences(this.activity.activity);
            UrlHandler.openUrlWithPostData(this.activity.activity, "https://www.resident-portal.example/toshav-center/?app=1", "login=1&mobilePhone=" + preferences.getString("userarea_cellphone", "") + "&hash=" + preferences.getString("userarea_hash", "") + "&appToken=" + appToken);
            this.activity.finish();
        }
    }
}
