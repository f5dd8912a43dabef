package base;

import android.app.Activity;

/**
 * Common base of the app's screens; they use only what Activity itself gives.
 */
public class BaseActivity extends Activity {
}
