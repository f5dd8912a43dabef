package zenbetix.k8;

import android.app.PendingIntent;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.SmsManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;

/** Shadows that every test runs with (robolectric.properties). */
public class TestShadows {

    /** Geocodes every place to the addresses a test sets; the app makes its Geocoder itself. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(addresses);
        }
    }

    /** Keeps every text message sent, where Robolectric keeps the last. */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        static final List<String> sent = new ArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
            super.sendTextMessage(destination, scAddress, text, sentIntent, deliveryIntent);
            sent.add(destination + ": " + text);
        }
    }

    /** Records a POST load, which Robolectric's WebView does not. */
    @Implements(WebView.class)
    public static class Web extends ShadowWebView {
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = new String(data);
        }
    }
}
