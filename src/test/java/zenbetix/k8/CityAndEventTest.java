/*
 * Runs the app's network-backed screens against StandInServer: the JSON client's GET and POST and
 * its empty result on failure, the city picker opened from a link with its search filter and the
 * city it saves for MainActivity's start URL, and event links that open the calendar edit screen
 * with the event's fields or end in a failure toast.
 */
package zenbetix.k8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import helpers.JsonHttpClient;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.browser.UrlHandler;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CityAndEventTest {

    /**
     * Started before every test, since each one makes requests whose answers it checks.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Arguments alternate key then value; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    @Test
    public void jsonClientSendsParamsAndGivesEmptyObjectOnFailure() throws Exception {
        JsonHttpClient client = new JsonHttpClient();
        // The same params go once as a query string and once as a form body; one call returns the
        // user, the other a status.
        JSONObject get = client.request("https://api.service.example/api/profile.php", "GET", params("cellphone", "0521234567", "secret", "4821"));
        assertEquals("דנה", get.getJSONObject("user").getString("first_name"));
        JSONObject post = client.request("https://api.service.example/api/profile.php", "POST", params("cellphone", "0521234567", "secret", "4821"));
        assertEquals(1, post.getInt("status"));
        // An unknown path and an unknown host both end as an empty object of length zero, not as
        // an exception.
        assertEquals(0, client.request("https://api.service.example/api/nothing.php", "GET", params()).length());
        assertEquals(0, client.request("https://unknown.example/api/profile.php", "GET", params()).length());
    }

    static CityActivity openCityPicker() throws InterruptedException {
        // An empty link extra lets MainActivity start without opening a deep link.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "")).setup().get();
        UrlHandler.openUrl(main, "https://www.cityapp.example/city-app/?app=1");
        // The city link is not loaded in MainActivity; it starts CityActivity, whose list is
        // filled by a background task, so the helper waits until listView is set.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), intent.getComponent().getClassName());
        CityActivity city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
        Await.until(() -> city.listView != null);
        return city;
    }

    static String row(ListView list, int position) {
        // Builds the row view through the adapter, as the list would, and reads its city text.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.city)).getText().toString();
    }

    @Test
    public void cityPickerListsFiltersAndSavesTheCity() throws Exception {
        CityActivity city = openCityPicker();
        assertEquals(3, city.listView.getAdapter().getCount());
        assertEquals("תל אביב & יפו", row(city.listView, 1));

        SearchView search = city.findViewById(R.id.search);
        // The filter matches part of a name: one match here, none for the next query, and an empty
        // query brings back all three rows.
        search.setQuery("אביב", false);
        assertEquals(1, city.listView.getAdapter().getCount());
        search.setQuery("נתניה", false);
        assertEquals(0, city.listView.getAdapter().getCount());
        search.setQuery("", false);
        assertEquals(3, city.listView.getAdapter().getCount());

        search.setQuery("אביב", false);
        // Position 0 of the filtered list is the only match, not the first city of the full list.
        city.listView.performItemClick(null, 0, 0);
        assertTrue(city.isFinishing());
        // The row shows a plain ampersand while the saved value keeps the escaped form.
        assertEquals("תל אביב &amp; יפו", UrlHandler.getAppPreferences(city).getString("city", ""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "")).setup().get();
        // A new MainActivity reads the saved choice; its start URL carries the app version, the
        // city's id and an alertId of null.
        assertEquals("https://www.cityapp.example/app/?app_version=1.2&cityId=7&alertId=null", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void cityPickerShowsNoListWithoutItems() throws Exception {
        CityActivity city = openCityPicker();
        // Clears the adapter and points the task at a path that gives no list.
        city.listView.setAdapter(null);
        city.baseUrl = "https://www.cityapp.example/missing/";
        CityActivity.LoadCitiesTask task = city.new LoadCitiesTask();
        task.execute("");
        // get waits only for doInBackground; idling the main looper then runs onPostExecute, after
        // which the adapter must still be null.
        task.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(city.listView.getAdapter());
    }

    static Intent calendarIntentFor(android.app.Activity activity, String link) throws InterruptedException {
        UrlHandler.openUrl(activity, link);
        // The event lookup ends with a toast on both success and failure, so waiting for any toast
        // means it is done; getNextStartedActivity then gives null when nothing was started.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eventLinkStartsTheCalendar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "")).setup().get();
        Intent edit = calendarIntentFor(main, "https://www.city-portal.example/app/get.events.php?id=5");
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("vnd.android.cursor.item/event", edit.getType());
        // The expected begin time is parsed in the default time zone and compared as epoch millis.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-03-14 19:30").getTime(), edit.getLongExtra("beginTime", 0));
        assertEquals("ערב שירה & ריקוד", edit.getStringExtra("title"));
        assertEquals("היכל התרבות", edit.getStringExtra("eventLocation"));
        assertEquals("האירוע נשמר ללוח השנה שלך", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventWithoutTimeStartsAtNoonAndUnknownEventFails() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "https://www.city-portal.example/events/")).setup().get();
        // Here the link arrives through the web view client's shouldOverrideUrlLoading, as a link
        // tapped inside a page would.
        shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "https://www.city-portal.example/app/get.events.php?id=6");
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        Intent edit = shadowOf(browser).getNextStartedActivity();
        // An event with no time is expected to begin at 12:00 on its date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-04-02 12:00").getTime(), edit.getLongExtra("beginTime", 0));

        // Resets the toasts so the wait below sees only this second lookup's toast instead of
        // returning at once on the old one.
        ShadowToast.reset();
        // An unknown event id starts no activity, so null is expected, and the failure toast shows
        // instead.
        assertNull(calendarIntentFor(browser, "https://www.city-portal.example/app/get.events.php?id=99"));
        assertEquals("לא ניתן לשמור את האירוע ללוח השנה שלך", ShadowToast.getTextOfLatestToast());
    }
}
