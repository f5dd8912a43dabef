package zenbetix.k8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.browser.UrlHandler;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static String linkFor(String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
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
        assertEquals("", linkFor(null));
        assertEquals("https://www.portal.example/news", linkFor("https://www.portal.example/?url=https://www.portal.example/news"));
        assertEquals("", linkFor("https://www.portal.example/?url=https://elsewhere.example/news"));
        assertEquals("", linkFor("https://www.portal.example/"));
        assertEquals("https://www.portal.example/news/?app=1", linkFor("https://www.portal.example/news"));
    }

    @Test
    public void homePageLoadsCityAndOpensLink() {
        UrlHandler.getAppPreferences(Robolectric.buildActivity(MainActivity.class).get()).edit().putInt("cityId", 7).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("alertId", "3").putExtra("link", "https://www.portal.example/news/?app=1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://www.cityapp.example/app/?app_version=1.2&cityId=7&alertId=3", shadowOf(main.webView).getLastLoadedUrl());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.portal.example/news/?app=1", opened.getStringExtra("url"));

        WebView webView = main.webView;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.cityapp.example/app/");
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
    }

    @Test
    public void secondBackPressEndsTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "")).setup().get();
        main.onBackPressed();
        assertEquals(false, ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
