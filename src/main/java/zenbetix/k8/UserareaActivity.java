/*
 * Runs the personal-area screen, which has a cellphone form, an SMS code entry and a logged-in
 * panel. Submitting a number starts CellphoneCheckTask, which queries the profile endpoint and
 * then either cross-fades to the code entry or offers registration. A completed code starts
 * LoginTask, which queries the same endpoint with the code; on status 1 it stores the user's hash
 * and names and schedules UserAreaLoginRunnable. Both tasks share the loading overlay and baseUrl.
 * On creation, a stored hash and cellphone go straight to the logged-in panel, whose logout clears
 * them.
 */
package zenbetix.k8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.browser.LoadingOverlay;
import app.browser.UrlHandler;
import app.browser.UserAreaLoginRunnable;

import helpers.JsonHttpClient;
import com.mukesh.OtpView;

import base.BaseActivity;

import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPump;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import otp.OtpCompletionListener;

public class UserareaActivity extends BaseActivity {
	/**
	 * Set to this activity in onCreate. Tasks and listeners use it as the context for preferences,
	 * dialogs and view lookups.
	 */
	public Activity activity;
	public static final int DEFAULT_STATUS = 0;
	/**
	 * Prefix for the profile endpoint. Both tasks append profile.php to it, so onCreate must set
	 * it before either task runs.
	 */
	public String baseUrl;
	public LoadingOverlay loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userarea);
		baseUrl = "https://api.service.example/api/";
		ViewPump.Builder calligraphyBuilder = ViewPump.builder();
		calligraphyBuilder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build()));
		ViewPump.init(calligraphyBuilder.build());
		Toolbar toolbar = findViewById(R.id.toolbar);
		View topBar = getLayoutInflater().inflate(R.layout.top_bar2, null);
		toolbar.addView(topBar);
		TextView textTitle = topBar.findViewById(R.id.title);
		toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();

			}});
		textTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		activity = this;
		// The overlay is added on top of the container and hidden at once. Each task shows it
		// before its request and hides it afterwards.
		loader = new LoadingOverlay(this, "טוען...");
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.container);
        layout.addView(loader.container);
		loader.hide(false);
		textTitle.setText("מרחב אישי");
		SharedPreferences preferences = UrlHandler.getAppPreferences(activity);
		EditText etCellphone = (EditText) findViewById(R.id.input_cellphone);
		// Prefills the number from the phone key; on first run the key is missing and the field
		// stays empty.
		String cellphoneValue = preferences.getString("phone", "");
		etCellphone.setText(cellphoneValue);
		Button submitBtn = (Button) findViewById(R.id.submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserareaActivity activity = UserareaActivity.this;
				int status = DEFAULT_STATUS;
				String cellphone = ((EditText) activity.findViewById(R.id.input_cellphone)).getText().toString();
				// Rejects four characters or fewer: "0501" shows the toast, while "05012" goes on
				// to the server check. No other format test is done here.
				if (cellphone.length() <= 4) {
					Toast.makeText(activity.getApplicationContext(), "יש להזין מספר טלפון נייד תקין", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The String array is passed to execute's varargs as the parameter array
					// itself, which is why doInBackground can cast params back to String[].
					new CellphoneCheckTask().execute(new String[]{cellphone});
				}
			}
		});
		String userareaHash = preferences.getString("userarea_hash", "");
		String userareaCellphone = preferences.getString("userarea_cellphone", "");
		// The user counts as logged in only when both the hash and the cellphone are non-empty. If
		// either key is missing, the empty default keeps the login form.
		if (!(userareaHash.equals("") || userareaCellphone.equals(""))) {
			RelativeLayout loggedDiv = findViewById(R.id.container_logged);
			RelativeLayout loginDiv = findViewById(R.id.container_login);
			TextView userTxt = findViewById(R.id.user_txt);
			userTxt.setText("שלום " + preferences.getString("userarea_fname", "") + " " + preferences.getString("userarea_lname", "") + " ," + "\n" + "מה תרצה/י לעשות?");
			Button logoutBtn = (Button) findViewById(R.id.logout_btn);
			Button profileBtn = (Button) findViewById(R.id.profile_btn);
			// Logout blanks the same four keys LoginTask writes, so this check fails on the next
			// creation. It then fades the login container in over the logged-in panel.
			logoutBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UserareaActivity activity = UserareaActivity.this;
					SharedPreferences pref = UrlHandler.getAppPreferences(activity.activity);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("userarea_cellphone", "");
					editor.putString("userarea_hash", "");
					editor.putString("userarea_fname", "");
					editor.putString("userarea_lname", "");
					editor.commit();
					activity.switchView(activity.findViewById(R.id.container_login), activity.findViewById(R.id.container_logged));
					((OtpView) activity.findViewById(R.id.otp_view)).requestFocus();
				}
			});
			profileBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens the personal area after a one-second delay on the main thread, the
					// same path LoginTask takes on success.
					UserareaActivity activity = UserareaActivity.this;
					(new Handler()).postDelayed(new UserAreaLoginRunnable(activity), 1000);

				}
			});

	        // Shows the logged-in panel directly, with no fade, when stored credentials were
	        // found.
	        loginDiv.setVisibility(View.GONE);
	        loggedDiv.setVisibility(View.VISIBLE);
		}
		OtpView otpView = findViewById(R.id.otp_view);
        otpView.setItemBackground(ContextCompat.getDrawable(this, R.drawable.pin_code));
		otpView.setOtpCompletionListener(new OtpCompletionListener() {
			@Override
			public void onOtpCompleted(String otp) {
				// Reads the number from the field again when the code is completed, so an edit
				// made after the check changes which number LoginTask sends.
				String cellphone = ((EditText) UserareaActivity.this.findViewById(R.id.input_cellphone)).getText().toString();
				UserareaActivity.this.loader.show();
				new LoginTask().execute(new String[]{cellphone, otp});
			}
		});
	}

	/**
	 * Fades viewToHide out over 600 ms. Only when that ends does it swap visibility and fade
	 * viewToShow in over another 600 ms, so a switch takes about 1.2 s in total.
	 */
	public void switchView(final View viewToShow, final View viewToHide) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setDuration(600);
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(alphaAnimation);
		viewToHide.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationEnd(Animation animation) {
				viewToHide.setVisibility(View.GONE);
				viewToShow.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				AccelerateInterpolator interpolator = new AccelerateInterpolator();
				alphaAnimation.setInterpolator(interpolator);
				alphaAnimation.setDuration(600);
				AnimationSet showAnimation = new AnimationSet(false);
				showAnimation.addAnimation(alphaAnimation);
				viewToShow.startAnimation(showAnimation);
			}
			public void onAnimationRepeat(Animation animation) { }
		});
	}

	/**
	 * Takes {cellphone, code} and sends them as cellphone and secret to the profile endpoint.
	 * Returns the reply's status as an Integer.
	 */
	public class LoginTask extends AsyncTask<Object, Void, Object> {
		@Override
		public Object doInBackground(Object[] params) {
			String[] strArray = (String[])params;
			String cellphone = strArray[0];
			String secret = strArray[1];
			JsonHttpClient httpClient = new JsonHttpClient();
			// Stays 0 when the status cannot be read, which onPostExecute treats as a wrong code.
			Integer result = 0;
			HashMap<String, String> urlEncodedData = new HashMap();
			urlEncodedData.put("cellphone", cellphone);
			urlEncodedData.put("secret", secret);
			JSONObject json = httpClient.request(baseUrl + "profile.php", "GET", urlEncodedData);
			Log.d("Create Response", json.toString());
			try {
			    // The status is read before the user object. A reply with a status but no user
			    // therefore still returns that status, while nothing is saved.
			    result = json.getInt("status");
				SharedPreferences preferences = UrlHandler.getAppPreferences(activity);
				SharedPreferences.Editor editor = preferences.edit();
				JSONObject userObj = json.getJSONObject("user");
				editor.putString("userarea_cellphone", cellphone);
				editor.putString("userarea_hash", userObj.getString("hash"));
				editor.putString("userarea_fname", userObj.getString("first_name"));
				editor.putString("userarea_lname", userObj.getString("last_name"));
				// commit runs on the background thread and finishes before onPostExecute schedules
				// the personal area.
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result) {
			Integer status = (Integer) result;
			UserareaActivity.this.loader.hide(true);
			// Only status 1 counts as success; any other value, including the default 0, shows the
			// wrong-code toast.
			if (status == 1) {
				UserareaActivity activity = UserareaActivity.this;
				(new Handler()).postDelayed(new UserAreaLoginRunnable(activity), 1000);
			} else {
				Toast.makeText(UserareaActivity.this.getApplicationContext(), "קוד שגוי", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before doInBackground, so the overlay stays up
			// for the whole request.
			UserareaActivity.this.loader.show();
		}
	}

	/**
	 * Queries the profile endpoint with a cellphone alone and turns the status into the next step.
	 * Status 1 opens the code entry; any other value offers registration or a retry.
	 */
	public class CellphoneCheckTask extends AsyncTask<Object, Void, Object> {
		// Lets dialog listeners reach the owning activity
		public final UserareaActivity outer = UserareaActivity.this;

		@Override
		public Object doInBackground(Object[] params) {
			String[] strArray = (String[])params;
			String cellphone = strArray[0];
			JsonHttpClient httpClient = new JsonHttpClient();
			Integer result = 0;
			HashMap<String, String> urlEncodedData = new HashMap();
			urlEncodedData.put("cellphone", cellphone);
			JSONObject json = httpClient.request(baseUrl + "profile.php", "GET", urlEncodedData);
			Log.d("Create Response", json.toString());
			try {
			    // Left at 0 if the reply has no readable status, which leads to the registration
			    // dialog.
			    result = json.getInt("status");
			} catch (JSONException e) {
			    e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result) {
			Integer status = (Integer) result;
			UserareaActivity.this.loader.hide(true);
			if (status == 1) {
				// Cross-fades from the cellphone container to the SMS container and focuses the
				// code input.
				switchView(activity.findViewById(R.id.container_sms), activity.findViewById(R.id.container_cellphone));
				((OtpView) activity.findViewById(R.id.otp_view)).requestFocus();
			} else {
				// Item order matters: PhoneRegisterClickListener treats index 0 as registration
				// and ignores index 1.
				CharSequence[] options = {
						"הרשמה למרחב האישי",
						"נסה שנית" // or try again
				};
				// The number is read from the field again rather than taken from the task's
				// parameter, and passed on as the registration prefill.
				String cellphone = ((EditText) UserareaActivity.this.findViewById(R.id.input_cellphone)).getText().toString();

				AlertDialog.Builder builder = new AlertDialog.Builder(UserareaActivity.this.activity);
				builder.setTitle("טלפון נייד שגוי או לא קיים במערכת"); // Wrong or nonexisting cellphone
				// The listener gets this task so it can reach the activity through outer.
				builder.setItems(options, new PhoneRegisterClickListener(this, cellphone));
				builder.show();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			UserareaActivity.this.loader.show();
		}
	}

}
