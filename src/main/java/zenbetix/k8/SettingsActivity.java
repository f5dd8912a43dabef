/*
 * Lets the user edit the personal details kept in preferences: first name, last name, phone and
 * email. Each field is filled from its stored value. Submitting requires first name, last name and
 * phone, commits the four values, shows a confirmation toast and closes the screen. The keys are
 * the same ones MokedUserActivity uses, and the home and street values it stores are left
 * untouched here.
 */
package zenbetix.k8;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class SettingsActivity extends BaseActivity {
    public Activity activity;
    public static final int defaultFlag = 0;
    /**
     * Built with a "sending report" caption, added to the container and hidden at once during
     * onCreate.
     */
    public LoadingOverlay progress;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        ));
        ViewPump.init(builder.build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        View topBar = layoutInflater.inflate(R.layout.top_bar2, null);
        toolbar.addView(topBar);
        final TextView title = (TextView) topBar.findViewById(R.id.title);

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

        activity = SettingsActivity.this;

        progress = new LoadingOverlay(this, "שולח דיווח...");
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
        rl.addView(progress.container);
        // Hidden straight away so the form shows without the overlay.
        progress.hide(false);

        title.setText("פרטים אישיים");

        EditText etFName = (EditText) findViewById(R.id.etFName);
        EditText etLName = (EditText) findViewById(R.id.etLName);
        EditText etPhone = (EditText) findViewById(R.id.etPhone);
        EditText etEmail = (EditText) findViewById(R.id.etEmail);

        // Missing keys show as empty fields because of the "" defaults.
        SharedPreferences prefs = UrlHandler.getAppPreferences(activity);

        etFName.setText(prefs.getString("fname", ""));
        etLName.setText(prefs.getString("lname", ""));
        etPhone.setText(prefs.getString("phone", ""));
        etEmail.setText(prefs.getString("email", ""));

        TextView submit = (TextView) this.findViewById(R.id.submit);
        // Reads the current field text by id. Validation stops at the first empty required field
        // with a toast, and nothing is saved in that case.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fname = ((EditText) SettingsActivity.this.findViewById(R.id.etFName)).getText().toString();
                String lname = ((EditText) SettingsActivity.this.findViewById(R.id.etLName)).getText().toString();
                String phone = ((EditText) SettingsActivity.this.findViewById(R.id.etPhone)).getText().toString();
                String email = ((EditText) SettingsActivity.this.findViewById(R.id.etEmail)).getText().toString();
                if (fname.length() == 0) {
                    Toast.makeText(SettingsActivity.this.getApplicationContext(), "אנא הזן שם פרטי", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (lname.length() == 0) {
                    Toast.makeText(SettingsActivity.this.getApplicationContext(), "אנא הזן שם משפחה", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (phone.length() == 0) {
                    Toast.makeText(SettingsActivity.this.getApplicationContext(), "אנא הזן טלפון", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the four edited keys are written, so the other stored values such as home
                // and street keep what they had.
                SharedPreferences prefs = UrlHandler.getAppPreferences(activity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("fname", fname);
                editor.putString("lname", lname);
                editor.putString("phone", phone);
                editor.putString("email", email);
                editor.commit();

                // The application context is used for the toast, so the message still appears
                // after finish() closes the screen.
                Toast.makeText(activity.getApplicationContext(), "הפרטים עודכנו בהצלחה!", Toast.LENGTH_SHORT).show();
                SettingsActivity.this.finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
