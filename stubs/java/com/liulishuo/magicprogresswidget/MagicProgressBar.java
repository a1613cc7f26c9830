// Stands in for MagicProgressWidget's MagicProgressBar (com.liulishuo.magicprogresswidget), a
// library no registry here serves: a View that draws a horizontal bar filled to a percent (0 to 1).
package com.liulishuo.magicprogresswidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MagicProgressBar extends View {
    private static final long SMOOTH_DURATION = 600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float percent;

    public MagicProgressBar(Context context) {
        this(context, null);
    }

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    /** Moves the fill from where it is to the given percent over a short animation. */
    public void setSmoothPercent(float percent) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(this.percent, percent);
        animator.setDuration(SMOOTH_DURATION);
        animator.addUpdateListener(a -> setPercent((Float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight(), w = getWidth();
        // Colours are fixed and attrs are never read, while the library takes its fill and
        // background colours from the layout's attributes.
        paint.setColor(0xFFE0E0E0);
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(0xFF4CAF50);
        canvas.drawRoundRect(0, 0, w * Math.max(0f, Math.min(1f, percent)), h, h / 2, h / 2, paint);
    }
}
