package zenbetix.k8;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.onesignal.OneSignal;

/**
 * The app's start: the push service that the personal area reads its token from, and the cookie
 * sync that the web views call when a page finishes.
 */
public class CityApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.initWithContext(this);
        CookieSyncManager.createInstance(this);
    }
}
