package com.selmelia.royaljourney2.google;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.solver.widgets.Rectangle;

public class LoadingAnimation {
    private View loadingView;
    private ValueAnimator animator;
    private ViewGroup mRootView;
    private BiFunction<Float,Float,Float> parabola;
    private Rectangle rect;
    /**
     * Local two-argument function type, so the parabola field does not need java.util.function.
     */
    interface BiFunction<T, U, R> {
        R apply(T t, U u);
    }

    LoadingAnimation(ViewGroup rootView, int rectWidth, int rectHeight, int paramsLeft, int paramsRight){

    }

    /**
     * Both run and stop post to the UI thread, so they can be called from any thread. run always
     * clears before it starts.
     */
    public void run(final Activity activity) {
        activity.runOnUiThread(() -> {
            clearAnimation();
            startAnimation(activity);
        });
    }

    public void stop(final Activity activity) {
        activity.runOnUiThread(() -> {
            clearAnimation();
        });
    }

    private void clearAnimation() {
    }

    private FrameLayout.LayoutParams getLayoutParameters(final Activity activity) {

        return null;
    }

    private void startAnimation(Activity activity) {

    }

}
