/*
 * Draws a background circle with a colored arc on top that grows clockwise from the top, and
 * animates it by redrawing itself. startAnimation records a duration in seconds and a target
 * fraction of a full turn, and flags the next draw to take its start time. draw then works out the
 * sweep from the elapsed time and keeps invalidating until the duration has passed. The stroke
 * width set here insets both shapes so the stroke stays inside the view.
 */
package com.framework.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class AnimatedCircledView extends CircledView {
    float strokeWidth;
    int mainColor;
    float circlePercentAnimEnd;
    boolean animating;
    double animStartTime;
    int animationTotalTime;

    public AnimatedCircledView(Context context) {
        super(context);
        init(null, 0);
    }

    public AnimatedCircledView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(attributeSet, 0);
    }

    public AnimatedCircledView(Context context, AttributeSet attributeSet, int arg) {
        super(context, attributeSet, arg);
        init(attributeSet, arg);
    }

    /**
     * totalTimeAnimation is in seconds, because draw multiplies it by 1000 to compare it with
     * milliseconds; percentEndNormalized is a fraction of 360 degrees.
     */
    public void startAnimation(int totalTimeAnimation, float percentEndNormalized) {
        animationTotalTime = totalTimeAnimation;
        circlePercentAnimEnd = percentEndNormalized;
        animating = true;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;

        // Both shapes share this paint, so switching to STROKE also turns the background circle
        // into a ring.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void init(AttributeSet attributeSet, int arg) {
        super.init(attributeSet, arg);

        // -1 marks that no start time has been taken yet.
        animStartTime = -1;
        invalidate();
    }

    public void setMainColor(int color) {
        this.mainColor = color;
        invalidate();
    }

    /**
     * Replaces the parent's drawing instead of calling super.draw. Example with 2 seconds and
     * 0.75: after 1000 ms the fraction is 0.5, so the sweep is min(270, 135) = 135 degrees; from
     * 2000 ms on it stays at 270.
     */
    @Override
    public void draw(Canvas canvas) {
        double curTime = System.currentTimeMillis();
        // The first frame after startAnimation fixes the start time, so elapsed time counts from
        // that frame.
        if (animating) {
            animStartTime = curTime;
            animating = false;
        }

        float timeSinceStart = (float) (curTime - animStartTime) * 1.0f;
        float percentNormalized = ((0.001f * timeSinceStart) / animationTotalTime);

        int angle = Math.min((int) (circlePercentAnimEnd * 360), (int) (360 * percentNormalized * circlePercentAnimEnd));

        paint.setColor(bgColor);
        RectF oval = new RectF();
        // Half the stroke is inset on each side so the whole stroke width fits inside the view
        // bounds.
        oval.set(strokeWidth / 2.0f, strokeWidth / 2.0f, getWidth() - strokeWidth / 2.0f, getHeight() - strokeWidth / 2.0f);
        int minWH = Math.min(getWidth(), getHeight());
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (minWH - strokeWidth) / 2.0f, paint);

        paint.setColor(mainColor);
        // 270 degrees is the top of the oval and positive sweeps run clockwise; useCenter false
        // draws only the arc.
        canvas.drawArc(oval, 270, angle, false, paint);

        // Keeps requesting frames until the elapsed milliseconds reach the duration.
        if (timeSinceStart < animationTotalTime * 1000.0f) {
            invalidate();
        }
    }
}
