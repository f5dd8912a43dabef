/*
 * The home screen. It loads the site's app page with the saved city id and the intent's "alertId"
 * extra, and opens the "link" extra through UrlHandler when one is given. The back key steps
 * through page history first. At the root page it needs two presses within 2000 ms to exit through
 * ExitHelper.
 */
package zenbetix.k8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import base.BaseActivity;

import app.browser.UrlHandler;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class MainActivity extends BaseActivity {

    public WebView webView;
    public Activity activity;
    public static String baseUrl;

    /**
     * True only during the 2000 ms after a back press on a page with no history left.
     */
    public boolean exitPending = false;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * For example, the first press at the root page shows a toast and sets exitPending. A second
     * press within 2000 ms calls ExitHelper.exitApp. A press after the delayed reset starts the
     * cycle over.
     */
    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            if (exitPending) {
                ExitHelper.exitApp();
                return;
            }

            this.exitPending = true;

            Toast.makeText(this, "לחץ פעם נוספת על חזור ליציאה", Toast.LENGTH_SHORT).show();

            // new Handler() binds to the looper of the calling thread, which here is the UI
            // thread, so the reset runs on the same thread that reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        baseUrl = "https://www.cityapp.example/";

        this.activity = this;

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        ));
        ViewPump.init(builder.build());

        SharedPreferences prefs = UrlHandler.getAppPreferences(activity);

        Intent i = activity.getIntent();

        this.webView = (WebView) this.findViewById(R.id.webView);

        UrlHandler.setupWebView(this.webView, activity, false, true);
        // Other actions return false, so taps and other gestures still reach the WebView.
        this.webView.setOnTouchListener(new View.OnTouchListener() {

            // Consume move events so the page does not scroll
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }

        });
        // cityId falls back to 0 when no city has been saved. A missing "alertId" extra is
        // concatenated as the text "null", giving for example
        // ".../app/?app_version=1.2&cityId=0&alertId=null".
        this.webView.loadUrl(this.baseUrl + "app/?app_version=1.2&cityId=" + prefs.getInt("cityId", 0) + "&alertId=" + i.getStringExtra("alertId"));
        String link = i.getStringExtra("link");
        // A non-empty "link" extra is opened through UrlHandler after the main page has started
        // loading.
        if (link != null && !link.equals("")) {
            UrlHandler.openUrl(activity, link);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
