// Stand-in for com.android.ex.chips' RecipientEditTextView (with the app's setMaxChipsCount).
package com.android.ex.chips;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.android.ex.chips.recipientchip.DrawableRecipientChip;

import java.util.Arrays;
import java.util.Comparator;

/**
 * An address field whose recipients become chips. A suggestion chosen from the adapter, or a typed
 * address ended by the tokenizer's separator (or by leaving the field), turns into a
 * DrawableRecipientChip; editing a chip's text turns it back into plain text. Once
 * setMaxChipsCount chips exist, no more are made and suggestions are not entered.
 */
public class RecipientEditTextView extends MultiAutoCompleteTextView {

	private Tokenizer tokenizer;
	private int maxChips = Integer.MAX_VALUE;
	private RecipientEntry chosenEntry;

	public RecipientEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				syncChips(s);
			}
		});
	}

	@Override
	public void setTokenizer(Tokenizer t) {
		super.setTokenizer(t);
		this.tokenizer = t;
	}

	public void setMaxChipsCount(int maxChips) {
		this.maxChips = maxChips;
	}

	/**
	 * The chips in the order they appear in the text.
	 */
	public DrawableRecipientChip[] getSortedRecipients() {
		final Editable text = getText();
		final DrawableRecipientChip[] chips = text.getSpans(0, text.length(), DrawableRecipientChip.class);
		Arrays.sort(chips, new Comparator<DrawableRecipientChip>() {
			@Override
			public int compare(DrawableRecipientChip a, DrawableRecipientChip b) {
				return text.getSpanStart(a) - text.getSpanStart(b);
			}
		});
		return chips;
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		if (selectedItem instanceof RecipientEntry)
			chosenEntry = (RecipientEntry) selectedItem;
		return super.convertSelectionToString(selectedItem);
	}

	@Override
	protected void replaceText(CharSequence text) {
		if (getSortedRecipients().length >= maxChips) {
			chosenEntry = null;
			return;
		}
		super.replaceText(text);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused && tokenizer != null) {
			final Editable text = getText();
			final int start = tokenizer.findTokenStart(text, text.length());
			final String last = text.subSequence(start, text.length()).toString().trim();
			if (last.length() > 0)
				text.replace(start, text.length(), tokenizer.terminateToken(last));
		}
	}

	/**
	 * Drops chips whose text was edited and makes chips of the ended tokens that have none; the
	 * token still being typed (the last one) is left alone.
	 */
	private void syncChips(Editable text) {
		for (DrawableRecipientChip chip : text.getSpans(0, text.length(), DrawableRecipientChip.class)) {
			final int start = text.getSpanStart(chip);
			final int end = text.getSpanEnd(chip);
			if (!TextUtils.equals(text.subSequence(start, end), chip.getOriginalText()))
				text.removeSpan(chip);
		}
		if (tokenizer == null)
			return;
		int chips = text.getSpans(0, text.length(), DrawableRecipientChip.class).length;
		int pos = 0;
		while (pos < text.length()) {
			final int tokenEnd = tokenizer.findTokenEnd(text, pos);
			if (tokenEnd >= text.length())
				break;
			int start = pos;
			int end = tokenEnd;
			while (start < end && Character.isWhitespace(text.charAt(start)))
				start++;
			while (end > start && Character.isWhitespace(text.charAt(end - 1)))
				end--;
			if (start < end && chips < maxChips
					&& text.getSpans(start, end, DrawableRecipientChip.class).length == 0) {
				text.setSpan(makeChip(text.subSequence(start, end).toString()), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				chips++;
			}
			pos = tokenEnd + 1;
		}
	}

	private DrawableRecipientChip makeChip(String tokenText) {
		final Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(tokenText);
		String address = tokenText;
		String display = tokenText;
		if (tokens.length > 0 && !TextUtils.isEmpty(tokens[0].getAddress())) {
			address = tokens[0].getAddress();
			display = !TextUtils.isEmpty(tokens[0].getName()) ? tokens[0].getName() : address;
		}
		if (chosenEntry != null && address.equals(chosenEntry.getDestination())) {
			display = chosenEntry.getDisplayName();
			chosenEntry = null;
		}
		return new DrawableRecipientChip(display, address, tokenText);
	}
}
