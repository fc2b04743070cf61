/*
 * Shows a white square loading marker inside a rectangle of a root view and animates it endlessly.
 * run and stop both hop to the UI thread; run first clears any previous marker and animator so
 * only one runs at a time, and stop only clears. One value from 0 to 1 drives the marker's offset
 * from the rectangle's corner: linearly for x, through the parabola for y.
 */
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
    interface BiFunction<T, U, R> {
        R apply(T t, U u);
    }

    LoadingAnimation(ViewGroup rootView, int x, int y, int width, int height){
        mRootView = rootView;
        rect = new Rectangle();
        rect.setBounds(x, y, width, height);
        // Offset from the top for progress t (0..1) over a height h: h at both ends, 0 midway.
        parabola = (t, h) -> h * (2f * t - 1f) * (2f * t - 1f);
    }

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
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (loadingView != null) {
            mRootView.removeView(loadingView);
            loadingView = null;
        }
    }

    private FrameLayout.LayoutParams getLayoutParameters(final Activity activity) {
        // A square a quarter of the rect's smaller side, at the rect's top-left corner.
        int size = Math.max(1, Math.min(rect.width, rect.height) / 4);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = rect.x;
        params.topMargin = rect.y;
        return params;
    }

    private void startAnimation(Activity activity) {
        final FrameLayout.LayoutParams params = getLayoutParameters(activity);
        final View marker = new View(activity);
        marker.setBackgroundColor(0xFFFFFFFF);
        mRootView.addView(marker, params);
        loadingView = marker;

        // The marker hops across the rect and back along the parabola.
        final float spanX = rect.width - params.width;
        final float spanY = rect.height - params.height;
        // Example: a 200 by 100 rect with size 25 gives spanX 175 and spanY 75; at t = 0.25 the
        // marker sits at x 43.75 and y 75 times 0.25 = 18.75, and at t = 0.5 it reaches the top.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE plays 0 to 1 and then back, 1000 ms each way, so the marker returns along the
        // same arc.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(animation -> {
            float t = (Float) animation.getAnimatedValue();
            marker.setTranslationX(t * spanX);
            marker.setTranslationY(parabola.apply(t, spanY));
        });
        animator.start();
    }

}
