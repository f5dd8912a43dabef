/*
 * Shows a searchable list of streets loaded from a remote API. onCreate sets up the font
 * interceptor, the toolbar and the loading overlay, hooks up the search box and starts
 * LoadStreetsTask. That task fetches the list off the main thread, stores it in the static streets
 * array and gives it to showStreets. Each keystroke filters that array by substring of "name" into
 * filteredStreets and rebuilds the list, and an empty query shows the whole list again.
 */
package zenbetix.k8;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.browser.LoadingOverlay;
import app.browser.StreetAdapter;
import app.browser.StreetClickListener;
import app.browser.UrlHandler;

import base.BaseActivity;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetActivity extends BaseActivity {
    /**
     * This is looked up again and given a fresh adapter on every showStreets call.
     */
    public ListView listView;
    /**
     * This is static and stays null until the load succeeds. onQueryTextChange ignores typing
     * until then.
     */
    public static JSONObject[] streets;
    /**
     * This holds the result of the last non-empty search and is replaced on each keystroke.
     */
    public static JSONObject[] filteredStreets;
    /**
     * This is set in onCreate. showStreets uses it, rather than its parameter, as the context for
     * preferences and the adapter.
     */
    public static Activity activity;
    public LoadingOverlay loadingView;
    /**
     * This must be set before LoadStreetsTask starts, because doInBackground builds the request
     * URL from it.
     */
    public String baseUrl;
    /**
     * A new client is created in each doInBackground run.
     */
    public helpers.JsonHttpClient httpClient;

    /**
     * The adapter and the click listener get the same array, so a tapped position maps to the row
     * shown. Filtering therefore works by passing a different array, not by changing the adapter.
     */
    public static void showStreets(StreetActivity a, JSONObject[] s) {
        SharedPreferences mSharedPreferences = UrlHandler.getAppPreferences(activity);


        a.listView = (ListView) a.findViewById(R.id.listView1);
        a.listView.setAdapter(new StreetAdapter(activity, s));
        a.listView.setOnItemClickListener(new StreetClickListener(a, mSharedPreferences, s));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptors act on the views inflated by
        // this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font interceptor is registered before setContentView, so the views inflated from the
        // layout get the default font.
        CalligraphyConfig.Builder builder = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath);
        ViewPump.Builder mBuilder = ViewPump.builder();
        mBuilder.addInterceptor(new CalligraphyInterceptor(
                builder.build()));
        ViewPump.init(mBuilder.build());
        setContentView(R.layout.activity_city);
        baseUrl = "https://api.service.example/api/";
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The bar is inflated without a parent and then added to the toolbar, so the back button
        // is found through the toolbar after it is added.
        View top_bar = getLayoutInflater().inflate(R.layout.top_bar1, null);
        toolbar.addView(top_bar);
        TextView title = (TextView) top_bar.findViewById(R.id.title);
        title.setText("בחר רחוב");
        View back_button = toolbar.findViewById(R.id.back);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping the title closes the screen, just as the back button does.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadingView = new LoadingOverlay(activity, "טוען רשימת רחובות");
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
        // The overlay is placed over the list container and stays there for the whole life of the
        // activity.
        rl.addView(loadingView.container);
        SearchView search_view=(SearchView) findViewById(R.id.search);
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView itself. Filtering happens
                // only in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is not loaded yet
                if (streets == null) {
                    return false;
                }
                // Matching uses String.contains, so it is case-sensitive and may match anywhere.
                // For example, "Ha" matches "Hagana" but not "hagana".
                if (!newText.equals("")) {
                    ArrayList<JSONObject> newStreets = new ArrayList<>();
                    for (int i = 0; i < streets.length; i++) {
                        try {
                            if (streets[i].getString("name").contains(newText)) {
                                newStreets.add(streets[i]);
                            }
                        } catch (JSONException e) {
                            // An entry with no string "name" is skipped, and the rest of the
                            // search goes on.
                            e.printStackTrace();
                        }
                    }
                    filteredStreets = new JSONObject[newStreets.size()];
                    newStreets.toArray(filteredStreets);
                    showStreets(StreetActivity.this, filteredStreets);
                }else {
                    showStreets(StreetActivity.this, streets);
                }
                return false;
            }
        });

        // The "" argument is not read by the task.
        new LoadStreetsTask().execute("");
    }

    public class LoadStreetsTask extends AsyncTask<String, Void, JSONObject[]> {
        @Override
        public void onPreExecute() {
            // This runs on the UI thread before the request, so the overlay is up while the
            // network call is in progress.
            loadingView.show();
        }

        @Override
        public JSONObject[] doInBackground(String... data) {
            httpClient = new helpers.JsonHttpClient();

            //make request
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("secret", "YOUR_API_SECRET");
            Log.d("url", baseUrl + "get_streets.php");
            // A failed request gives an empty JSONObject, so the lookup below takes its error path.
            JSONObject response = httpClient.request(baseUrl + "get_streets.php", "GET", params);

            //check response
            Log.d("Create Response", response.toString());
            // The static array is cleared before parsing, so a failed load leaves it null and the
            // search keeps ignoring input.
            streets = null;
            try {
                JSONArray jsonStreets = response.getJSONArray("streets");
                // filled before it is shared, so the search never reads an unfilled slot
                JSONObject[] loaded = new JSONObject[jsonStreets.length()];
                for (int i = 0; i < jsonStreets.length(); i++) {
                    loaded[i] = jsonStreets.getJSONObject(i);
                }
                streets = loaded;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("error Response", "1");
            }
            // The static array is returned, so onPostExecute and the search box see the same
            // object.
            return streets;
        }

        @Override
        public void onPostExecute(JSONObject[] streets) {
            // The overlay is hidden whether or not the load worked. On failure no adapter is set,
            // and the list stays empty.
            loadingView.hide(true);
            if (streets != null) {
                showStreets(StreetActivity.this, streets);
            }
        }
    }
}
