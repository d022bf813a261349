/*
 * Blocks touches to the children while the error flag is set. Intercepting claims each event for
 * this frame, and onTouchEvent then consumes it, so no child and no parent handles it.
 */
package com.syreno.nextinit.view.error;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Content frame that stops touches from reaching its children while the error view laid over it
 * (NextinitBaseFragment.NXTErrorView) is showing.
 */
public class NXTFrameLayout extends FrameLayout {

    private boolean errorSet;

    public NXTFrameLayout(Context context) {
        super(context);
    }

    public NXTFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXTFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setErrorSet(boolean errorSet) {
        this.errorSet = errorSet;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the rest of the gesture to this frame's onTouchEvent instead of to
        // a child.
        return errorSet || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the flag off, normal FrameLayout handling decides.
        return errorSet || super.onTouchEvent(event);
    }
}
