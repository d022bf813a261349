/*
 * Wraps another Drawable and passes drawing, bounds, alpha, intrinsic size, opacity and color
 * filters on to it, while remembering the last filter and color that were set. When the wrapped
 * drawable is null it draws nothing, ignores filter calls and reports the base-class sizes.
 */
package com.framework.library.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Wrapper around a Drawable that keeps track of the color filter applied to it.
 */
public class ColorFilteredDrawable extends Drawable {
	private Drawable drawable;
	private ColorFilter filter;
	/**
	 * Only the color-and-mode overload sets this, so a filter passed as a ColorFilter object
	 * leaves it unchanged.
	 */
	private int color;

	public ColorFilteredDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	
	@Override
	public ColorFilter getColorFilter() {
		return filter;
	}
	
	public int getColor() {
		return color;
	}
	
	public Drawable getDrawable() {
		return drawable;
	}

	@Override
	public void draw(Canvas canvas) {
		if (this.drawable != null)
			this.drawable.draw(canvas);
	}

	/**
	 * Keeps the wrapped drawable's bounds equal to this one's, so it draws in the same area.
	 */
	@Override
	protected void onBoundsChange(Rect bounds) {
		if (this.drawable != null)
			this.drawable.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable != null ? drawable.getIntrinsicWidth() : super.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable != null ? drawable.getIntrinsicHeight() : super.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		if (this.drawable != null)
			this.drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// With nothing to wrap the filter is not stored either, so getColorFilter stays null.
		if (this.drawable != null) {
			filter = cf;
			this.drawable.setColorFilter(cf);
		}
	}

	@Override
	public void setColorFilter(int color, PorterDuff.Mode mode) {
		if (this.drawable != null) {
			this.color = color;
			// Builds a PorterDuffColorFilter from the pair, so getColorFilter returns it just like
			// a filter that was set directly.
			filter = new PorterDuffColorFilter(color, mode);
			this.drawable.setColorFilter(filter);
		}
	}

	@Override
	public int getOpacity() {
		return drawable != null ? drawable.getOpacity() : 0;
	}
	
}
