/*
 * Robolectric tests of the report flow: the menu shown for the report link, the personal-details
 * form, the report screen with its street picker, and submission to the server started by
 * StandInServer. Details typed once are kept in the preferences returned by
 * UrlHandler.getAppPreferences, so later screens pre-fill from them and the report link picks its
 * target by whether they are present. Each test starts from a MainActivity with an empty link, and
 * the server is started before each test so submissions have somewhere to go.
 */
package zenbetix.k8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.UrlHandler;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MokedTest {
    /**
     * Recreated per test; it is the context UrlHandler.openUrl starts activities from, so started
     * intents are read from its shadow.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "")).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opening the report-app URL shows a list dialog; clicking an item by index and reading the
     * next started intent gives what that entry launches (0 the details form, 1 the personal area,
     * 2 the dialer, per the tests below).
     */
    Intent menuChoice(int item) {
        UrlHandler.openUrl(main, "https://www.cityapp.example/report-app/?app=1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void reportFlowFilesTheReport() throws Exception {
        // With no details stored yet, the first menu entry leads to the details form.
        Intent details = menuChoice(0);
        assertEquals(MokedUserActivity.class.getName(), details.getComponent().getClassName());
        MokedUserActivity user = Robolectric.buildActivity(MokedUserActivity.class, details).setup().get();
        type(user, R.id.etFName, "נועה");
        type(user, R.id.etLName, "כהן");
        type(user, R.id.etPhone, "0541112233");
        type(user, R.id.etHome, "4");
        type(user, R.id.etStreet, "הרצל");
        type(user, R.id.etEmail, "noa@example.com");
        // A valid submit finishes the form; the values must be saved, since the next screen
        // pre-fills from them.
        user.findViewById(R.id.submit).performClick();
        assertTrue(user.isFinishing());

        // With details now stored, "report-frm-app" opens the report screen directly, and its btn2
        // leads back to the details form.
        UrlHandler.openUrl(main, "report-frm-app");
        MokedActivity first = Robolectric.buildActivity(MokedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        first.findViewById(R.id.btn2).performClick();
        assertTrue(first.isFinishing());
        MokedUserActivity again = Robolectric.buildActivity(MokedUserActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        // The form shows the saved values; home is then changed from 4 to 6, and the final report
        // must carry 6.
        assertEquals("נועה|4|הרצל", text(again, R.id.etFName) + "|" + text(again, R.id.etHome) + "|" + text(again, R.id.etStreet));
        type(again, R.id.etHome, "6");
        again.findViewById(R.id.submit).performClick();

        // The controller is kept so the screen can be paused and resumed after the street is
        // picked; the resume is what shows the stored choice.
        ActivityController<MokedActivity> controller = Robolectric.buildActivity(MokedActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        MokedActivity moked = controller.get();
        moked.findViewById(R.id.mokedStreet).performClick();
        StreetActivity streets = Robolectric.buildActivity(StreetActivity.class, shadowOf(moked).getNextStartedActivity()).setup().get();
        // The street list fills asynchronously, so the test waits for listView before filtering
        // it.
        Await.until(() -> streets.listView != null);
        ((SearchView) streets.findViewById(R.id.search)).setQuery("ויצ", false);
        // Clicking position 0 of the filtered list picks the first match and finishes the picker.
        streets.listView.performItemClick(null, 0, 0);
        assertTrue(streets.isFinishing());
        controller.pause().resume();
        assertEquals("ויצמן", text(moked, R.id.mokedStreet));

        type(moked, R.id.etDescription, "בור במדרכה");
        // Counting reports first lets the new one be fetched by index even when earlier tests left
        // reports on the server.
        int before = StandInServer.reports().size();
        moked.findViewById(R.id.submit).performClick();
        // The progress dialog shows its sending message while the request runs; the screen
        // finishes only after the reply, hence the wait.
        assertEquals("שולח דיווח...", moked.progress.messageView.getText().toString());
        Await.until(moked::isFinishing);
        assertEquals("הדיווח נשלח בהצלחה!", ShadowToast.getTextOfLatestToast());
        Map<String, String> report = StandInServer.reports().get(before);
        // The server must receive the details fields, the picked street as mokedStreet2 with id 32
        // as mokedStreet2Id, and the description, in the order joined here.
        assertEquals("נועה|כהן|0541112233|6|הרצל|noa@example.com|ויצמן|32|בור במדרכה",
                String.join("|", report.get("fname"), report.get("lname"), report.get("phone"), report.get("home"),
                        report.get("street"), report.get("email"), report.get("mokedStreet2"), report.get("mokedStreet2Id"), report.get("description")));
    }

    @Test
    public void menuOpensPersonalAreaAndDialsTheMoked() {
        assertEquals(UserareaActivity.class.getName(), menuChoice(1).getComponent().getClassName());
        Intent dial = menuChoice(2);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://035550100", dial.getDataString());
    }

    @Test
    public void reportLinkOpensTheReportScreenOnceDetailsAreStored() {
        SharedPreferences prefs = UrlHandler.getAppPreferences(main);
        // First and last name alone are not enough: the link still opens the details form, and
        // only adding the phone switches it to the report screen.
        prefs.edit().putString("fname", "נועה").putString("lname", "כהן").commit();
        UrlHandler.openUrl(main, "report-frm-app");
        assertEquals(MokedUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        prefs.edit().putString("phone", "0541112233").commit();
        UrlHandler.openUrl(main, "report-frm-app");
        assertEquals(MokedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsFormChecksNamesAndPhoneInOrder() {
        MokedUserActivity user = Robolectric.buildActivity(MokedUserActivity.class).setup().get();
        // Each row holds first name, last name, phone and the expected toast; fields are checked
        // in that order and the form stays open after each failed submit.
        String[][] steps = {{"", "", "", "אנא הזן שם פרטי"}, {"נועה", "", "", "אנא הזן שם משפחה"}, {"נועה", "כהן", "", "אנא הזן טלפון נייד"}};
        for (String[] step : steps) {
            type(user, R.id.etFName, step[0]);
            type(user, R.id.etLName, step[1]);
            type(user, R.id.etPhone, step[2]);
            user.findViewById(R.id.submit).performClick();
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
            assertFalse(user.isFinishing());
        }
    }

    @Test
    public void reportScreenChecksStreetAndDescriptionAndShowsFailure() throws Exception {
        // Launched with no intent and, as the first toast shows, no street stored.
        MokedActivity moked = Robolectric.buildActivity(MokedActivity.class).setup().get();
        moked.findViewById(R.id.submit).performClick();
        assertEquals("אנא בחר רחוב", ShadowToast.getTextOfLatestToast());
        // Writing a street straight into preferences passes the street check without the picker,
        // so the next missing field reported is the description.
        UrlHandler.getAppPreferences(moked).edit().putString("mokedStreet2", "רחוב אחר").putInt("mokedStreet2Id", 999).commit();
        moked.findViewById(R.id.submit).performClick();
        assertEquals("אנא תאר את המפגע", ShadowToast.getTextOfLatestToast());

        type(moked, R.id.etDescription, "בור במדרכה");
        moked.findViewById(R.id.submit).performClick();
        // With street id 999 the submit is expected to end in the failure toast, which arrives
        // asynchronously; the screen then stays open so the user can retry.
        Await.until(() -> "שליחת הדיווח נכשלה, אנא נסה שנית".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(moked.isFinishing());
    }

    @Test
    public void streetSearchBeforeTheListLoadsIsIgnored() {
        // Only created, not resumed; clearing the static street list and then typing a query
        // checks that filtering with no list returns without throwing, as the test has no other
        // assertion.
        StreetActivity streets = Robolectric.buildActivity(StreetActivity.class).create().get();
        StreetActivity.streets = null;
        ((SearchView) streets.findViewById(R.id.search)).setQuery("הרצל", false);
    }
}
