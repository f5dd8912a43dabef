/*
 * Routes each link the app's web views try to open. openUrlWithPostData tests the URL against a
 * fixed series of schemes and substrings, and the first match starts a system intent, opens one of
 * the app's own activities, shows a dialog or starts a background fetch; anything unmatched falls
 * through to BrowserActivity. setupWebView sends every navigation of a WebView back into openUrl,
 * adds a file chooser for uploads, and drives a swipe-to-refresh spinner from page start and
 * finish. The static photoPath and filePathCallback hold the pending upload after
 * onShowFileChooser returns. EventFetchTask fetches one event as JSON and opens the calendar
 * editor with it.
 */
package app.browser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import zenbetix.k8.BrowserActivity;
import zenbetix.k8.CityActivity;
import zenbetix.k8.EmptyActivity;
import zenbetix.k8.MainActivity;
import zenbetix.k8.MokedActivity;
import zenbetix.k8.MokedUserActivity;
import zenbetix.k8.R;
import zenbetix.k8.SettingsActivity;
import zenbetix.k8.Trouble2Activity;
import zenbetix.k8.TroubleActivity;
import zenbetix.k8.UserareaActivity;
import zenbetix.k8.WebbrowserActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlHandler {

    /**
     * Replaced by a new instance each time a Facebook sharer link reaches the share branch.
     */
    public static g2.a_2 shareDialog;
    /**
     * Set to "file:" plus the absolute path of the temp image each time the camera option is
     * prepared; if creating the file fails it keeps the previous value.
     */
    public static String photoPath;
    /**
     * The WebView callback of the upload currently waiting for a result; a new chooser request
     * first answers the old one with null before replacing it, so the earlier request is not left
     * unanswered.
     */
    public static ValueCallback<Uri[]> filePathCallback;

    // region open url in other activitys
    public static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is "img_" plus the timestamp pattern and a trailing underscore; createTempFile
        // then appends its own unique digits and ".jpg", so two calls within the same second still
        // get different files.
        String imageFileName = "img_" + timeStamp + "_";

        // The file lands in the shared public Pictures directory, not app storage; an IOException,
        // for example when the directory cannot be written, propagates to the caller.
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)      /* directory */
        );
    }

    /**
     * Every path that returns gives true, so the result cannot distinguish handled links from
     * unhandled ones. The order of checks matters because most use contains: a URL holding both
     * report-app and settings-app opens the report dialog, never settings. postData is only
     * forwarded in the final BrowserActivity fallback.
     */
    public static boolean openUrlWithPostData(final Activity activity, String url, String postData) {

        Log.d("URL", url);
        // handle tel links
        if(url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }

        // handle whatsapp links
        if(url.startsWith("whatsapp://")) {
            // Strips the site's app flag before handing the link to another app: "?app=1&x=2"
            // becomes "?&x=2", and every "&app=1" is removed.
            url = url.replace("?app=1", "?").replace("&app=1", "");

            try{
                Log.d("share whatsapp", url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }
            catch(android.content.ActivityNotFoundException e) {
                Toast.makeText(activity,"WhatsApp \u05dc\u05d0 \u05de\u05d5\u05ea\u05e7\u05e0\u05ea \u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d9\u05ea \u05e2\u05dc \u05d4\u05de\u05db\u05e9\u05d9\u05e8",
                    Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        // handle facebook sharer links
        if(url.contains("facebook") && url.contains("sharer")) {
            // The shared page's address comes from the u query parameter, already decoded by Uri.
            String href = Uri.parse(url).getQueryParameter("u");

            // a sharer link without "u" has nothing to share, so it opens as it is
            if (href != null) href = href.replace("?app=1", "?").replace("&app=1", "");

            // FACEBOOK APP
            shareDialog = new g2.a_2(activity);
            // If the first static check fails, a second chance comes from the value returned by f,
            // which must be non-null and pass com.facebook.internal.a_2.a.
            boolean canShow = g2.a_2.d(f2.f_2.class);
            if (!canShow) {
                c2.f_2 feature = g2.a_2.f(f2.f_2.class);
                canShow = feature != null && com.facebook.internal.a_2.a(feature);
            }
            // Without href there is nothing to put into the content builder, so the else branch
            // opens the sharer URL itself in an external viewer.
            if (canShow && href != null) {
                f2.f_2.b_2 contentBuilder = new f2.f_2.b_2();
                contentBuilder.a = Uri.parse(href);
                f2.f_2 shareContent = new f2.f_2(contentBuilder, null);
                g2.a_2 dialog = shareDialog;
                c2.a_2 c = null;

                // The handler list is built only while dialog.b is null; the order of these five
                // entries is the order in which they are offered the content below.
                if (dialog.b == null) {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(dialog.new e_2(null));
                    arrayList.add(dialog.new c_2(null));
                    arrayList.add(dialog.new g_2(null));
                    arrayList.add(dialog.new b_2(null));
                    arrayList.add(dialog.new f_2(null));
                    dialog.b = arrayList;
                }

                // the first handler that accepts the content presents it
                for (c2.g_2.a_2 handler : dialog.b) {
                    // Each handler is tested with the second argument true; the loop stops at the
                    // first one that accepts, even if its b call throws, in which case c is
                    // replaced by dialog.e() and passed with the exception to
                    // com.facebook.internal.a_2.d.
                    if (handler.a(shareContent , true)) {
                        try {

                            c = handler.b(shareContent);

                        } catch (w1.g_2 e) {
                            c = dialog.e();
                            com.facebook.internal.a_2.d(c, e);
                        }
                        break;
                    }
                }

                // When no handler accepted the content, c falls back to dialog.e() with a w1.g_2
                // carrying the message, so c is non-null when startActivityForResult runs below.
                if (c == null) {
                    c = dialog.e();
                    com.facebook.internal.a_2.d(c, new w1.g_2("Unable to show the provided content via the web or the installed version of the Facebook app. Some dialogs are only supported starting API 14."));
                }

                // Launches c.b with request code c.c from dialog.a, then calls c.a(); both depend
                // on c having been set by one of the paths above.
                dialog.a.startActivityForResult(c.b, c.c);
                c.a();
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }
            return true;
        }

        // An exact "report" or any URL containing report-app opens a three-item chooser. Each
        // choice re-enters openUrl and resolves through the same rules: the first lands in the
        // report-frm-app branch, the second has moked-profile and login=1 and opens
        // UserareaActivity, and the third is a tel: link that goes to the dialer.
        if(url.equals("report") || url.contains("report-app")) {

            final String[] items = new String[] {"\u05d3\u05d5\u05d5\u05d7 \u05e2\u05dc \u05de\u05e4\u05d2\u05e2", "\u05de\u05e8\u05d7\u05d1 \u05d0\u05d9\u05e9\u05d9", "\u05d7\u05d9\u05d9\u05d2 \u05dc\u05de\u05d5\u05e7\u05d3"};
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("\u05de\u05d5\u05e7\u05d3");
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            openUrl(activity, "report-frm-app");
                            break;
                        case 1:
                            openUrl(activity, "https://www.city-portal.example/moked-profile/?app=1&login=1");
                            break;
                        case 2:
                            openUrl(activity, "tel://035550100");
                            break;
                    }
                }
            });
            builder.show();
            return true;
        }

        // Both substrings are required; a moked-profile link without login=1 continues down the
        // chain and can end in BrowserActivity.
        if(url.contains("moked-profile") && url.contains("login=1")) {
            final Intent intent = new Intent(activity, UserareaActivity.class);
            activity.startActivity(intent);
            return true;
        }

        if(url.contains("report-frm-app")) {
            // The form is chosen by whether the stored fname, lname and phone are all non-empty.
            // Missing keys default to "" and count as empty, so a user with no saved details gets
            // MokedUserActivity.
            SharedPreferences DB = activity.getSharedPreferences("k8DB",Context.MODE_PRIVATE);
            String fname = DB.getString("fname","");
            String lname = DB.getString("lname","");
            String phone = DB.getString("phone","");

            Intent intent;

            if(fname.length() == 0 || lname.length() ==0 || phone.length() == 0) {

                intent = new Intent(activity, MokedUserActivity.class);

            }
            else {
                intent = new Intent(activity, MokedActivity.class);
            }
            activity.startActivity(intent);
            return true;
        }

        if(url.contains("settings-app")) {
            final Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(intent);
            return true;
        }

        if(url.contains("city-app")) {
            final Intent intent = new Intent(activity, CityActivity.class);
            activity.startActivity(intent);
            return true;
        }

        if(url.contains("alert-app")) {
            // Reads different keys (etFName, etPhone, etContactPhone1) from the same k8DB store.
            // Any empty value sends the user to TroubleActivity; only when all three are filled
            // does Trouble2Activity open.
            SharedPreferences DB = activity.getSharedPreferences("k8DB",Context.MODE_PRIVATE);
            String fname = DB.getString("etFName","");
            String phone = DB.getString("etPhone","");
            String contactPhone = DB.getString("etContactPhone1","");

            Intent intent;

            if(fname.equals("") || phone.equals("") || contactPhone.equals("")) {

                intent = new Intent(activity, TroubleActivity.class);

            }
            else {
                intent = new Intent(activity, Trouble2Activity.class);
            }
            activity.startActivity(intent);
            return true;
        }

        // Only the id query parameter is handed to EventFetchTask, which fetches off the UI
        // thread; id is null when the link has none, and doInBackground sends it on unchanged.
        if(url.contains("get.events.php")) {

            Uri eventUri = Uri.parse(url);
            final String id = eventUri.getQueryParameter("id");

            new EventFetchTask(activity).execute(id);
            return true;
        }

        // PDF links are rewrapped as a Google Drive viewer URL carrying the original as its url
        // parameter. The rewritten URL still contains ".pdf", because Uri.encode leaves dots
        // alone, so the drive.google.com exclusion stops it matching here again when it re-enters
        // openUrl. Uri.encode also turns = and & into %3D and %26, so flags inside the PDF's own
        // URL, such as blank=1, no longer match later rules.
        if(url.contains(".pdf") && !url.contains("drive.google.com") && !url.contains("binaapdf=1")) {

            openUrl(activity, "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));

            return true;
        }

        // Lets a page close the current activity by linking to any URL carrying closeactivity=1;
        // nothing is opened.
        if(url.contains("closeactivity=1")) {
            activity.finish();
            return true;
        }

        // blank=1 sends the whole URL to an external app. The ?blank= rule below opens the address
        // stored in the blank parameter instead, but a "?blank=1" link also contains "blank=1" and
        // is caught here first.
        if(url.contains("blank=1")) {
            Uri uri = Uri.parse(url);
            Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
            intentBrowser.setData(uri);
            activity.startActivity(intentBrowser);

            return true;
        }

        if(url.contains("?blank=")) {
            // Only matches when blank is the first query parameter, since the test is for
            // "?blank="; an "&blank=" link is not caught. The value is decoded by
            // getQueryParameter, so it may carry its own encoded query.
            String web_page_address = Uri.parse(url).getQueryParameter("blank");
            Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
            intentBrowser.setData(Uri.parse(web_page_address));
            activity.startActivity(intentBrowser);

            return true;
        }

        if (url.contains("waze://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                activity.startActivity(intent);
            }
            return true;
        }

        if(url.contains("copytoclipboard=1")) {

            Uri uri = Uri.parse(url);
            // copy_txt may be absent, in which case newPlainText receives null as the copied text.
            String ctt = uri.getQueryParameter("copy_txt");
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
            ClipData clip = android.content.ClipData.newPlainText("\u05d4\u05d5\u05e2\u05ea\u05e7", ctt);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, "\u05d4\u05d5\u05e2\u05ea\u05e7 \u05dc\u05dc\u05d5\u05d7", Toast.LENGTH_SHORT).show();
            return true;
        }

        if(url.contains("smssent=1")) {

            Uri uri = Uri.parse(url);
            // The recipient comes from sms_to and goes into the address extra of an SMS-type view
            // intent; no message body is set.
            String ctt = uri.getQueryParameter("sms_to");
            Intent sentIntent = new Intent(Intent.ACTION_VIEW);
            sentIntent.setType("vnd.android-dir/mms-sms");
            sentIntent.putExtra("address", ctt);
            activity.startActivity(sentIntent);
            return true;
        }

        if(url.contains("addcontact=1")) {

            Uri uri = Uri.parse(url);
            String phone = uri.getQueryParameter("mobile_txt");
            String name = uri.getQueryParameter("name_txt");
            String email = uri.getQueryParameter("email_txt");

            // Opens the system contact editor prefilled from mobile_txt, name_txt and email_txt; a
            // parameter that is absent is put as a null extra.
            Intent intnt = new Intent(Intent.ACTION_INSERT);

            intnt.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intnt.putExtra(ContactsContract.Intents.Insert.NAME, name);


            intnt.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            intnt.putExtra(ContactsContract.Intents.Insert.EMAIL, email);

            activity.startActivity(intnt);

            return true;
        }

        if(url.startsWith("mailto:")) {
            // Same app-flag removal as the WhatsApp branch, so the flag is not passed on to the
            // mail app.
            url = url.replace("?app=1", "?").replace("&app=1", "");
            Intent chooser = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            activity.startActivity(chooser);
            return true;
        }

        Intent intentBrowser;

        if (url.startsWith("blank:")){
            String[] url_parts = url.split(":", 2);
            intentBrowser = new Intent(Intent.ACTION_VIEW);
            intentBrowser.setData(Uri.parse(url_parts[1]));
        } else if(url.startsWith("geo:")) {
            intentBrowser = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            activity.startActivity(intentBrowser);
            return true;
        }
        else if(url.startsWith("waze:")) {
            intentBrowser = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            activity.startActivity(intentBrowser);
            return true;
        }

        else if (url.contains("webbrowser=1")) {
            // webbrowser=1 and empty_browser=1 load the full URL, flags included, in the app's own
            // activities instead of BrowserActivity.
            intentBrowser = new Intent(activity, WebbrowserActivity.class);
            intentBrowser.putExtra("url", url);
            activity.startActivity(intentBrowser);
            return true;
        }
        else if (url.contains("empty_browser=1")) {
            intentBrowser = new Intent(activity, EmptyActivity.class);
            intentBrowser.putExtra("url", url);
            activity.startActivity(intentBrowser);
            return true;
        } else if(url.contains("app-push")) {
            // app-push links are consumed without opening anything; key and val are both parsed,
            // but only key is logged.
            Uri el = Uri.parse(url);

            String key = el.getQueryParameter("key");
            String val = el.getQueryParameter("val");

            Log.d("onesignal", "key: " + key);
            return true;
        }
        else {

            // Fallback for every other link: BrowserActivity receives the URL and postData, which
            // is "" when called through openUrl.
            intentBrowser = new Intent(activity, BrowserActivity.class);
            intentBrowser.putExtra("url", url);

            // an opaque link (such as sms:) has no query to read
            Uri parsedUrl = Uri.parse(url);
            // Concatenating with "" turns a null parameter into "null", so only an explicit
            // refreshEnabled=0 sets refresh to false; refreshEnabled=1, or no parameter at all,
            // leaves the extra unset.
            String refreshParam = (parsedUrl.isHierarchical() ? parsedUrl.getQueryParameter("refreshEnabled") : "") + "";
            if(refreshParam.equals("0")) intentBrowser.putExtra("refresh", false);

            intentBrowser.putExtra("postData", postData);
        }

        activity.startActivity(intentBrowser);
        return true;
    }
    /**
     * Entry point for the WebView client and the report dialog; it always sends an empty postData.
     */
    public static boolean openUrl(Activity activity, String url) {
        return openUrlWithPostData(activity, url,"");
    }
    // endregion

    public static void setupWebView(WebView browser, final Activity activity, Boolean title, Boolean refreshEnabled) {

        // allow third party cookies
        CookieManager.getInstance().setAcceptThirdPartyCookies(browser, true);

        // title decides whether each finished page's title becomes the activity title;
        // refreshEnabled only sets the initial enabled state of the swipe container.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setAllowFileAccess(true);
        browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        browser.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // support file-upload button
        browser.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackNew, FileChooserParams fileChooserParams) {

                // A missing permission triggers a request and returns false before
                // filePathCallback is touched, so no chooser opens and the user must tap the
                // upload control again after granting. Request code 224 is for the camera and 223
                // for storage.
                if(activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, 224);
                    return false;
                }
                if(activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 223);
                    return false;
                }

                if(filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePathCallbackNew;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera entry is offered only when some app resolves ACTION_IMAGE_CAPTURE and
                // the output file could be created; otherwise the chooser shows only the content
                // picker.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("ERR", "Image file creation failed", ex);
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The path is kept in the static photoPath because the camera writes the
                        // picture to this file, not into the result, and the path must still be
                        // known when the result comes back.
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent[] intentArray;
                if(takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The camera intent, when present, appears as an extra initial entry beside the
                // content picker; the result goes to activity with request code 1.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                activity.startActivityForResult(chooserIntent, 1);
                return true;
            }
        });

        // The activity's layout must contain R.id.swipeContainer, otherwise findViewById returns
        // null and the listener call below throws.
        final SwipeRefreshLayout refreshLayout = activity.findViewById(R.id.swipeContainer);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                browser.reload();
            }
        });
        // refreshEnabled is a Boolean, so a null argument throws when it is unboxed here.
        if(refreshEnabled)refreshLayout.setEnabled(true);
        else refreshLayout.setEnabled(false);

        // The spinner starts on so the first load shows progress; afterwards onPageStarted turns
        // it on and onPageFinished turns it off for every load, even when swiping is disabled.
        refreshLayout.setRefreshing(true);
        // Configure the refreshing colors
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        browser.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Flushes the cookie store after each finished page.
                CookieSyncManager.getInstance().sync();
                refreshLayout.setRefreshing(false);

                if(title) {
                    activity.setTitle(view.getTitle());
                }

                // code used to hide splash on app start
                if(activity instanceof MainActivity)
                    activity.findViewById(R.id.splash).setVisibility(View.GONE);


                // After any URL containing ".pdf" finishes, pull-to-refresh stays disabled, since
                // nothing in this setup enables it again.
                if(url.contains(".pdf")) {
                    refreshLayout.setEnabled(false);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                refreshLayout.setRefreshing(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every navigation, ordinary http pages included, goes through openUrl and is
                // cancelled in this WebView, so a plain link opens a new BrowserActivity instead
                // of loading in place.
                openUrl(activity, url);

                return true;
            }
        });
    }

    public static SharedPreferences getAppPreferences(Activity activity) {
        // The same k8DB store that the report-frm-app branch reads.
        return activity.getSharedPreferences("k8DB",Context.MODE_PRIVATE);
    }

    // region json async logic
    public static class EventFetchTask extends AsyncTask<String,Integer,Object> {

        /**
         * The overlay is created in onPreExecute and hidden in onPostExecute; the task is started
         * from openUrlWithPostData on the UI thread, where both of those callbacks run.
         */
        public LoadingOverlay progressDialog;
        public Activity activity;

        public EventFetchTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPreExecute() {
            // Things to be done before execution of long running operation.
            // For example showing ProgessDialog
            super.onPreExecute();
            // The overlay is added to R.id.content_article cast to RelativeLayout, so the calling
            // activity's layout must provide that view with that type.
            progressDialog = new LoadingOverlay(activity, "\u05d8\u05d5\u05e2\u05df \u05d0\u05ea \u05e4\u05e8\u05d8\u05d9 \u05d4\u05d0\u05d9\u05e8\u05d5\u05e2...");
            ((RelativeLayout)activity.findViewById(R.id.content_article)).addView(progressDialog.container);
        }

        @Override
        public Object doInBackground(String... data) {
            // Runs on a background thread; data[0] is the event id passed from the get.events.php
            // link and may be null.
            helpers.JsonHttpClient jsonParser = new helpers.JsonHttpClient();
            HashMap<String, String> postDataParams = new HashMap<String, String>();

            String username = "YOUR_USERNAME";
            String userpass = "YOUR_PASSWORD";

            // events api URL
            String url = "https://www.city-portal.example/app/get.events.php";

            // add request params
            postDataParams.put("username", username);
            postDataParams.put("userpass", userpass);
            // The id travels with the username and userpass fields as request parameters of a GET.
            postDataParams.put("id", data[0]);

            Log.d("events", "url: " + url);
            Log.d("events", "id: " + data[0]);

            JSONObject response = jsonParser.request(url,"GET",postDataParams);

            Log.d("Create Response", response.toString());

            return response;
        }

        @Override
        public void onPostExecute(Object mJSONObject) {

            final JSONObject jsonObject = (JSONObject)mJSONObject;

            // The overlay is hidden before parsing so it disappears on both success and failure.
            progressDialog.hide(true);

            try {
                // Expects an item object with e_time, e_date, e_locationName and e_name; a missing
                // key throws JSONException and leads to the failure toast.
                JSONObject item = jsonObject.getJSONObject("item");

                String timeString = item.getString("e_time");

                // An empty time falls back to noon, so the joined string below still matches the
                // "yyyy-MM-dd HH:mm" pattern.
                if(timeString.equals("")) {
                    timeString = "12:00";
                }

                String dateTime = item.getString("e_date") + " " + timeString;

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // parse uses the device's default time zone; a string that does not fit the
                // pattern throws ParseException and shows the failure toast.
                long milli = simpleDateFormat.parse(dateTime).getTime();

                // Begin and end are the same instant, so the calendar editor opens with a
                // zero-length event repeating yearly; the location and name are unescaped with
                // Html.fromHtml first.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", milli);
                intent.putExtra("allDay", false);
                intent.putExtra("rrule", "FREQ=YEARLY");
                intent.putExtra("endTime", milli);
                intent.putExtra("eventLocation", Html.fromHtml(item.getString("e_locationName")).toString());
                intent.putExtra("title", Html.fromHtml(item.getString("e_name")).toString());
                activity.startActivity(intent);

                // Shown as soon as the editor is launched, before the user has saved anything.
                Toast.makeText(activity, "\u05d4\u05d0\u05d9\u05e8\u05d5\u05e2 \u05e0\u05e9\u05de\u05e8 \u05dc\u05dc\u05d5\u05d7 \u05d4\u05e9\u05e0\u05d4 \u05e9\u05dc\u05da", Toast.LENGTH_SHORT).show();
            } catch (JSONException | ParseException e) {
                e.printStackTrace();

                Toast.makeText(activity, "\u05dc\u05d0 \u05e0\u05d9\u05ea\u05df \u05dc\u05e9\u05de\u05d5\u05e8 \u05d0\u05ea \u05d4\u05d0\u05d9\u05e8\u05d5\u05e2 \u05dc\u05dc\u05d5\u05d7 \u05d4\u05e9\u05e0\u05d4 \u05e9\u05dc\u05da", Toast.LENGTH_SHORT).show();
            }
        }
    }
    // endregion
}
