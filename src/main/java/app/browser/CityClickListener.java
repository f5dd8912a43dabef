/*
 * Handles a tap on a city row by saving that city's name and numeric id to SharedPreferences and
 * then closing the CityActivity. The screen that opened it can then read the choice from the same
 * preferences.
 */
package app.browser;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import zenbetix.k8.CityActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CityClickListener implements AdapterView.OnItemClickListener {
    public final JSONObject[] cities;
    public final SharedPreferences preferences;
    public final CityActivity activity;
    public CityClickListener(CityActivity activity, SharedPreferences preferences, JSONObject[] cities) {
        this.activity = activity;
        this.preferences = preferences;
        this.cities = cities;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            Log.d("string", cities[position].getString("c_name"));
            // The name goes under "city", and c_id, parsed from its string form (e.g. "42" becomes
            // 42), goes under "cityId". If a key is missing, any puts made before the exception
            // are still committed below.
            editor.putString("city", cities[position].getString("c_name"));
            editor.putInt("cityId", Integer.parseInt(cities[position].getString("c_id")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit saves synchronously before the activity finishes, so the screen resumed next
        // reads the new values.
        editor.commit();

        activity.finish();

    }
}
