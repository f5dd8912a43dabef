// Stand-in for material's package-private FloatingActionButtonImpl, under the names of a minified
// build: s is the button, t its shadow delegate, m the last rotation seen; x the animation
// interpolator and y to D the state sets (pressed, hovered and focused, focused, hovered, enabled,
// any). The plainest base that lets a subclass run on a real view.
package com.google.android.material.floatingactionbutton;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import shadow.ShadowHelper;

public abstract class FloatingActionButtonImpl {
    public static final TimeInterpolator x = new AccelerateDecelerateInterpolator();
    public static final int[] y = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] z = {android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] A = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] B = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] C = {android.R.attr.state_enabled};
    public static final int[] D = {};

    public final FloatingActionButton s;
    public final ShadowHelper t;
    public float m;

    public FloatingActionButtonImpl(FloatingActionButton button, ShadowHelper shadowHelper) {
        s = button;
        t = shadowHelper;
    }

    public abstract void h();

    public abstract void g();

    public abstract void j(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

    public abstract float c();

    public abstract void i(int[] state);

    public abstract void n(ColorStateList tint);

    public abstract void r();

    public abstract boolean o();

    /**
     * The padding that leaves room for the shadow: the elevation, rounded up, on each side.
     */
    public void d(Rect rect) {
        int padding = (int) Math.ceil(c());
        rect.set(padding, padding, padding, padding);
    }

    /**
     * Whether the button is shown.
     */
    public boolean q() {
        return s.getVisibility() == View.VISIBLE;
    }

    /**
     * Applies the padding of d to the button.
     */
    public void s() {
        Rect rect = new Rect();
        d(rect);
        s.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }
}
