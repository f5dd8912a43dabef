/*
 * Opens the page named by the intent's "url" extra in a WebView with no toolbar. Back steps
 * through the page history and finishes the activity once none is left.
 */
package zenbetix.k8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import base.BaseActivity;

import app.browser.UrlHandler;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class EmptyActivity extends BaseActivity {

    public WebView webView;
    public Activity activity;
    /**
     * Static, so every onCreate overwrites it and the value is shared by all instances of this
     * activity.
     */
    public static String url;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        this.activity = this;

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        ));
        ViewPump.init(builder.build());

        Intent intent = activity.getIntent();
        EmptyActivity.url = intent.getStringExtra("url");

        webView = (WebView) findViewById(R.id.webView);

        // Set up before loadUrl, so the first load already runs with this setup. These are the
        // same flag values MainActivity passes.
        UrlHandler.setupWebView(webView, activity, false, true);

        webView.loadUrl(EmptyActivity.url);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
