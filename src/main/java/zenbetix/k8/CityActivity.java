/*
 * Lets the user pick a city from a list fetched from the server. LoadCitiesTask requests the list
 * in the background, parses the "items" array into the static cities field and hands it to
 * showCities. showCities binds a CityAdapter and a CityClickListener to the ListView. The search
 * box filters cities by a substring of "c_name" and redraws the list through showCities.
 * currentActivity must be set in onCreate before showCities runs, because showCities takes its
 * preferences and adapter context from it.
 */
package zenbetix.k8;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.browser.CityAdapter;
import app.browser.CityClickListener;
import app.browser.LoadingOverlay;
import app.browser.UrlHandler;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends BaseActivity {

    /**
     * Static reference set in onCreate. showCities reads it for the preferences and the adapter
     * context.
     */
    public static Activity currentActivity;
    public String baseUrl;
    /**
     * Full parsed list. It stays null until a load succeeds, and it is reset to null when parsing
     * fails; the search listener checks for null before using it.
     */
    public static JSONObject[] cities;
    /**
     * Result of the most recent non-empty search, sized exactly to the number of matches.
     */
    public static JSONObject[] matchedCities;
    public ListView listView;
    public helpers.JsonHttpClient requester;
    public LoadingOverlay progress;

    /**
     * Rebuilds the adapter and the click listener on every call. The listener receives the same
     * array the adapter displays, whether that is the full list or a filtered one.
     */
    public static void showCities(CityActivity citiesActivity, JSONObject[] jsonCities) {

        SharedPreferences prefs = UrlHandler.getAppPreferences(currentActivity);
        ListView listContainer = (ListView) citiesActivity.findViewById(R.id.listView1);
        citiesActivity.listView = listContainer;
        CityAdapter cityAdapter = new CityAdapter(currentActivity, jsonCities);
        listContainer.setAdapter(cityAdapter);
        listContainer.setOnItemClickListener(new CityClickListener(citiesActivity, prefs, jsonCities));

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        ));
        ViewPump.init(builder.build());

        setContentView(R.layout.activity_city);

        // Prefix for the request URL built in LoadCitiesTask, which becomes baseUrl +
        // "app/get.cities.php".
        baseUrl = "https://www.cityapp.example/";

        // Assigned before the load task starts, so the static reference is in place when
        // showCities runs after the load.
        this.currentActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        View topBar = layoutInflater.inflate(R.layout.top_bar1, null);
        toolbar.addView(topBar);
        final TextView title = (TextView) topBar.findViewById(R.id.title);
        title.setText("בחר יישוב");

        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The overlay is added to the container here. LoadCitiesTask shows it before the request
        // and hides it afterwards.
        progress = new LoadingOverlay(this.currentActivity, "טוען רשימת יישובים");
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
        rl.addView(progress.container);

        SearchView searchCities = (SearchView) findViewById(R.id.search);

        searchCities.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            // Runs on each change of the search text. It does a case-sensitive substring match on
            // "c_name" over the full list, so typing "a" keeps every city whose name contains "a".
            // Clearing the text shows the full list again. Returning false leaves the SearchView's
            // own handling in place.
            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is not loaded yet
                if (cities == null) {
                    return false;
                }
                if (!newText.equals("")) {

                    ArrayList<JSONObject> matched = new ArrayList<JSONObject>();

                    for (int i = 0; i < cities.length; i++) {
                        try {
                            if (cities[i].getString("c_name").contains(newText)) {
                                matched.add(cities[i]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    matchedCities = new JSONObject[matched.size()];
                    matched.toArray(matchedCities);
                    CityActivity.this.showCities(CityActivity.this, matchedCities);
                } else {
                    CityActivity.this.showCities(CityActivity.this, cities);
                }

                return false;
            }
        });
        // Started after the search listener is attached. Searches typed before the load finishes
        // return early because cities is still null.
        LoadCitiesTask task = new LoadCitiesTask();
        task.execute("");
    }

    /**
     * The AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread, so only the two UI callbacks touch views.
     */
    public class LoadCitiesTask extends AsyncTask<String, Void, JSONObject[]> {

        @Override
        public void onPreExecute() {
            progress.show();
        }

        @Override
        public JSONObject[] doInBackground(String... args) {
            // A new client is created on each run and stored in the requester field.
            requester = new helpers.JsonHttpClient();

            // Building Parameters
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // These two values are sent as request parameters with the "GET" method.
            hashMap.put("userpass", "YOUR_API_PASSWORD");
            hashMap.put("username", "YOUR_API_USERNAME");

            Log.d("url", baseUrl + "app/get.cities.php");

            JSONObject json = requester.request(baseUrl + "app/get.cities.php", "GET", hashMap);

            Log.d("Create Response", json.toString());
            // Reset before parsing, so a parse failure leaves cities null. Search then stays off
            // and onPostExecute skips the list.
            CityActivity.this.cities = null;
            try {
                JSONArray citiesJson = json.getJSONArray("items");
                // Only a fully parsed array is kept and returned. It is filled before it is shared,
                // so the search never reads an unfilled slot.
                JSONObject[] loaded = new JSONObject[citiesJson.length()];
                for (int i = 0; i < citiesJson.length(); i++) {
                    loaded[i] = citiesJson.getJSONObject(i);
                }
                CityActivity.this.cities = loaded;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("error Response", "1");
            }
            // Returns null on failure, or the fully filled array on success.
            return CityActivity.this.cities;
        }

        @Override
        public void onPostExecute(JSONObject[] cities) {
            // The overlay is hidden in both outcomes. After a failure the list stays empty and no
            // message is shown.
            progress.hide(true);
            if (cities != null) {
                CityActivity.showCities(CityActivity.this, cities);
            }

        }
    }
}
