/*
 * A distress-button screen. On each resume it looks up the device location, asking for
 * fine-location permission if needed, and starts a background reverse geocode that stores an
 * address in the static locationText. It also wires the alert button. Pressing the button builds a
 * portal alert URL from the profile values in stored preferences and from the location, asks a
 * URL-shortener service for a short link, and then texts a message to the stored contact numbers,
 * with a confirmation dialog once the first send goes out. Permission results re-enter
 * requestLocation (255) or sendAlert (254), and returning from location settings (99) retries the
 * lookup. onPause drops location updates.
 */
package zenbetix.k8;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.browser.LoadingOverlay;
import app.browser.UrlHandler;

import androidx.core.app.ActivityCompat;

import base.BaseActivity;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Trouble2Activity extends BaseActivity implements android.location.LocationListener {
    public LoadingOverlay loadingView;
    /**
     * This is set in onCreate and used as the context for dialogs, toasts and preferences,
     * including from the static sendSms path.
     */
    public static Activity activity;
    /**
     * This starts empty and is set either to the unknown-location text or to a geocoded address.
     * Because it is static, its value outlives this activity instance, and it is read when the
     * alert URL and the SMS text are built.
     */
    public static String locationText = "";
    /**
     * This holds the last known fix from requestLocation, and is null when there is none.
     * sendAlert adds coordinates, and the message adds the short link, only when it is set.
     */
    public Location location;
    /**
     * This is false only when both the GPS and network providers are off. That is the one case
     * that shows the location-settings dialog.
     */
    public Boolean locationAvailable;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble2);
        activity = this;

        loadingView = new LoadingOverlay(Trouble2Activity.this, "שולח אות מצוקה...");
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
        rl.addView(loadingView.container);
        // The overlay starts hidden and is shown only while ShortenUrlTask runs.
        loadingView.hide(false);
        CalligraphyConfig.Builder builder = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath);
        ViewPump.Builder mBuilder = ViewPump.builder();
        mBuilder.addInterceptor(new CalligraphyInterceptor(
                builder.build()));
        ViewPump.init(mBuilder.build());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View top_bar = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(top_bar);
        TextView title = (TextView) top_bar.findViewById(R.id.title);
        title.setText("לחצן מצוקה");
        View back_button = toolbar.findViewById(R.id.back);
        Button edit_details = (Button) toolbar.findViewById(R.id.btn2);
        edit_details.setVisibility(View.VISIBLE);
        // This opens TroubleActivity and closes this screen, so onResume here runs again only when
        // the screen is opened anew.
        edit_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.content.Intent i = new android.content.Intent(getApplicationContext(), TroubleActivity.class);
                startActivity(i);
                finish();
            }
        });
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * This takes a cached fix from GPS first, then from the network provider. It also registers
     * this activity for updates, but the listener callbacks below are empty, so only
     * getLastKnownLocation supplies the fix.
     */
    public void requestLocation() {
        locationAvailable = true;
        Location location = null;
        if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                LocationManager locationManager = (LocationManager) activity.getApplicationContext()
                        .getSystemService(LOCATION_SERVICE);
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!gpsEnabled && !networkEnabled) {
                    // no network provider is enabled
                    locationAvailable = false;
                } else {
                    if (gpsEnabled) {
                        // Updates are requested with a minimum of 10 ms and 1 m between them. This
                        // can also refresh the provider's cached last-known location.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 1, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        location = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
                    }
                    // The network provider is asked only when GPS is off or has no cached fix.
                    if (networkEnabled && location == null) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 1, this);
                        Log.d("Network", "Network");
                        location = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
                    }
                }


            } catch (Exception e) {
                // An exception here leaves location null while locationAvailable stays true, so
                // the user sees no dialog and the text becomes unknown.
                e.printStackTrace();
            }
        } else {
            // While the permission is missing, location stays null and locationText is set to
            // unknown. A grant comes back through onRequestPermissionsResult with code 255 and
            // runs this method again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 255);
        }

        // The field is overwritten even with null, so a fix from an earlier lookup is not sent
        // with a later alert.
        this.location = location;
        if (location != null) {
            // The fix is passed as a one-element array. The task reads index 0.
            new ReverseGeocodeTask(this).execute(new Location[]{this.location});
        } else {
            if (!locationAvailable) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                AlertController.AlertParams alert = builder.a;
                alert.e = "לא ניתן לאתר את מיקומך";
                alert.g = "כדי שנוכל לאתר את מיקומך, אנא הפעל את שירותי המיקום.";
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Settings are opened for result 99, so onActivityResult retries the
                        // lookup when the user comes back.
                        startActivityForResult(myIntent, 99);
                    }
                };
                alert.h = "הגדרות שרותי המיקום";
                alert.i = dialogClickListener;
                dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                };
                alert.j = "סגור";
                alert.k = dialogClickListener;
                alert.c = android.R.drawable.ic_dialog_alert;
                AlertDialog dialog = builder.a();
                dialog.show();
            }
            // This runs whenever there is no fix, so any address from an earlier geocode is
            // replaced by the unknown text.
            locationText = "לא ידוע";
        }
    }


    /**
     * This raw AsyncTask takes a Location array. Its return value is only printed in
     * onPostExecute, and the address that is actually used is written to the static locationText
     * from the background thread.
     */
    public class ReverseGeocodeTask extends AsyncTask {
        public Context mContext;

        public ReverseGeocodeTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        public void onPostExecute(Object s) {
            System.out.println((String) s);
        }

        @Override
        public Object doInBackground(Object[] params) {
            Location loc = ((Location[]) params)[0];
            String addressText = "לא ידוע";
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

            List<Address> addresses = null;
            try {
                // This asks for at most one address. IOException returns an English error text and
                // sets locationText to unknown, so no earlier address is sent.
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException ioException) {
                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                ioException.printStackTrace();
                locationText = addressText;
                return "IO Exception trying to get address";
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.e("LocationSampleActivity", "Illegal arguments " +
                        Double.toString(loc.getLatitude()) + " , " +
                        Double.toString(loc.getLongitude()) + " passed to address service");
                illegalArgumentException.printStackTrace();
                return addressText;
            }

            if (addresses != null && addresses.size() > 0)  // If the reverse geocode returned an address
            {

                Address address = addresses.get(0);
                // Format the first line of address
                addressText = address.getAddressLine(0);
                // Get locality information
                String locality = address.getLocality();
                if (locality != null && !locality.equals("")) {
                    addressText += ", " + address.getLocality();
                }
                locationText = addressText;

            } else {
                // With no address, the returned text is English, while locationText gets the
                // unknown text used in the SMS.
                addressText = "No address found";
                locationText = "לא ידוע";
            }
            return addressText;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lookup is retried for any result code, because the settings screen does not report
        // whether the user changed anything.
        if (requestCode == 99) {
            requestLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A denied location permission does nothing further, and locationText keeps the unknown
        // value set earlier.
        if (requestCode == 255) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
        } else if (requestCode == 254) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A granted SMS permission runs the whole alert flow again, including a new
                // shortening request.
                sendAlert();
            } else {
                Toast.makeText(activity, "לא ניתן לשלוח הודעה על מיקומך", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * The update callbacks do nothing. The location field changes only in requestLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Walking upward, this turns off child clipping and padding clipping on v, when it is a
     * ViewGroup, and on each ancestor. A view with no parent is left unchanged, and the walk stops
     * at the first parent that is not a View.
     */
    public void disableClipOnParents(View v) {
        if (v.getParent() == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(false);
            ((ViewGroup) v).setClipToPadding(false);
        }

        if (v.getParent() instanceof View) {
            disableClipOnParents((View) v.getParent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The location is looked up again on every resume, which also re-registers the updates
        // that onPause removed.
        requestLocation();
        Button btn = ((Button) findViewById(R.id.alert));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAlert();
                return;
            }
        });
        // On devices without telephony, the listener is replaced, so pressing the button only
        // shows a toast and sends nothing.
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(activity, "לא ניתן לשלוח SMS ממכשיר זה, ולכן לחצן המצוקה אינו פעיל", Toast.LENGTH_LONG).show();
                    return;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume requests the updates again
        ((LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * The query values are URL-encoded, so spaces, "&" or Hebrew in names or the location text
     * keep the link whole.
     */
    public void sendAlert() {
        SharedPreferences mSharedPreferences = UrlHandler.getAppPreferences(activity);
        String url = "https://www.portal.example/";
        url += "app/alert.php?name=";
        // The first and last names are joined by a space before encoding, so the space becomes
        // %20. Missing preferences give empty strings, and the name is then just an encoded space.
        url += Uri.encode(mSharedPreferences.getString("etFName", "")  + " " + mSharedPreferences.getString("etLName", ""));
        url += "&phone=" + Uri.encode(mSharedPreferences.getString("etPhone", ""));
        url += "&location=" + Uri.encode(locationText);
        // coordinates are only known when a location was found
        if (location != null) {
            // The coordinates are added as plain double text. Their digits and dots need no
            // encoding.
            url += "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
        }
        // Shortening runs off the main thread, and the SMS is sent from onPostExecute once the
        // reply arrives.
        new ShortenUrlTask().execute(new String[]{url});

    }

    public class ShortenUrlTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The overlay stays up until onPostExecute hides it, whatever the outcome of the
            // request.
            loadingView.show();
        }

        @Override
        public void onPostExecute(Object response) {
            loadingView.hide(true);
            // A null response means an exception occurred in doInBackground, so the message is sent
            // without the short link.
            if (response == null) {
                // the request failed, so there is no short link
                response = "{}";
            }
            SharedPreferences mSharedPreferences = UrlHandler.getAppPreferences(activity);
            try {
                // A reply body that is not JSON throws here, and the catch below then sends no SMS
                // at all.
                JSONObject jsonobject = new JSONObject((String) response);
                // This reads the "id" field of the JSON reply. An error body without "id" gives no
                // short link, and the message is sent without it.
                String short_url = jsonobject.optString("id");
                String message = mSharedPreferences.getString("etFName", "") + " " + mSharedPreferences.getString("etLName", "");
                message += " נמצא במצוקה במקום " + locationText + ".";
                // The short link is added only when a location was known and the reply held an
                // "id". Otherwise `more` is empty and no second SMS is sent.
                String more = (location != null && !short_url.isEmpty()) ? " פרטים נוספים: " + short_url : "";
                // The second and third contacts get the message only if this first send returned
                // true, that is, if SEND_SMS was already granted. Empty numbers for them are
                // skipped.
                if (sendSms(Trouble2Activity.this, mSharedPreferences.getString("etContactPhone1", ""), message, more)) {
                    if (!(mSharedPreferences.getString("etContactPhone2", "")).isEmpty()) {
                        sendSms(Trouble2Activity.this, mSharedPreferences.getString("etContactPhone2", ""), message, more);
                    }
                    if (!(mSharedPreferences.getString("etContactPhone3", "")).isEmpty()) {
                        sendSms(Trouble2Activity.this, mSharedPreferences.getString("etContactPhone3", ""), message, more);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    AlertController.AlertParams alert = builder.a;
                    alert.e = "אות המצוקה נשלח בהצלחה!";
                    DialogInterface.OnClickListener dialogClickListener = new EmptyDialogClickListener(this);
                    alert.h = "אישור";
                    alert.i = dialogClickListener;
                    alert.c = android.R.drawable.ic_dialog_info;
                    AlertDialog dialog = builder.a();
                    dialog.show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            String requestURL = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_GOOGLE_API_KEY";
            String inputLine;
            // JSONObject.quote escapes the long URL and wraps it in quotes, so the body stays
            // valid JSON.
            String input = "{\"longUrl\": " + JSONObject.quote((String) params[0]) + "}";

            try {
                URL url = new URL(requestURL);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                // The read and connect timeouts are each 40 seconds.
                httpCon.setReadTimeout(40000);
                httpCon.setConnectTimeout(40000);
                httpCon.setRequestMethod("POST");
                httpCon.setDoOutput(true);
                httpCon.setRequestProperty("Content-Type", "application/json");

                OutputStream os = httpCon.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(input);
                writer.flush();
                writer.close();
                os.close();
                InputStream inputStream;
                // get stream
                if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpCon.getInputStream();
                } else {
                    inputStream = httpCon.getErrorStream();
                }
                // an error status without a body leaves nothing to read
                if (inputStream == null) {
                    return null;
                }
                // parse stream
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(inputStream));
                StringBuffer response = new StringBuffer();
                // The lines are joined with no separator, which keeps a JSON body valid but drops
                // its line breaks.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                httpCon.disconnect();
                return response.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any exception ends here with null, which onPostExecute treats as an empty JSON
            // object.
            return null;
        }
    }

    /**
     * This returns false, after asking for the permission, when SEND_SMS is not granted. Otherwise
     * it sends the message, in parts when it is longer than one SMS, and then a second SMS holding
     * `more` when that is non-empty.
     */
    public static Boolean sendSms(Trouble2Activity a, String no, String msg, String more) {
        if (a.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            SmsManager smsManager = SmsManager.getDefault();
            String SENT = "SMS_SENT";
            // A single PendingIntent for the "SMS_SENT" broadcast is reused for every part and for
            // the follow-up message.
            PendingIntent sentPI = PendingIntent.getBroadcast(a, 0, new Intent(SENT), 0);
            ArrayList<String> parts = smsManager.divideMessage(msg);
            // The sent-intent list needs one entry per part, so the same intent is copied
            // parts.size() times.
            smsManager.sendMultipartTextMessage(no, null, parts, new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), sentPI)), null);
            if (!more.equals("")) {
                // `more` is sent as a single-part text, apart from the main message.
                smsManager.sendTextMessage(no, null, more, sentPI, null);
            }
            return true;
        } else {
            ActivityCompat.requestPermissions(a, new String[]{android.Manifest.permission.SEND_SMS}, 254);
            return false;
        }
    }

}
