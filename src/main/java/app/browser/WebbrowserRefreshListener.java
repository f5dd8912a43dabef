/*
 * Pull-to-refresh handler for WebbrowserActivity: it sets the activity's isLoading flag and then
 * reloads its webView, so both fields must be set before the first swipe.
 */
package app.browser;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import zenbetix.k8.WebbrowserActivity;

public class WebbrowserRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final WebbrowserActivity activity;

    public WebbrowserRefreshListener(WebbrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.isLoading = true;
        activity.webView.reload();
    }
}
