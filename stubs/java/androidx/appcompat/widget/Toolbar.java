// Stand-in for appcompat's Toolbar (appcompat 1.6 can't be compiled by Debian's aapt): the
// platform's Toolbar, which is all that the app's screens use of it.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
