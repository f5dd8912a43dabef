/*
 * Builds, in code, a semi-transparent loading card: a spinner box above a message label, both
 * inside one full-width container, and fades that container in and out. The constructor only
 * creates the view tree; the caller must add container to its own layout before show or hide have
 * a visible effect. show and hide each start a new alpha animation on container, and hide leaves
 * it INVISIBLE when its animation ends.
 */
package app.browser;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenbetix.k8.R;

public class LoadingOverlay {
    public RelativeLayout container;
    public TextView messageView;

    public LoadingOverlay(final Activity activity, String message) {
        container = new RelativeLayout(activity);
        // All sizes here are raw pixels, not dp. The container is 390 px tall and centred, which
        // leaves room for the 270 px spinner box at its top and the 100 px message at its bottom.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 390);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(params);

        RelativeLayout loaderContainer = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(270, 270);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loaderContainer.setLayoutParams(params2);
        loaderContainer.setBackgroundResource(R.drawable.round_loader);
        // The cast needs round_loader to inflate to a GradientDrawable, otherwise it throws
        // ClassCastException. #33000000 is ARGB black at alpha 0x33, that is 51 of 255, about 20%
        // opacity.
        GradientDrawable loaderBackground = (GradientDrawable) loaderContainer.getBackground();
        loaderBackground.setColor(Color.parseColor("#33000000"));
        container.addView(loaderContainer);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(230, 230);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        ProgressBar pb = new ProgressBar(activity, null, android.R.attr.progressBarStyleInverse);
        // SRC_IN with opaque white recolours the spinner drawable white while keeping its shape.
        pb.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.SRC_IN);
        pb.setLayoutParams(params3);
        loaderContainer.addView(pb);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 100);
        params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setBackgroundResource(R.drawable.round_loader2);
        // The same GradientDrawable cast requirement applies here, to round_loader2.
        GradientDrawable messageBackground = (GradientDrawable) messageView.getBackground();
        messageBackground.setColor(Color.parseColor("#33000000"));
        // The 30 px side padding keeps the text off the background's edges, while the WRAP_CONTENT
        // width lets the label grow with the message.
        messageView.setPadding(30, 0, 30, 0);
        messageView.setGravity(Gravity.CENTER);
        messageView.setLayoutParams(params4);
        messageView.setTextColor(0xFFFFFFFF);
        container.addView(messageView);
    }

    /**
     * With fadeOut false the duration stays 0, so the container disappears at once instead of
     * fading from 0.8 to 0 alpha over 500 ms.
     */
    public void hide(Boolean fadeOut) {
        int endTime = 0;
        if (fadeOut) {
            endTime = 500;
        }
        Animation animation1 = new AlphaAnimation(0.8f, 0.0f);
        animation1.setInterpolator(new AccelerateInterpolator());
        animation1.setStartOffset(0);
        animation1.setDuration(endTime);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(animation1);
        container.startAnimation(animation);

        // An AlphaAnimation does not change the view's own alpha. Without this listener the
        // container would reappear at full opacity once the fade ended. INVISIBLE keeps it hidden
        // while it still takes up layout space.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                container.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {    }

        });
    }

    public void show() {
        int endTime = 500;
        // Visibility is restored before animating because hide leaves the container INVISIBLE, and
        // an invisible view's animation is not drawn. The fade then runs from 0 to 0.8 alpha over
        // 500 ms with deceleration.
        container.setVisibility(View.VISIBLE);
        Animation animation1 = new AlphaAnimation(0.0f, 0.8f);
        animation1.setInterpolator(new DecelerateInterpolator());
        animation1.setDuration(endTime);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(animation1);
        container.startAnimation(animation);
    }

}
