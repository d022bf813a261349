// Stand-in for FloatLabel (with the app's getLabel).
package com.iangclifton.android.floatlabel;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A FrameLayout holding an EditText and a small label above it. While the field is empty its hint
 * shows; once it has text the hint goes and the label shows the label text instead.
 */
public class FloatLabel extends FrameLayout {

	private final EditText editText;
	private final TextView label;
	private CharSequence hint;

	public FloatLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		label = new TextView(context);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		label.setVisibility(View.INVISIBLE);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

		editText = new EditText(context);
		final LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		editParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
		addView(editText, editParams);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLabel();
			}
		});
	}

	public EditText getEditText() {
		return editText;
	}

	public TextView getLabel() {
		return label;
	}

	/**
	 * The same text serves as hint and as label.
	 */
	public void setLabel(CharSequence text) {
		setLabel(text, text);
	}

	/**
	 * hint shows in the empty field, labelText above the filled one.
	 */
	public void setLabel(CharSequence hint, CharSequence labelText) {
		this.hint = hint;
		label.setText(labelText);
		updateLabel();
	}

	private void updateLabel() {
		final boolean empty = TextUtils.isEmpty(editText.getText());
		editText.setHint(empty ? hint : null);
		label.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
	}
}
