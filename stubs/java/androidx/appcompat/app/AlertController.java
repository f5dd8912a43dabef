// Stand-in for appcompat's package-private AlertController, under the field names of a minified
// build: only the dialog params that the app fills in.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertController {
    public static class AlertParams {
        public final Context a;
        public int c;
        public CharSequence e;
        public CharSequence g;
        public CharSequence h;
        public DialogInterface.OnClickListener i;
        public CharSequence j;
        public DialogInterface.OnClickListener k;

        public AlertParams(Context context) {
            a = context;
        }
    }
}
