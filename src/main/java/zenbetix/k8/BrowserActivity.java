/*
 * Shows one web page in a WebView under a toolbar. The page address comes from the intent's "url"
 * extra, and it is posted with the "postData" extra when that extra is present. The toolbar's back
 * button, its title and the system back key all go back through the page history, and the activity
 * finishes once no history is left. UrlHandler does the WebView setup and holds the pending file
 * callback and photo path in static fields, which onActivityResult reads and then clears. Setting
 * an empty title closes the screen.
 */
package zenbetix.k8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.browser.UrlHandler;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class BrowserActivity extends BaseActivity {

    public WebView webView;
    public Activity activity;
    public Toolbar toolbar;

    /**
     * Wrapping the base context with ViewPump lets its interceptors, here the Calligraphy font
     * interceptor, act on views this activity inflates.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Handles a picker result with request code 1 and hands it to UrlHandler.filePathCallback as a
     * one-element Uri array. The array holds the returned intent's data string, or
     * UrlHandler.photoPath when no intent came back.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent intent) {
        Log.d("temp","temp");
        super.onActivityResult(requestCode, resultCode, intent);
        Uri[] results = null;
        // On cancel, on another request code, or when no file came back, results stays null. The
        // callback then receives null, which ends the page's upload request.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // With no pending callback there is nothing to answer, so the method returns before
            // the clearing step below.
            if (null == UrlHandler.filePathCallback) {
                return;
            }
            // A null intent means no data Uri came back, so the path saved earlier in
            // UrlHandler.photoPath is used instead.
            if (intent == null) {
                if (UrlHandler.photoPath != null) {
                    results = new Uri[]{Uri.parse(UrlHandler.photoPath)};
                }
            } else {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        if (UrlHandler.filePathCallback != null) {
            UrlHandler.filePathCallback.onReceiveValue(results);
        }
        // Cleared after every delivery, so a later result can never reach a request that was
        // already answered.
        UrlHandler.filePathCallback = null;
    }

    @Override
    public void onBackPressed() {
        this.goBackOrFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        this.activity = this;

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        ));
        ViewPump.init(builder.build());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        // The top bar is inflated without a parent and then added to the toolbar, so its views are
        // looked up through the toolbar.
        View topBar = layoutInflater.inflate(R.layout.top_bar1, null);
        toolbar.addView(topBar);
        final TextView title = (TextView) toolbar.findViewById(R.id.title);

        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        // Placeholder text, shown until setTitle is called with the page's title.
        title.setText("טוען...");

        webView = (WebView) findViewById(R.id.webView);
        // The "refresh" extra defaults to true and is passed to setupWebView as its
        // refreshEnabled argument.
        Boolean refreshEnabled = intent.getBooleanExtra("refresh", true);
        String postData = intent.getStringExtra("postData");

        // Configured before either load call below, so the first request already runs with this
        // setup.
        UrlHandler.setupWebView(webView, activity, true, refreshEnabled);

        // A non-empty postData is sent as a POST body using the platform's default charset bytes,
        // for example "a=1&b=2". A null or empty value falls back to a plain GET load.
        if (postData != null && !postData.equals("")) {
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }

    }

    /**
     * Mirrors every title into the toolbar text. An empty title finishes the activity, and the
     * toolbar text is still set afterwards.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (title.equals("")) {
            finish();
        }
        ((TextView) toolbar.findViewById(R.id.title)).setText(title);
    }

    /**
     * Shared by the back key, the toolbar back button and the title. It steps back one history
     * entry while the WebView has one, and otherwise closes the screen.
     */
    public void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

}
