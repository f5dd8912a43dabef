/*
 * Pre-draw hook that keeps fab.m equal to the rotation of fab.s and calls fab.r() only when that
 * rotation changed since the last check.
 */
package app.fab;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

public class RotationListener implements ViewTreeObserver.OnPreDrawListener {
	public final FloatingActionButtonImpl fab;

	public RotationListener(FloatingActionButtonImpl fab) {
		this.fab = fab;
	}

	@Override
	public boolean onPreDraw() {
		float rotation = fab.s.getRotation();
		if (fab.m != rotation) {
			fab.m = rotation;
			fab.r();
		}
		// Returning true lets the frame draw go ahead.
		return true;
	}
}
