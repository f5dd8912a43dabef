// Stand-in for the Facebook SDK's share dialog, under the names of a minified build. There is no
// Facebook app on this device (d gives false) and the web mode is there (f gives it): only the
// web handler accepts content, and its call opens the web sharer for the link.
package g2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

public class a_2 {
    public static final int REQUEST_CODE = 100;
    public final Activity a;
    public List<c2.g_2.a_2> b;

    public a_2(Activity activity) {
        a = activity;
    }

    public static boolean d(Class<?> content) {
        return false;
    }

    public static c2.f_2 f(Class<?> content) {
        return new c2.f_2(true);
    }

    public c2.a_2 e() {
        return new c2.a_2(REQUEST_CODE);
    }

    /** A mode of the Facebook app, which is not installed here. */
    public class AppHandler extends c2.g_2.a_2 {
        public AppHandler(Object unused) {
        }

        @Override
        public boolean a(f2.f_2 content, boolean isBestEffort) {
            return d(f2.f_2.class);
        }

        @Override
        public c2.a_2 b(f2.f_2 content) {
            throw new w1.g_2("The Facebook app is not installed");
        }
    }

    public class e_2 extends AppHandler {
        public e_2(Object unused) {
            super(unused);
        }
    }

    public class c_2 extends AppHandler {
        public c_2(Object unused) {
            super(unused);
        }
    }

    public class g_2 extends AppHandler {
        public g_2(Object unused) {
            super(unused);
        }
    }

    public class b_2 extends AppHandler {
        public b_2(Object unused) {
            super(unused);
        }
    }

    /** The web mode: the sharer page for the content's link. */
    public class f_2 extends c2.g_2.a_2 {
        public f_2(Object unused) {
        }

        @Override
        public boolean a(f2.f_2 content, boolean isBestEffort) {
            return f(f2.f_2.class).a;
        }

        @Override
        public c2.a_2 b(f2.f_2 content) {
            c2.a_2 call = e();
            call.b = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(content.a.toString())));
            return call;
        }
    }
}
