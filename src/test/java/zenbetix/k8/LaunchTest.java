/*
 * Robolectric tests of app start-up: SplashActivity forwarding a deep link to MainActivity,
 * MainActivity building its home URL from stored preferences and intent extras and opening a
 * passed link in BrowserActivity, the two-press back exit, and the top-bar layout of the report
 * screens at a fixed screen size. Each test builds its activities through Robolectric and reads
 * started intents, loaded URLs and view state back through shadows.
 */
package zenbetix.k8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import app.browser.UrlHandler;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Launches SplashActivity with an ACTION_VIEW intent and returns the "link" extra it hands on;
     * it also asserts that the splash starts MainActivity and finishes itself, so every case that
     * calls it checks those two things as well.
     */
    static String linkFor(String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null argument leaves the intent without data, modelling a plain launcher start.
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next.getStringExtra("link");
    }

    @Test
    public void splashPassesDeepLinksToMain() {
        // Expected mapping: no data gives an empty link; a url parameter on the portal host is
        // unwrapped only when it points at that same host; the bare portal root gives empty; any
        // other portal path is passed through with "/?app=1" appended.
        assertEquals("", linkFor(null));
        assertEquals("https://www.portal.example/news", linkFor("https://www.portal.example/?url=https://www.portal.example/news"));
        assertEquals("", linkFor("https://www.portal.example/?url=https://elsewhere.example/news"));
        assertEquals("", linkFor("https://www.portal.example/"));
        assertEquals("https://www.portal.example/news/?app=1", linkFor("https://www.portal.example/news"));
    }

    @Test
    public void homePageLoadsCityAndOpensLink() {
        // Stores cityId 7 before launch; the expected home URL carries it as cityId=7 next to the
        // alertId extra "3", so both the preference and the extra feed the query string.
        UrlHandler.getAppPreferences(Robolectric.buildActivity(MainActivity.class).get()).edit().putInt("cityId", 7).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("alertId", "3").putExtra("link", "https://www.portal.example/news/?app=1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://www.cityapp.example/app/?app_version=1.2&cityId=7&alertId=3", shadowOf(main.webView).getLastLoadedUrl());
        // A non-empty link extra makes MainActivity start BrowserActivity at once, passing the
        // link unchanged as the "url" extra.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.portal.example/news/?app=1", opened.getStringExtra("url"));

        WebView webView = main.webView;
        // Calling the client's onPageFinished directly simulates a finished load, after which the
        // splash view must be gone.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.cityapp.example/app/");
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
    }

    @Test
    public void secondBackPressEndsTheApp() {
        // An empty link extra keeps MainActivity from opening a browser, so back presses reach
        // MainActivity itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "")).setup().get();
        main.onBackPressed();
        // The first press alone must not kill the process; only the second one does.
        assertEquals(false, ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Gives a view's rectangle in window coordinates, so views under different parents can be
     * compared for overlap.
     */
    static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * 360dp at xhdpi (2x) is a 720-pixel window width, which the test asserts before any layout
     * check.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void topBarShowsTheTitleBesideItsButtons() {
        for (Class<? extends Activity> screen : Arrays.asList(MokedUserActivity.class, MokedActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Idling the main looper runs pending layout passes so widths and positions are final.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(720, activity.getWindow().getDecorView().getWidth());
            TextView title = activity.findViewById(R.id.title);
            // The title must fit its full text and must not overlap either the back button or
            // btn2.
            assertTrue(title.getWidth() >= title.getPaint().measureText("דיווח למוקד"));
            assertFalse(Rect.intersects(bounds(title), bounds(activity.findViewById(R.id.back))));
            assertFalse(Rect.intersects(bounds(title), bounds(activity.findViewById(R.id.btn2))));
        }
    }
}
