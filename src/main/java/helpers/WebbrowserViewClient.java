package helpers;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import zenbetix.k8.WebbrowserActivity;

/**
 * Shows the activity's loader while a page loads, unless a pull-to-refresh (isLoading) shows its
 * own indicator, and ends both when the page finishes.
 */
public class WebbrowserViewClient extends WebViewClient {

    public final WebbrowserActivity activity;
    public final SwipeRefreshLayout swipeContainer;

    public WebbrowserViewClient(WebbrowserActivity activity, SwipeRefreshLayout swipeContainer) {
        this.activity = activity;
        this.swipeContainer = swipeContainer;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!activity.isLoading) {
            activity.loader.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.loader.hide(true);
        swipeContainer.setRefreshing(false);
        activity.isLoading = false;
    }
}
