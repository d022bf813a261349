// Stand-in for PointerPopupWindow.
package com.okry.ppw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A PopupWindow of a fixed width shown below an anchor, with a pointer image above the content
 * aiming at the anchor's centre. In AUTO_OFFSET mode the window is moved sideways to stay the
 * margin inside the screen, and the pointer moves with the anchor.
 */
public class PointerPopupWindow extends PopupWindow {

	public enum AlignMode {
		AUTO_OFFSET
	}

	private final LinearLayout root;
	private final ImageView pointer;
	private final FrameLayout container;
	private int marginScreen;
	private AlignMode alignMode = AlignMode.AUTO_OFFSET;

	public PointerPopupWindow(Context context, int width) {
		super(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		pointer = new ImageView(context);
		root.addView(pointer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		container = new FrameLayout(context);
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		super.setContentView(root);
		// A background lets outside touches dismiss the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void setContentView(View content) {
		if (container == null) {
			// called by PopupWindow's own constructor
			super.setContentView(content);
			return;
		}
		container.removeAllViews();
		if (content != null)
			container.addView(content);
	}

	public void setPointerImageDrawable(Drawable drawable) {
		pointer.setImageDrawable(drawable);
	}

	/**
	 * Pixels kept between the window and the screen edges.
	 */
	public void setMarginScreen(int margin) {
		this.marginScreen = margin;
	}

	public void setOffsetMode(AlignMode mode) {
		this.alignMode = mode;
	}

	public void showAsPointer(View anchor) {
		final int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		final int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
		final int anchorCentre = location[0] + anchor.getWidth() / 2;
		int windowX = anchorCentre - getWidth() / 2;
		if (alignMode == AlignMode.AUTO_OFFSET)
			windowX = Math.max(marginScreen, Math.min(windowX, screenWidth - marginScreen - getWidth()));
		final Drawable drawable = pointer.getDrawable();
		final int pointerWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
		pointer.setTranslationX(anchorCentre - windowX - pointerWidth / 2f);
		showAsDropDown(anchor, windowX - location[0], 0);
	}
}
