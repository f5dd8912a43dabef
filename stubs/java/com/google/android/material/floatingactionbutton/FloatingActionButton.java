// Stand-in for material's FloatingActionButton, whose internals are package-private: a plain image
// button of the normal size with the compat padding flag k, and the shadow delegate that points
// back at it.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.widget.ImageButton;

import shadow.ShadowHelper;

public class FloatingActionButton extends ImageButton {
    public static final int SIZE_DP = 56;
    public boolean k;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public int getSizeDimension() {
        return Math.round(SIZE_DP * getResources().getDisplayMetrics().density);
    }

    public static class ShadowDelegateImpl implements ShadowHelper {
        public final FloatingActionButton this$0;

        public ShadowDelegateImpl(FloatingActionButton button) {
            this$0 = button;
        }
    }
}
