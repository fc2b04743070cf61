/*
 * Provides an image view that keeps redrawing itself and reports, through isCanContinue, once it
 * has completed enough draws.
 */
package com.selmelia.royaljourney2.google;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {
    private final int SKIP_DRAW_TICK = 3;

    private int drawCount = 0;

    private boolean isContinue = false;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Requests another draw from inside onDraw, so frames keep coming while the view is
        // attached.
        postInvalidate();

        // Draws 1 to 3 raise drawCount to 3; the fourth draw finds 3 not below SKIP_DRAW_TICK and
        // sets isContinue, which nothing resets.
        if (!isContinue) {
            if (drawCount < SKIP_DRAW_TICK) {
                drawCount++;
            } else {
                isContinue = true;
                drawCount = 0;
            }
        }
    }

    public boolean isCanContinue() {
        return isContinue;
    }
}
