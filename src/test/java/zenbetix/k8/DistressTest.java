/*
 * Tests the distress flow in Robolectric: the contacts form and its field checks, then
 * Trouble2Activity finding a location, turning it into an address and texting each stored contact
 * a location message and a shortened details link, along with its paths for a missing permission,
 * no provider, a failed geocoder, no telephony and long texts. TestShadows records the sent
 * messages and supplies the geocoder results. setUp gives every test telephony, an enabled GPS
 * provider with a last known location, and a stored user with two contacts.
 */
package zenbetix.k8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import app.browser.UrlHandler;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DistressTest {

    Application app;

    /**
     * The geocoder results and failure are static, so they are cleared after each test and do not
     * leak into the next one.
     */
    @After
    public void tearDown() {
        TestShadows.Geocoding.addresses.clear();
        TestShadows.Geocoding.failure = null;
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Static state is reset before each test; tests poll locationText to know when the address
        // has arrived.
        TestShadows.Sms.sent.clear();
        Trouble2Activity.locationText = "";
        // A single address whose line and locality are expected joined by a comma in the message.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "הרצל 5");
        address.setLocality("תל אביב");
        TestShadows.Geocoding.addresses.add(address);
        app = RuntimeEnvironment.getApplication();
        // Telephony is on by default; one test turns it off to reach the toast path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Its coordinates are expected again in the query of the long details link.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(32.08);
        location.setLongitude(34.78);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Only contacts 1 and 3 are stored, so two contacts get messages; commit writes at once,
        // before any screen reads them.
        UrlHandler.getAppPreferences(Robolectric.buildActivity(MainActivity.class).get()).edit()
                .putString("etFName", "נועה").putString("etLName", "כהן").putString("etPhone", "0541112233")
                .putString("etContactPhone1", "0501111111").putString("etContactPhone3", "0503333333").commit();
    }

    /**
     * Grants location, starts the screen and waits until the geocoded address text appears.
     */
    Trouble2Activity located() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Trouble2Activity trouble = Robolectric.buildActivity(Trouble2Activity.class).setup().get();
        Await.until(() -> "הרצל 5, תל אביב".equals(Trouble2Activity.locationText));
        return trouble;
    }

    @Test
    public void distressButtonTextsTheContacts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "")).setup().get();
        // With contact 1 cleared, the alert link opens the contacts form, prefilled from
        // preferences, instead of the alert screen.
        UrlHandler.getAppPreferences(main).edit().putString("etContactPhone1", "").commit();
        UrlHandler.openUrl(main, "alert-app");
        TroubleActivity form = Robolectric.buildActivity(TroubleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("נועה", ((EditText) form.findViewById(R.id.etFName)).getText().toString());
        ((EditText) form.findViewById(R.id.etContactPhone1)).setText("0501111111");
        form.findViewById(R.id.submit).performClick();
        // A filled form closes on submit, after which the same link opens Trouble2Activity.
        assertTrue(form.isFinishing());
        UrlHandler.openUrl(main, "alert-app");
        assertEquals(Trouble2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Granted before the click, so the alert sends without asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        Trouble2Activity trouble = located();
        trouble.findViewById(R.id.alert).performClick();
        // The test waits for the dialog, then expects all four messages already recorded.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        List<String> sent = TestShadows.Sms.sent;
        // For each of the two contacts a location text comes first and a link text second.
        assertEquals(4, sent.size());
        assertEquals("0501111111: נועה כהן נמצא במצוקה במקום הרצל 5, תל אביב.", sent.get(0));
        assertTrue(sent.get(1), sent.get(1).startsWith("0501111111:  פרטים נוספים: " + StandInServer.SHORT_LINK_BASE));
        assertEquals("0503333333: נועה כהן נמצא במצוקה במקום הרצל 5, תל אביב.", sent.get(2));
        // substring(11) drops the ten-digit number and its colon, so both contacts must get the
        // same link text.
        assertEquals(sent.get(1).substring(11), sent.get(3).substring(11));
        // The short link is looked up in StandInServer's record to get its long URL, whose query
        // carries name, phone, address and coordinates.
        String longUrl = StandInServer.shortLinks().get(sent.get(1).substring(sent.get(1).indexOf(StandInServer.SHORT_LINK_BASE)));
        assertEquals("name=נועה כהן&phone=0541112233&location=הרצל 5, תל אביב&lat=32.08&lon=34.78", new URI(longUrl).getQuery());

        trouble.findViewById(R.id.btn2).performClick();
        // btn2 opens the contacts form again so the contacts can be changed.
        assertEquals(TroubleActivity.class.getName(), shadowOf(trouble).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsFormChecksFieldsInOrder() {
        // Preferences are cleared so every field of the form starts empty.
        UrlHandler.getAppPreferences(Robolectric.buildActivity(MainActivity.class).get()).edit().clear().commit();
        TroubleActivity form = Robolectric.buildActivity(TroubleActivity.class).setup().get();
        int[] fields = {R.id.etFName, R.id.etLName, R.id.etPhone, R.id.etContactPhone1};
        String[] toasts = {"אנא מלא את שמך הפרטי", "אנא מלא את שם משפחתך", "אנא הזן מספר טלפון נייד שלך", "אנא הזן מספר טלפון נייד עבור איש קשר אחד לפחות"};
        // Each submit fails on the first empty field in order: first name, last name, own phone,
        // then contact 1; filling that field moves the toast on to the next check.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.submit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(fields[i])).setText("x");
        }
    }

    @Test
    public void missingLocationPermissionIsAskedAndRetried() throws Exception {
        Trouble2Activity trouble = Robolectric.buildActivity(Trouble2Activity.class).setup().get();
        // With no location permission the screen asks for it with request code 255.
        assertEquals(255, shadowOf(trouble).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A granted result for that code must start the location lookup again, seen as the address
        // text arriving.
        trouble.onRequestPermissionsResult(255, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Await.until(() -> "הרצל 5, תל אביב".equals(Trouble2Activity.locationText));
    }

    @Test
    public void noProviderShowsTheLocationSettingsDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS off no provider is enabled, so a dialog shows instead of a lookup.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Trouble2Activity trouble = Robolectric.buildActivity(Trouble2Activity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("לא ניתן לאתר את מיקומך", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work posted by the button click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(trouble).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Location settings are opened for a result with request code 99.
        assertEquals(99, settings.requestCode);
    }

    @Test
    public void pauseStopsLocationUpdatesAndAFailedGeocoderGivesAnUnknownPlace() throws Exception {
        // Preset to the good address so the wait sees it change to the unknown-place text that a
        // failing geocoder gives.
        Trouble2Activity.locationText = "הרצל 5, תל אביב";
        TestShadows.Geocoding.failure = new IOException("Service not Available");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<Trouble2Activity> screen = Robolectric.buildActivity(Trouble2Activity.class).setup();
        Await.until(() -> "לא ידוע".equals(Trouble2Activity.locationText));
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // One GPS update request while resumed, none after pause and one again after resume.
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        screen.pause();
        assertEquals(0, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        screen.resume();
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void smsPermissionIsAskedThenSendsOrToastsWhenRefused() throws Exception {
        Trouble2Activity trouble = located();
        trouble.findViewById(R.id.alert).performClick();
        // Polls for request code 254, since the request for SEND_SMS may not be made at once on
        // the click.
        Await.until(() -> shadowOf(trouble).getLastRequestedPermission() != null && shadowOf(trouble).getLastRequestedPermission().requestCode == 254);
        assertEquals(0, TestShadows.Sms.sent.size());
        // A denied result sends nothing and shows a toast instead.
        trouble.onRequestPermissionsResult(254, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("לא ניתן לשלוח הודעה על מיקומך", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        trouble.onRequestPermissionsResult(254, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After a granted result all four messages go out.
        Await.until(() -> TestShadows.Sms.sent.size() == 4);
    }

    @Test
    public void noTelephonyToastsAndFailedLinksOrLongTextsStillGoOut() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        Trouble2Activity trouble = located();
        trouble.findViewById(R.id.alert).performClick();
        // With no telephony the click only toasts and sends nothing.
        assertEquals("לא ניתן לשלוח SMS ממכשיר זה, ולכן לחצן המצוקה אינו פעיל", ShadowToast.getTextOfLatestToast());
        // Calling onPostExecute directly with null and with an error object must still text the
        // location to both contacts each time, only without a link text.
        trouble.new ShortenUrlTask().onPostExecute(null);
        trouble.new ShortenUrlTask().onPostExecute("{\"error\": \"bad request\"}");
        String text = ": נועה כהן נמצא במצוקה במקום הרצל 5, תל אביב.";
        assertEquals(List.of("0501111111" + text, "0503333333" + text, "0501111111" + text, "0503333333" + text), TestShadows.Sms.sent);

        TestShadows.Sms.sent.clear();
        String message = "נועה כהן נמצא במצוקה במקום שדרות ירושלים 120, תל אביב - יפו, ליד הכניסה הראשית.";
        // A message too long for one SMS is split: each part after the number prefix is at most 70
        // characters, the single-message length for text outside the GSM alphabet, and the parts
        // joined must give the message back.
        Trouble2Activity.sendSms(trouble, "0501111111", message, "");
        String joined = "";
        for (String part : TestShadows.Sms.sent) {
            assertTrue(part, part.length() <= "0501111111: ".length() + 70);
            joined += part.substring("0501111111: ".length());
        }
        assertEquals(message, joined);
    }
}
