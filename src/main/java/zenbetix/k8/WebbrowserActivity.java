/*
 * Shows the page named by the starting intent's url extra in a WebView with JavaScript on, under a
 * toolbar with close, back and forward controls. Page and chrome events go to WebbrowserViewClient
 * and WebbrowserChromeClient, and pull-to-refresh goes to WebbrowserRefreshListener; each is given
 * this activity. The system back key walks the page history before closing the screen.
 */
package zenbetix.k8;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.browser.LoadingOverlay;
import app.browser.WebbrowserChromeClient;
import app.browser.WebbrowserRefreshListener;
import helpers.WebbrowserViewClient;

import base.BaseActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;

public class WebbrowserActivity extends BaseActivity {
	public WebView webView;
	public Activity activity;
	public View toolbarView;
	public LoadingOverlay loader;
	public Boolean isLoading = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webbrowser);
		ViewPump.Builder calligraphyBuilder = ViewPump.builder();
		calligraphyBuilder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build()));
		ViewPump.init(calligraphyBuilder.build());
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarView = getLayoutInflater().inflate(R.layout.top_webbrowser, null);
		toolbar.addView(toolbarView);
		toolbarView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});

		toolbarView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Back and forward act only when the WebView has history in that direction, so
				// taps at either end do nothing.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		toolbarView.findViewById(R.id.forward).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
        String url = getIntent().getStringExtra("url");
        activity = this;
		// The overlay is added over the container; this class neither shows nor hides it
		// afterwards.
		loader = new LoadingOverlay(this, "טוען...");
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.container);
		layout.addView(loader.container);

		webView = (WebView) findViewById(R.id.webView);
		// JavaScript is enabled for every page loaded here, including the first one from the
		// intent.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebbrowserChromeClient(this));

		final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		// Adding Refresh Listener
		swipeContainer.setOnRefreshListener(new WebbrowserRefreshListener(this));
		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// The view client receives the swipe container as well as the activity.
		webView.setWebViewClient(new WebbrowserViewClient(this, swipeContainer));
        // Loading starts only after both clients and the refresh listener are set, so the first
        // page already goes through them.
        webView.loadUrl(url);
    }
	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
	@Override
	public void onBackPressed() {
		// Replaces the default back handling: it steps back through history first and closes the
		// screen only when there is no page to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
