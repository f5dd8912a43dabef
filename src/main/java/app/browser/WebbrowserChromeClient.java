/*
 * Mirrors each non-empty page title into the title TextView inside WebbrowserActivity's
 * toolbarView; when a page reports a null or empty title, the previous title stays in place.
 */
package app.browser;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import zenbetix.k8.R;
import zenbetix.k8.WebbrowserActivity;

public class WebbrowserChromeClient extends WebChromeClient {

    public final WebbrowserActivity activity;

    public WebbrowserChromeClient(WebbrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String titleText) {
        super.onReceivedTitle(view, titleText);

        if(!TextUtils.isEmpty(titleText)) {
            TextView title = activity.toolbarView.findViewById(R.id.title);
            title.setText(titleText);
        }
    }
}
