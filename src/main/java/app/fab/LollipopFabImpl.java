/*
 * Subclass of FloatingActionButtonImpl that drives elevation and translationZ through a
 * StateListAnimator installed on s. j builds and installs that animator, c reads elevation back
 * from s, and d fills the rect passed in. The overrides g, i, n and r are empty, so calls to them
 * have no effect here.
 */
package app.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

import shadow.ShadowHelper;

import java.util.ArrayList;

public class LollipopFabImpl extends FloatingActionButtonImpl {
	public LollipopFabImpl(FloatingActionButton floatingActionButton, ShadowHelper shadowHelper) {
		super(floatingActionButton, shadowHelper);
	}

	@Override
	public void h() {
		this.s();
	}

	@Override
	public void g() {
	}

	/**
	 * Each of the first four state sets gets an animator that sets elevation at once and moves
	 * translationZ over 100 ms. State set y uses pressedTranslationZ, while z, A and B use
	 * hoveredFocusedTranslationZ.
	 */
	@Override
	public void j(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
		StateListAnimator stateListAnimator = new StateListAnimator();
		// Animate elevation and translationZ to our values when pressed
		stateListAnimator.addState(FloatingActionButtonImpl.y, this.createElevationAnimator(elevation, pressedTranslationZ));
		// Same deal for when hovered/focused
		stateListAnimator.addState(FloatingActionButtonImpl.z, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
		// Same deal for when hovered/focused
		stateListAnimator.addState(FloatingActionButtonImpl.A, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
		// Same deal for when hovered/focused
		stateListAnimator.addState(FloatingActionButtonImpl.B, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
		AnimatorSet set = new AnimatorSet();
		ArrayList<Animator> animatorList = new ArrayList<Animator>();
		// For state set C the steps run one after another: elevation is set instantly, then
		// translationZ goes to 0 over 100 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this.s, "elevation", new float[]{elevation}).setDuration(0);
		animatorList.add(animator);
		// On API 24 and below, an extra 100 ms step is inserted first. It holds translationZ at
		// the value it had when j ran, so the drop to 0 starts 100 ms later.
		if (Build.VERSION.SDK_INT <= 24) {
			animator = ObjectAnimator.ofFloat(this.s, View.TRANSLATION_Z, new float[]{this.s.getTranslationZ()}).setDuration(100);
			animatorList.add(animator);
		}
		animator = ObjectAnimator.ofFloat(this.s, View.TRANSLATION_Z, new float[]{0.0f}).setDuration(100);
		animatorList.add(animator);
		set.playSequentially(animatorList.toArray(new Animator[0]));
		set.setInterpolator(FloatingActionButtonImpl.x);
		stateListAnimator.addState(FloatingActionButtonImpl.C, set);
		// State set D sends both elevation and translationZ to 0.
		stateListAnimator.addState(FloatingActionButtonImpl.D, this.createElevationAnimator(0.0f, 0.0f));

		// Installing a new StateListAnimator replaces any one set by an earlier call to j.
		this.s.setStateListAnimator(stateListAnimator);

		// When o() is true, s() updates the button's padding.
		if (this.o()) {
			this.s();
		}
	}

	@Override
	public float c() {
		return this.s.getElevation();
	}

	@Override
	public void i(int[] iArray) {
	}

	@Override
	public void n(ColorStateList colorStateList) {
	}

	@Override
	public void r() {
	}

	@Override
	public boolean o() {
		// Returns true when the k flag on the enclosing object of t is set, or when q() returns
		// false. j uses this result to decide whether to call s().
		return ((FloatingActionButton.ShadowDelegateImpl)this.t).this$0.k || !this.q();
	}

	@Override
	public void d(Rect rect) {
		if (((FloatingActionButton.ShadowDelegateImpl)this.t).this$0.k) {
			super.d(rect);
		} else {
			// Without the k flag, all four sides get the same value: 0 when q() is true, otherwise
			// minus half of s.getSizeDimension(). For example, 56 gives -28 on every side, and
			// because integer division truncates, 57 also gives -28.
			int sizeDiff = 0;
			if (!this.q()) {
				sizeDiff = -this.s.getSizeDimension() / 2;
			}
			rect.set(sizeDiff, sizeDiff, sizeDiff, sizeDiff);
		}
	}

    /**
     * Both child animators start together: elevation jumps at once while translationZ moves over
     * 100 ms using interpolator x.
     */
    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this.s, "elevation", new float[] {elevation}).setDuration(0L))
        	.with(ObjectAnimator.ofFloat(this.s, View.TRANSLATION_Z, new float[] {translationZ}).setDuration(100L));
        set.setInterpolator(FloatingActionButtonImpl.x);
        return set;
    }
}
