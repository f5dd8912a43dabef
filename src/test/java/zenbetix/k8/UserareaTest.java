/*
 * Robolectric tests of the personal-area login screen, driven by clicks and typed text against the
 * local HTTPS server that StandInServer starts. Each login test submits a phone, waits on the main
 * looper until a panel turns visible, then checks the started intent, toast, dialog or saved
 * preferences. Await polls a condition; the looper lambdas advance simulated time one second per
 * check so that posted work and network replies get handled.
 */
package zenbetix.k8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.onesignal.OneSignal;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.UrlHandler;
import app.browser.UserAreaLoginRunnable;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserareaTest {
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // The "phone" saved here is what the first test expects the phone input to be filled with.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("k8DB", 0);
        prefs.edit().putString("phone", "0521234567").commit();
    }

    static UserareaActivity submitPhone(String phone) throws InterruptedException {
        UserareaActivity area = Robolectric.buildActivity(UserareaActivity.class).setup().get();
        ((EditText) area.findViewById(R.id.input_cellphone)).setText(phone);
        // Clearing toasts first means getTextOfLatestToast can only return a toast raised by this
        // submit.
        ShadowToast.reset();
        area.findViewById(R.id.submit).performClick();
        return area;
    }

    static void waitFor(UserareaActivity area, int id) throws InterruptedException {
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Returns true only once the panel with this id is visible, which the screen shows
            // after the server replies.
            return area.findViewById(id).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void codeLoginOpensThePersonalArea() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "")).setup().get();
        UrlHandler.openUrl(main, "https://www.city-portal.example/moked-profile/?app=1&login=1");
        UserareaActivity area = Robolectric.buildActivity(UserareaActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("0521234567", ((EditText) area.findViewById(R.id.input_cellphone)).getText().toString());
        // No phone is typed, so the submit relies on the number filled in from preferences.
        area.findViewById(R.id.submit).performClick();
        waitFor(area, R.id.container_sms);

        ((EditText) area.findViewById(R.id.otp_view)).setText("4821");
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return area.isFinishing();
        });
        Intent browser = shadowOf(area).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.resident-portal.example/toshav-center/?app=1", browser.getStringExtra("url"));
        // OneSignal.p keeps one generated id in its own preferences, so this call returns the id
        // that the app sent.
        assertEquals("login=1&mobilePhone=0521234567&hash=r7f3c9a1&appToken=" + OneSignal.p(area), browser.getStringExtra("postData"));
        assertEquals("דנה", prefs.getString("userarea_fname", ""));
    }

    @Test
    public void shortPhoneIsRefused() throws Exception {
        submitPhone("0521");
        assertEquals("יש להזין מספר טלפון נייד תקין", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPhoneOffersRegistration() throws Exception {
        UserareaActivity area = submitPhone("0500000000");
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 of the dialog is expected to lead to the registration page, prefilled with the
        // refused phone.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent register = shadowOf(area).getNextStartedActivity();
        assertEquals("https://www.portal.example/toshav-center/register/?mobilePhone=0500000000", register.getStringExtra("url"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        UserareaActivity area = submitPhone("0521234567");
        waitFor(area, R.id.container_sms);
        ((EditText) area.findViewById(R.id.otp_view)).setText("1111");
        // Code 1111 must not finish the activity; the loop ends only when the refusal toast
        // appears.
        Await.until(() -> "קוד שגוי".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(area.isFinishing());
    }

    @Test
    public void loggedInPanelGreetsAndLogsOut() throws Exception {
        prefs.edit().putString("userarea_cellphone", "0521234567").putString("userarea_hash", "r7f3c9a1")
                .putString("userarea_fname", "דנה").putString("userarea_lname", "לוי").commit();
        UserareaActivity area = Robolectric.buildActivity(UserareaActivity.class).setup().get();
        assertEquals(View.VISIBLE, area.findViewById(R.id.container_logged).getVisibility());
        assertEquals("שלום דנה לוי ,\nמה תרצה/י לעשות?", ((TextView) area.findViewById(R.id.user_txt)).getText().toString());

        area.findViewById(R.id.logout_btn).performClick();
        waitFor(area, R.id.container_login);
        // Each key defaults to "x", so the joined string is empty only if all four keys were set
        // to "", not removed.
        assertEquals("", prefs.getString("userarea_hash", "x") + prefs.getString("userarea_cellphone", "x")
                + prefs.getString("userarea_fname", "x") + prefs.getString("userarea_lname", "x"));
    }

    @Test
    public void withoutPushServiceNothingOpens() {
        UserareaActivity area = Robolectric.buildActivity(UserareaActivity.class).setup().get();
        // Clearing the context that initWithContext stores makes the runnable run without the push
        // service, and no activity is expected to open.
        OneSignal.b = null;
        new UserAreaLoginRunnable(area).run();
        assertNull(shadowOf(area).getNextStartedActivity());
        assertFalse(area.isFinishing());
    }
}
