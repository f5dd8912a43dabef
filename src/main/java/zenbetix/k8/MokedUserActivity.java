/*
 * Collects a reporter's details (first and last name, mobile phone, home, street and email), with
 * each field filled from its saved preference value. Submitting checks that first name, last name
 * and phone are not empty. It then saves all six fields, starts MokedActivity and finishes.
 * SettingsActivity shares the fname, lname, phone and email keys, so an edit in either screen
 * shows up in the other.
 */
package zenbetix.k8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.browser.UrlHandler;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class MokedUserActivity extends BaseActivity {

    public Activity activity;
    public static final int defaultFlag = 0;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moked_user);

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
        title.setText("דיווח למוקד");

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

        activity = this;

        // Missing keys show as empty fields because of the "" defaults.
        SharedPreferences prefs = UrlHandler.getAppPreferences(this);

        EditText etFName = (EditText) findViewById(R.id.etFName);
        EditText etLName = (EditText) findViewById(R.id.etLName);
        EditText etPhone = (EditText) findViewById(R.id.etPhone);
        EditText etHome = (EditText) findViewById(R.id.etHome);
        EditText etStreet = (EditText) findViewById(R.id.etStreet);
        EditText etEmail = (EditText) findViewById(R.id.etEmail);

        etFName.setText(prefs.getString("fname", ""));
        etLName.setText(prefs.getString("lname", ""));
        etPhone.setText(prefs.getString("phone", ""));
        etHome.setText(prefs.getString("home", ""));
        etStreet.setText(prefs.getString("street", ""));
        etEmail.setText(prefs.getString("email", ""));

        TextView submit = (TextView) this.findViewById(R.id.submit);
        // The fields are read again by id at click time, so the current text is used, not the
        // values filled in at creation.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fname = ((EditText) MokedUserActivity.this.findViewById(R.id.etFName)).getText().toString();
                String lname = ((EditText) MokedUserActivity.this.findViewById(R.id.etLName)).getText().toString();
                String phone = ((EditText) MokedUserActivity.this.findViewById(R.id.etPhone)).getText().toString();
                String home = ((EditText) MokedUserActivity.this.findViewById(R.id.etHome)).getText().toString();
                String street = ((EditText) MokedUserActivity.this.findViewById(R.id.etStreet)).getText().toString();
                String email = ((EditText) MokedUserActivity.this.findViewById(R.id.etEmail)).getText().toString();
                // The checks run in order and stop at the first empty field, and nothing is saved
                // on a failure. For example, with the first name and phone both empty, only the
                // first-name toast appears.
                if (fname.length() == 0) {
                    Toast.makeText(MokedUserActivity.this.getApplicationContext(), "אנא הזן שם פרטי", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (lname.length() == 0) {
                    Toast.makeText(MokedUserActivity.this.getApplicationContext(), "אנא הזן שם משפחה", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (phone.length() == 0) {
                    Toast.makeText(MokedUserActivity.this.getApplicationContext(), "אנא הזן טלפון נייד", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Home, street and email are optional. They are written even when empty, which
                // overwrites any earlier stored value.
                SharedPreferences prefs = UrlHandler.getAppPreferences(activity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("fname", fname);
                editor.putString("lname", lname);
                editor.putString("phone", phone);
                editor.putString("home", home);
                editor.putString("street", street);
                editor.putString("email", email);
                // commit writes synchronously and returns only after the values are stored, so
                // they are persisted before the next screen starts.
                editor.commit();

                Intent moked = new Intent(activity, MokedActivity.class);
                MokedUserActivity.this.activity.startActivity(moked);
                // Finishing removes the form from the back stack, so leaving MokedActivity does
                // not return to it.
                MokedUserActivity.this.finish();
            }
        });

    }

}
