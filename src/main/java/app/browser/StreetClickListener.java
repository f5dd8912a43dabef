/*
 * Handles a tap on a street row by saving that street's name and numeric id to SharedPreferences
 * under the mokedStreet2 keys, then closing the StreetActivity. The choice is left for the screen
 * that opened it.
 */
package app.browser;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import zenbetix.k8.StreetActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class StreetClickListener implements AdapterView.OnItemClickListener {
    public final JSONObject[] streets;
    public final SharedPreferences preferences;
    public final StreetActivity activity;
    public StreetClickListener(StreetActivity activity, SharedPreferences preferences, JSONObject[] streets) {
        this.activity = activity;
        this.preferences = preferences;
        this.streets = streets;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            Log.d("string", streets[position].getString("name"));
            // The id field arrives as a string and is parsed, so "17" becomes 17. If either lookup
            // throws, earlier puts in this editor are still committed below.
            editor.putString("mokedStreet2", streets[position].getString("name"));
            editor.putInt("mokedStreet2Id",  Integer.parseInt(streets[position].getString("id")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The commit is synchronous, so both values are saved before finish hands control back.
        editor.commit();

        activity.finish();

    }
}
