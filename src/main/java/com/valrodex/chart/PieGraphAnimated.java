/*
 * Sweeps a light-grey pie by sharing one angle between an animator and onDraw: attaching starts a
 * fresh ValueAnimator that moves sweepAngle from 0 to 360 and invalidates on every frame, and
 * detaching cancels and drops it so no callback outlives the view.
 */
package com.valrodex.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled pie, centred in the view, whose slice sweeps round from twelve o'clock each time the
 * view is attached.
 */
public class PieGraphAnimated extends View {

	private static final long SWEEP_MS = 600;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	/**
	 * Starts at a full circle, so a pie drawn before any animation shows whole; a sweep cancelled
	 * by detaching leaves the last animated angle here.
	 */
	private float sweepAngle = 360f;
	private ValueAnimator animator;

	public PieGraphAnimated(Context context) {
		super(context);
		paint.setColor(Color.LTGRAY);
	}

	public PieGraphAnimated(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new animator on each attach, so re-attaching restarts the sweep from 0.
		animator = ValueAnimator.ofFloat(0f, 360f);
		animator.setDuration(SWEEP_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				sweepAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The diameter is the smaller content side, centred in the larger one; a 300 by 200
		// content area with no padding gives d 200, left 50, top 0.
		float d = Math.min(w, h);
		if (d <= 0) {
			return;
		}
		float left = getPaddingLeft() + (w - d) / 2;
		float top = getPaddingTop() + (h - d) / 2;
		bounds.set(left, top, left + d, top + d);
		// Canvas angles run clockwise from three o'clock, so -90 is straight up; true closes the
		// arc through the centre as a wedge.
		canvas.drawArc(bounds, -90f, sweepAngle, true, paint);
	}
}
