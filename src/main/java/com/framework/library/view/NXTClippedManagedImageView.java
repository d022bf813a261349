/*
 * Turns a clip fraction from 0 to 1 into the image drawable level, which drawables such as
 * ClipDrawable use to decide how much of the image to show.
 */
package com.framework.library.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class NXTClippedManagedImageView extends AspectRatioManagedImageView {

    private float clipPercent;
    int clipGravity;
    int clipOrientation;
    ClipDrawable clipDrawable;

    public NXTClippedManagedImageView(Context context) {
        super(context);

        internalInit();
    }

    public NXTClippedManagedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        internalInit();
    }

    private void internalInit() {

    }

    /**
     * Example: 0.25 becomes level 2500. The fraction is also kept in clipPercent.
     */
    public void setClip(float normalizedClip) {
        clipPercent = normalizedClip;

        // image levels range from 0 to 10000
        setImageLevel((int)(normalizedClip * 10000.0f));
    }
}
