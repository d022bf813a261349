/*
 * Measures the view from the given width and the drawable's intrinsic size, and leaves the
 * measuring to ImageView whenever that ratio cannot be used.
 */
package com.framework.library.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * ManagedImageView whose height follows its width in the aspect ratio of the image it shows,
 * unless the layout fixes the height.
 */
public class AspectRatioManagedImageView extends ManagedImageView {

	public AspectRatioManagedImageView(Context context) {
		super(context);
	}

	public AspectRatioManagedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// The view falls back when there is no drawable or no intrinsic size (some drawables
		// report -1), when there is no width to scale from, or when the height is already fixed.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The long product keeps a wide view times a tall image from overflowing an int; for width
		// 1080 and an image of 400x300 this gives 1080*300/400 = 810.
		int height = (int) ((long) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			// Under AT_MOST the height is capped, so the shown ratio can then differ from the
			// image's.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}
}
