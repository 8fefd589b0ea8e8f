/*
 * Draws an arc of 270 degrees that an animator turns from 0 to 360 degrees over one second at a
 * steady speed. Each animation step stores the new angle and invalidates the view, so onDraw
 * redraws the arc starting at that angle. By default the animator plays once; setRepeat(true)
 * makes it loop until the view leaves the window, where it is cancelled.
 */
package com.evernote.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A turning arc that shows work in progress; {@link #start()} turns it once, or on and on with repeat set. */
public class MaterialProgressSpinner extends View {

    private static final long TURN_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bounds = new RectF();

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);

    private float angle;

    public MaterialProgressSpinner(Context context) {
        this(context, null);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.rgb(0x00, 0xa8, 0x2d));
        // The stroke is 3 dp converted to pixels; at density 2 it is 6 px wide, and onDraw reuses
        // this width as its inset.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        animator.setDuration(TURN_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                // Invalidating here is what makes onDraw run with the new start angle on each
                // frame.
                invalidate();
            }
        });
    }

    public void setRepeat(boolean repeat) {
        // A repeat count of 0 plays one turn, and INFINITE loops until cancel.
        animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
    }

    public void start() {
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops update callbacks and invalidations once the view is off screen.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The arc fits a square on the shorter side, inset by the full stroke width; a 48x40 px
        // view with a 6 px stroke gets bounds from 6 to 34 on both axes.
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, angle, 270f, false, paint);
    }
}
