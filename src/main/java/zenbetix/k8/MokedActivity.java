/*
 * Checks the form on submit, then SendReportTask shows the overlay, gathers fields from app
 * preferences and the typed description on a background thread, posts them through JsonHttpClient,
 * and back on the main thread hides the overlay and either closes the screen or keeps it open with
 * a failure toast. The street is held in no field of this class: both the label refresh in
 * onResume and the send read it from preferences, so they see the same value.
 */
package zenbetix.k8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.browser.LoadingOverlay;
import app.browser.UrlHandler;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports a hazard to the city call centre (moked): the street picked in StreetActivity and a
 * description are sent with the details that MokedUserActivity stored.
 */
public class MokedActivity extends BaseActivity {

    /**
     * Points at this screen so the listeners and the inner task can use it as a Context.
     */
    public Activity activity;
    public String baseUrl;
    /**
     * Overlay that is visible only while a report is being sent.
     */
    public LoadingOverlay progress;

    /**
     * Wraps the base context so that ViewPump's interceptors, such as the Calligraphy one
     * registered in onCreate, take part in view inflation.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moked);

        ViewPump.Builder builder = ViewPump.builder();
        // Each inflated text view gets the default font unless its fontPath attribute names
        // another one.
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        ));
        ViewPump.init(builder.build());

        // The only request of this screen goes to moked_report.php under this base.
        baseUrl = "https://api.service.example/api/";
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        // Inflated without a parent, then added to the toolbar by hand.
        View topBar = layoutInflater.inflate(R.layout.top_bar2, null);
        toolbar.addView(topBar);
        final TextView title = (TextView) topBar.findViewById(R.id.title);
        title.setText("דיווח למוקד");

        // The back arrow and the title both close the screen.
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

        // Opens the details form again, so the details sent with each report can be changed.
        Button editDetails = (Button) toolbar.findViewById(R.id.btn2);
        editDetails.setVisibility(View.VISIBLE);
        editDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MokedUserActivity.class));
                // This screen is finished, so going back from the details form does not return to
                // a stale copy of it.
                finish();
            }
        });

        progress = new LoadingOverlay(this, "שולח דיווח...");
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
        rl.addView(progress.container);
        // Added over the container and hidden at once, so it shows only once a send starts.
        progress.hide(false);

        findViewById(R.id.mokedStreet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so onResume runs again when the picker closes
                // and refreshes the street label.
                startActivity(new Intent(activity, StreetActivity.class));
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the checks and sent as typed, without trimming, so a description of
                // only spaces passes the empty check.
                String description = ((EditText) findViewById(R.id.etDescription)).getText().toString();
                // The street is checked first, then the description, each with its own toast.
                if (UrlHandler.getAppPreferences(activity).getString("mokedStreet2", "").length() == 0) {
                    Toast.makeText(getApplicationContext(), "אנא בחר רחוב", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (description.length() == 0) {
                    Toast.makeText(getApplicationContext(), "אנא תאר את המפגע", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The description is the task's only argument and arrives as data[0].
                new SendReportTask().execute(description);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // StreetActivity saves the picked street before it closes, so it shows when this resumes.
        ((TextView) findViewById(R.id.mokedStreet)).setText(UrlHandler.getAppPreferences(activity).getString("mokedStreet2", ""));
    }

    /**
     * Sends the stored details, the street, its id and the description to moked_report.php.
     */
    public class SendReportTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            progress.show();
        }

        @Override
        public JSONObject doInBackground(String... data) {
            // Runs off the main thread; any missing preference is sent as an empty string.
            SharedPreferences prefs = UrlHandler.getAppPreferences(activity);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("fname", prefs.getString("fname", ""));
            params.put("lname", prefs.getString("lname", ""));
            params.put("phone", prefs.getString("phone", ""));
            params.put("home", prefs.getString("home", ""));
            params.put("street", prefs.getString("street", ""));
            params.put("email", prefs.getString("email", ""));
            params.put("mokedStreet2", prefs.getString("mokedStreet2", ""));
            // The id is stored as an int, so with none stored it goes out as "0".
            params.put("mokedStreet2Id", "" + prefs.getInt("mokedStreet2Id", 0));
            params.put("description", data[0]);
            // Sent as a form body; a failed request or a body that is not a JSON object comes back
            // as an empty object, not as an exception.
            return new helpers.JsonHttpClient().request(baseUrl + "moked_report.php", "POST", params);
        }

        @Override
        public void onPostExecute(JSONObject response) {
            progress.hide(true);
            // optInt gives 0 for a missing status, so an empty object takes the failure branch and
            // the filled form stays open for another try.
            if (response.optInt("status") == 1) {
                Toast.makeText(getApplicationContext(), "הדיווח נשלח בהצלחה!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "שליחת הדיווח נכשלה, אנא נסה שנית", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
