// Stand-in for com.android.ex.chips' DrawableRecipientChip.
package com.android.ex.chips.recipientchip;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * A span that draws one recipient of a RecipientEditTextView as a rounded chip with its display
 * name, in place of the text it covers.
 */
public class DrawableRecipientChip extends ReplacementSpan {

	private static final int BACKGROUND = 0xFFE0E0E0;

	private final CharSequence display;
	private final CharSequence value;
	private final CharSequence originalText;

	/**
	 * originalText is the text the chip covers, value the address it stands for.
	 */
	public DrawableRecipientChip(CharSequence display, CharSequence value, CharSequence originalText) {
		this.display = display;
		this.value = value;
		this.originalText = originalText;
	}

	public CharSequence getValue() {
		return value;
	}

	public CharSequence getOriginalText() {
		return originalText;
	}

	private float padding(Paint paint) {
		return paint.getTextSize() / 2;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		if (fm != null)
			paint.getFontMetricsInt(fm);
		return Math.round(paint.measureText(display, 0, display.length()) + 2 * padding(paint));
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		final int color = paint.getColor();
		final float width = paint.measureText(display, 0, display.length()) + 2 * padding(paint);
		final float radius = (bottom - top) / 2f;
		paint.setColor(BACKGROUND);
		canvas.drawRoundRect(new RectF(x, top, x + width, bottom), radius, radius, paint);
		paint.setColor(color);
		canvas.drawText(display, 0, display.length(), x + padding(paint), y, paint);
	}
}
