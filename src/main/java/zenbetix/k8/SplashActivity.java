/*
 * Routes an incoming launch to MainActivity with a "link" extra and then closes itself. With no
 * data URI, or an empty or root path, the link is empty. A "?url=" query passes its url parameter
 * on only when isPortalLink accepts it, and otherwise passes an empty link. Any other path is
 * rebuilt as a portal address that carries an app=1 query parameter.
 */
package zenbetix.k8;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import base.BaseActivity;

public class SplashActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Passing 0 for both animations turns off the transition, so the splash does not visibly
        // slide in or out.
        overridePendingTransition(0,0);
        Uri data = getIntent().getData();
        if (data == null) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("link", "");
            startActivity(intent);
        }else {
            System.out.println("path: "+data.getPath());
            // The whole link is searched, since Uri.getPath() holds no query string.
            if (data.toString().contains("?url=")) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                String link = data.getQueryParameter("url");
                if (!isPortalLink(link)) {
                    link = "";
                }
                intent.putExtra("link", link);
                startActivity(intent);
            }else if (data.getPath() == null || data.getPath().equals("") || data.getPath().equals("/")) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("link", "");
                startActivity(intent);
            } else {
                String sep = "?";
                if (data.getPath().contains(sep)) {
                    sep = "&";
                } else {
                    sep = "/?";
                }
                String link = "https://www.portal.example/" + data.getPath() + sep + "app=1";
                // Doubled slashes after the scheme are folded, so "https://" itself stays.
                link = "https://" + link.substring(8).replace("//", "/");
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("link", link);
                startActivity(intent);
            }
        }
        // The splash is closed in every branch, so Back from MainActivity does not return here.
        finish();
    }

    /**
     * A link is accepted only if its scheme is https and its host equals the portal host, ignoring
     * case. A null link, or one with no host, gives false.
     */
    private static boolean isPortalLink(String link) {
        if (link == null) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String host = Uri.parse("https://www.portal.example/").getHost();
        return "https".equalsIgnoreCase(uri.getScheme())
                && uri.getHost() != null
                && uri.getHost().equalsIgnoreCase(host);
    }
}
