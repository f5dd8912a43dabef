// Stand-in for the Facebook SDK's link share content, under the names of a minified build: a is
// the link, b_2 its builder.
package f2;

import android.net.Uri;

public class f_2 {
    public final Uri a;

    public f_2(b_2 builder, Object unused) {
        a = builder.a;
    }

    public static class b_2 {
        public Uri a;
    }
}
