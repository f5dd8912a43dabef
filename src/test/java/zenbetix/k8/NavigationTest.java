/*
 * Robolectric tests of UrlHandler.openUrl routing and of the browser screens it leads to. openUrl
 * is called with MainActivity as context and the next started intent is read from its shadow, so
 * each case checks which activity or system action a URL produces and which data or extras it
 * carries. Further tests drive BrowserActivity, WebbrowserActivity and EmptyActivity through their
 * WebView clients, the file chooser with its permission steps and result handling through
 * UrlHandler's static fields, and the settings form that writes the stored details.
 */
package zenbetix.k8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.browser.UrlHandler;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    Application app;
    MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // An empty link makes MainActivity start nothing itself, leaving the intent queue to each
        // test's own calls.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "")).setup().get();
    }

    /**
     * Returns null when the URL starts no activity, which the app-push case relies on.
     */
    Intent open(String url) {
        UrlHandler.openUrl(main, url);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Summarises an intent as "target data": the class name with the app package prefix stripped,
     * or the action for implicit intents, then the data URI if set, else the "url" extra, which
     * prints "null" when neither exists, as for settings.
     */
    String route(String url) {
        Intent intent = open(url);
        String what = intent.getComponent() != null ? intent.getComponent().getClassName().replace("zenbetix.k8.", "") : intent.getAction();
        return what + " " + (intent.getData() != null ? intent.getDataString() : intent.getStringExtra("url"));
    }

    @Test
    public void linksAreRouted() {
        // External schemes become DIAL, VIEW or SENDTO with any "&app=1" marker dropped; blank=1
        // opens the URL itself outside the app, while a blank=url parameter or a "blank:" prefix
        // opens the wrapped URL; PDFs go to BrowserActivity through a viewer URL with the original
        // URL-encoded; query flags pick WebbrowserActivity or EmptyActivity; settings-app opens
        // SettingsActivity with no url extra; other web URLs and unmatched schemes such as sms:
        // reach BrowserActivity unchanged.
        String[][] routes = {
                {"tel:035550100", "android.intent.action.DIAL tel:035550100"},
                {"whatsapp://send?text=hi&app=1", "android.intent.action.VIEW whatsapp://send?text=hi"},
                {"mailto:moked@city.example?subject=hi&app=1", "android.intent.action.SENDTO mailto:moked@city.example?subject=hi"},
                {"geo:32.1,34.8", "android.intent.action.VIEW geo:32.1,34.8"},
                {"waze:ll=32.1,34.8", "android.intent.action.VIEW waze:ll=32.1,34.8"},
                {"waze://?ll=32.1,34.8", "android.intent.action.VIEW waze://?ll=32.1,34.8"},
                {"https://out.example/a?blank=1", "android.intent.action.VIEW https://out.example/a?blank=1"},
                {"https://www.portal.example/go?blank=https://out.example/b", "android.intent.action.VIEW https://out.example/b"},
                {"blank:https://out.example/c", "android.intent.action.VIEW https://out.example/c"},
                {"https://www.portal.example/a.pdf", "BrowserActivity https://drive.google.com/viewerng/viewer?embedded=true&url=https%3A%2F%2Fwww.portal.example%2Fa.pdf"},
                {"https://www.portal.example/?webbrowser=1", "WebbrowserActivity https://www.portal.example/?webbrowser=1"},
                {"https://www.portal.example/?empty_browser=1", "EmptyActivity https://www.portal.example/?empty_browser=1"},
                {"https://www.portal.example/settings-app", "SettingsActivity null"},
                {"https://www.portal.example/news", "BrowserActivity https://www.portal.example/news"},
                {"sms:0501111111", "BrowserActivity sms:0501111111"},
        };
        for (String[] route : routes) {
            // The source URL is the assertion message, so a failure names its case.
            assertEquals(route[0], route[1], route(route[0]));
        }
        // getBooleanExtra defaults to true here, so this passes only when refreshEnabled=0
        // produces a "refresh" extra set to false.
        assertFalse(open("https://www.portal.example/?empty_browser=0&refreshEnabled=0").getBooleanExtra("refresh", true));
        // An app-push URL starts no activity at all.
        assertNull(open("https://www.portal.example/app-push?key=news&val=1"));
        // closeactivity=1 finishes the calling activity instead of opening anything.
        UrlHandler.openUrl(main, "https://www.portal.example/closeactivity=1");
        assertTrue(main.isFinishing());
    }

    @Test
    public void linksHandOverTheirValues() {
        // The copy flag puts copy_txt on the clipboard and confirms with a toast.
        open("https://www.portal.example/?copytoclipboard=1&copy_txt=שלום");
        assertEquals("שלום", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("הועתק ללוח", ShadowToast.getTextOfLatestToast());

        // smssent starts an intent typed with the SMS MIME type, carrying the number in the
        // "address" extra.
        Intent sms = open("https://www.portal.example/?smssent=1&sms_to=0501111111");
        assertEquals("vnd.android-dir/mms-sms 0501111111", sms.getType() + " " + sms.getStringExtra("address"));

        // addcontact builds ACTION_INSERT with name, phone and email in the ContactsContract
        // insert extras.
        Intent contact = open("https://www.portal.example/?addcontact=1&name_txt=דנה&mobile_txt=0521234567&email_txt=d@city.example");
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("דנה 0521234567 d@city.example", contact.getStringExtra(ContactsContract.Intents.Insert.NAME) + " "
                + contact.getStringExtra(ContactsContract.Intents.Insert.PHONE) + " " + contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // Share links are started for a result; the expected u parameter is the shared URL cut
        // back to ".../news/?", so the app=1 marker is removed while the host is kept.
        UrlHandler.openUrl(main, "https://www.facebook.com/sharer/sharer.php?u=https://www.portal.example/news/?app=1");
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("https://www.portal.example/news/?", Uri.parse(share.intent.getDataString()).getQueryParameter("u"));
        assertEquals("www.facebook.com", share.intent.getData().getHost());
    }

    @Test
    public void missingAppsToastOrOpenTheStore() {
        // checkActivities(true) makes starts fail when no activity matches, simulating an app that
        // is not installed; the messaging link then only toasts.
        shadowOf(app).checkActivities(true);
        UrlHandler.openUrl(main, "whatsapp://send?text=hi");
        assertEquals("WhatsApp לא מותקנת אפליקציית על המכשיר", ShadowToast.getTextOfLatestToast());
        // Registering an activity for the market scheme makes a store available, so the navigation
        // link now opens the store details page for that app instead of a toast.
        ComponentName store = new ComponentName("store.example", "store.example.Store");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        assertEquals("market://details?id=com.waze", open("waze://?ll=32.1,34.8").getDataString());
    }

    /**
     * Builds BrowserActivity for a fixed portal URL; a non-null postData makes it load by POST
     * rather than GET.
     */
    static BrowserActivity browser(String postData) {
        Intent intent = new Intent().putExtra("url", "https://www.resident-portal.example/").putExtra("postData", postData);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void browserLoadsByGetOrPostAndFollowsTheTitle() {
        BrowserActivity get = browser(null);
        assertEquals("https://www.resident-portal.example/", shadowOf(get.webView).getLastLoadedUrl());
        // TestShadows.Web records the URL and body of a POST load, which the plain WebView shadow
        // does not expose.
        TestShadows.Web posted = Shadow.extract(browser("login=1").webView);
        assertEquals("https://www.resident-portal.example/ login=1", posted.postedUrl + " " + posted.postedData);

        // setTitle is expected to copy the title into the toolbar's title view.
        get.setTitle("אזור אישי");
        assertEquals("אזור אישי", ((TextView) get.toolbar.findViewById(R.id.title)).getText().toString());
        // While the WebView can go back, back navigates it once and the activity stays open.
        shadowOf(get.webView).setCanGoBack(true);
        get.onBackPressed();
        assertEquals(1, shadowOf(get.webView).getGoBackInvocations());
        assertFalse(get.isFinishing());
        // An empty title finishes the activity.
        get.setTitle("");
        assertTrue(get.isFinishing());
    }

    @Test
    public void fileChooserAsksPermissionsThenDeliversTheResult() {
        BrowserActivity browser = browser(null);
        WebView webView = browser.webView;
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        // Each call returns false while a permission is missing and requests it, camera first with
        // code 224, then storage with 223; only with both granted does it return true and start
        // the chooser for a result with request code 1.
        assertFalse(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
        assertEquals(224, shadowOf(browser).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
        assertEquals(223, shadowOf(browser).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
        assertEquals(1, shadowOf(browser).getNextStartedActivityForResult().requestCode);

        // A result with a data URI is delivered to the callback as a one-element array and the
        // static callback is cleared.
        browser.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", received.get(0)[0].toString());
        assertNull(UrlHandler.filePathCallback);
        // The fields are set by hand because the first result cleared them; with no data intent
        // the stored photoPath is delivered instead.
        UrlHandler.filePathCallback = callback;
        UrlHandler.photoPath = "file:/pictures/img.jpg";
        browser.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("file:/pictures/img.jpg", received.get(1)[0].toString());
        UrlHandler.filePathCallback = callback;
        // A cancelled result hands null to the callback and clears it.
        browser.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(received.get(2));
        assertNull(UrlHandler.filePathCallback);
    }

    @Test
    public void webbrowserShowsLoaderAndRefreshes() {
        Intent intent = new Intent().putExtra("url", "https://www.portal.example/?webbrowser=1");
        WebbrowserActivity browser = Robolectric.buildActivity(WebbrowserActivity.class, intent).setup().get();
        WebView webView = browser.webView;
        assertEquals("https://www.portal.example/?webbrowser=1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Hiding the loader first shows that onPageStarted itself makes it visible on a normal
        // load.
        browser.loader.container.setVisibility(View.INVISIBLE);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://www.portal.example/", null);
        assertEquals(View.VISIBLE, browser.loader.container.getVisibility());
        // A received page title is shown in the toolbar's title view.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "חדשות");
        assertEquals("חדשות", ((TextView) browser.toolbarView.findViewById(R.id.title)).getText().toString());

        browser.loader.container.setVisibility(View.INVISIBLE);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = browser.findViewById(R.id.swipeContainer);
        // During a swipe refresh the listener reloads the WebView, onPageStarted leaves the loader
        // hidden, and onPageFinished clears both the swipe spinner and isLoading.
        swipe.setRefreshing(true);
        new app.browser.WebbrowserRefreshListener(browser).onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://www.portal.example/", null);
        assertEquals(View.INVISIBLE, browser.loader.container.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.portal.example/");
        assertFalse(swipe.isRefreshing() || browser.isLoading);

        shadowOf(webView).setCanGoBack(true);
        // Back calls goBack once while history exists; forward adds no back call; close finishes
        // the activity.
        browser.toolbarView.findViewById(R.id.back).performClick();
        browser.toolbarView.findViewById(R.id.forward).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        browser.toolbarView.findViewById(R.id.close).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void emptyBrowserGoesBackThenCloses() {
        Intent intent = new Intent().putExtra("url", "https://www.portal.example/?empty_browser=1");
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();
        assertEquals("https://www.portal.example/?empty_browser=1", shadowOf(empty.webView).getLastLoadedUrl());
        shadowOf(empty.webView).setCanGoBack(true);
        // Back moves the WebView back while it can, and finishes the activity once it cannot.
        empty.onBackPressed();
        assertFalse(empty.isFinishing());
        shadowOf(empty.webView).setCanGoBack(false);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void settingsChecksAndSavesTheDetails() {
        // A stored first name must pre-fill the form.
        UrlHandler.getAppPreferences(main).edit().putString("fname", "נועה").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("נועה", ((EditText) settings.findViewById(R.id.etFName)).getText().toString());
        // Each row holds first name, last name and expected toast with the phone still empty;
        // checks run first name, last name, then phone.
        String[][] steps = {{"", "כהן", "אנא הזן שם פרטי"}, {"נועה", "", "אנא הזן שם משפחה"}, {"נועה", "כהן", "אנא הזן טלפון"}};
        for (String[] step : steps) {
            ((EditText) settings.findViewById(R.id.etFName)).setText(step[0]);
            ((EditText) settings.findViewById(R.id.etLName)).setText(step[1]);
            settings.findViewById(R.id.submit).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) settings.findViewById(R.id.etPhone)).setText("0541112233");
        ((EditText) settings.findViewById(R.id.etEmail)).setText("noa@city.example");
        // With every field valid the form toasts success, finishes, and writes the values to the
        // app preferences.
        settings.findViewById(R.id.submit).performClick();
        assertEquals("הפרטים עודכנו בהצלחה!", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertEquals("כהן 0541112233 noa@city.example", UrlHandler.getAppPreferences(main).getString("lname", "") + " "
                + UrlHandler.getAppPreferences(main).getString("phone", "") + " " + UrlHandler.getAppPreferences(main).getString("email", ""));
    }
}
