package com.framework.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that shows its state by itself: dimmed while pressed, more so while disabled, whatever
 * its background.
 */
public class ButtonStates extends Button {

	private static final float ALPHA_PRESSED = 0.7f;
	private static final float ALPHA_DISABLED = 0.4f;

	public ButtonStates(Context context) {
		super(context);
	}

	public ButtonStates(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonStates(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on every state change. Disabled wins over pressed: 0.4, then 0.7, else fully
		// opaque. The text fades too.
		setAlpha(!isEnabled() ? ALPHA_DISABLED : isPressed() ? ALPHA_PRESSED : 1f);
	}
}
