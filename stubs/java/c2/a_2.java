// Stand-in for the Facebook SDK's app call, under the names of a minified build: b is the intent
// to start, c its request code; a() keeps the call as the pending one.
package c2;

import android.content.Intent;

public class a_2 {
    public static a_2 d;
    public Intent b;
    public final int c;

    public a_2(int requestCode) {
        c = requestCode;
    }

    public void a() {
        d = this;
    }
}
