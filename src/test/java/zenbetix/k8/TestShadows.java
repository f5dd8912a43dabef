package zenbetix.k8;

import android.app.PendingIntent;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.SmsManager;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;

/** Shadows that every test runs with (robolectric.properties). */
public class TestShadows {

    /** Geocodes every place to the addresses a test sets, or fails as a test sets; the app makes its Geocoder itself. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static final List<Address> addresses = new ArrayList<>();
        static IOException failure;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (failure != null) {
                throw failure;
            }
            return new ArrayList<>(addresses);
        }
    }

    /** Keeps every text message sent, each part of a long one apart, where Robolectric keeps the last. */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        static final List<String> sent = new ArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
            super.sendTextMessage(destination, scAddress, text, sentIntent, deliveryIntent);
            sent.add(destination + ": " + text);
        }

        /** Divides as the platform does; the platform asks a phone service, which is not here, for the subscription. */
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            return android.telephony.SmsMessage.fragmentText(text);
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            super.sendMultipartTextMessage(destination, scAddress, parts, sentIntents, deliveryIntents);
            for (String part : parts) {
                sent.add(destination + ": " + part);
            }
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
