/*
 * Shows a form for the user's first and last name, mobile number and up to three contact numbers,
 * refilled from the app preferences each time the screen is created. Submitting checks the
 * required fields in order and stops with a toast at the first empty one. Otherwise it writes all
 * six values back under the same keys the form reads, starts Trouble2Activity and closes this
 * screen. The static currentActivity, set in onCreate, is the context used for those preferences
 * and for starting the next screen.
 */
package zenbetix.k8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.browser.UrlHandler;

import base.BaseActivity;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class TroubleActivity extends BaseActivity {
	/**
	 * Static reference to the most recently created instance. The submit handler reads and writes
	 * preferences and calls startActivity through it rather than through the listener's own
	 * activity.
	 */
	public static Activity currentActivity;
	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the base context so ViewPump can apply its interceptors to the views this activity
		// inflates.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble);
		currentActivity = this;

		// Installs the global ViewPump configuration with a default font and the fontPath
		// attribute; UserareaActivity and WebbrowserActivity repeat the same setup.
		ViewPump.Builder calligraphyBuilder = ViewPump.builder();
		calligraphyBuilder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build()));
		ViewPump.init(calligraphyBuilder.build());
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Inflated without a parent, then added to the toolbar as the custom title bar.
		View topBar = getLayoutInflater().inflate(R.layout.top_bar2, null);
		toolbar.addView(topBar);
		TextView textTitle = topBar.findViewById(R.id.title);
		textTitle.setText("לחצן מצוקה");
		// Both the back control and the title close the screen.
		topBar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();

			}});
		textTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}});
		Button submitBtn = (Button) findViewById(R.id.submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TroubleActivity activity = TroubleActivity.this;
				String fName = ((EditText) activity.findViewById(R.id.etFName)).getText().toString();
				String lName = ((EditText) activity.findViewById(R.id.etLName)).getText().toString();
				String phone = ((EditText) activity.findViewById(R.id.etPhone)).getText().toString();
				String contactPhone1 = ((EditText) TroubleActivity.this.findViewById(R.id.etContactPhone1)).getText().toString();
				String contactPhone2 = ((EditText) TroubleActivity.this.findViewById(R.id.etContactPhone2)).getText().toString();
				String contactPhone3 = ((EditText) TroubleActivity.this.findViewById(R.id.etContactPhone3)).getText().toString();
				// Checks run in field order and stop at the first empty one, so each tap shows at
				// most one toast. The second and third contact numbers are optional and may be
				// saved empty. Only emptiness is tested, so a single space passes.
				if (fName.length() == 0) {
					Toast.makeText(TroubleActivity.this.getApplicationContext(), "אנא מלא את שמך הפרטי", Toast.LENGTH_SHORT).show();
					return;
				} else if (lName.length() == 0) {
					Toast.makeText(TroubleActivity.this.getApplicationContext(), "אנא מלא את שם משפחתך", Toast.LENGTH_SHORT).show();
					return;
				} else if (phone.length() == 0) {
					Toast.makeText(TroubleActivity.this.getApplicationContext(), "אנא הזן מספר טלפון נייד שלך", Toast.LENGTH_SHORT).show();
					return;
				} else if (contactPhone1.length() == 0) {
					Toast.makeText(TroubleActivity.this.getApplicationContext(), "אנא הזן מספר טלפון נייד עבור איש קשר אחד לפחות", Toast.LENGTH_SHORT).show();
					return;
				} else {
					SharedPreferences pref = UrlHandler.getAppPreferences(TroubleActivity.currentActivity);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("etFName", fName);
					editor.putString("etLName", lName);
					editor.putString("etPhone", phone);
					editor.putString("etContactPhone1", contactPhone1);
					editor.putString("etContactPhone2", contactPhone2);
					editor.putString("etContactPhone3", contactPhone3);
					// commit writes synchronously, so the six values are stored before
					// Trouble2Activity is started.
					editor.commit();

			        Intent trouble2Activity = new Intent(activity.getApplicationContext(), Trouble2Activity.class);
			        TroubleActivity.currentActivity.startActivity(trouble2Activity);
			        // Finishing removes the form from the back stack, so going back from the next
			        // screen does not return here.
			        activity.finish();
				}
			}
		});

		// Restores the six fields from the keys written on submit. Each defaults to an empty
		// string, so the first visit shows a blank form.
		SharedPreferences preferences = UrlHandler.getAppPreferences(TroubleActivity.currentActivity);
		EditText etFName = (EditText) TroubleActivity.this.findViewById(R.id.etFName);
		EditText etLName = (EditText) TroubleActivity.this.findViewById(R.id.etLName);
		EditText etPhone = (EditText) TroubleActivity.this.findViewById(R.id.etPhone);
		EditText etContactPhone1 = (EditText) TroubleActivity.this.findViewById(R.id.etContactPhone1);
		EditText etContactPhone2 = (EditText) TroubleActivity.this.findViewById(R.id.etContactPhone2);
		EditText etContactPhone3 = (EditText) TroubleActivity.this.findViewById(R.id.etContactPhone3);
		etFName.setText(preferences.getString("etFName", ""));
		etLName.setText(preferences.getString("etLName", ""));
		etPhone.setText(preferences.getString("etPhone", ""));
		etContactPhone1.setText(preferences.getString("etContactPhone1", ""));
		etContactPhone2.setText(preferences.getString("etContactPhone2", ""));
		etContactPhone3.setText(preferences.getString("etContactPhone3", ""));
	}
}
