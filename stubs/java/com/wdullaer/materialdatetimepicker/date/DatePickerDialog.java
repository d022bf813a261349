// Stand-in for MaterialDateTimePicker's DatePickerDialog (with the app's highlighted days).
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A DialogFragment showing the platform's date picker within the min/max dates, its buttons in the
 * accent colour. The highlighted days are the given number of days after the picked one (or before
 * it), never past the max date; getMaxHightlightedDate gives the last of them.
 */
public class DatePickerDialog extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener listener;
	private final Calendar selected = Calendar.getInstance();
	private Calendar minDate;
	private Calendar maxDate;
	private Integer accentColor;
	private int highlightedDays;
	private boolean highlightPrevious;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		final DatePickerDialog dialog = new DatePickerDialog();
		dialog.listener = listener;
		dialog.selected.set(year, monthOfYear, dayOfMonth);
		return dialog;
	}

	public void setAccentColor(int color) {
		this.accentColor = color;
	}

	public void setMinDate(Calendar minDate) {
		this.minDate = minDate;
	}

	public void setMaxDate(Calendar maxDate) {
		this.maxDate = maxDate;
	}

	/**
	 * days days before the picked day when previous, else after it, are highlighted with it.
	 */
	public void setPreviousOrNextHighlightedDays(int days, boolean previous) {
		this.highlightedDays = days;
		this.highlightPrevious = previous;
	}

	/**
	 * The last highlighted day, or null when no days are highlighted.
	 */
	public Calendar getMaxHightlightedDate() {
		if (highlightedDays <= 0)
			return null;
		final Calendar last = (Calendar) selected.clone();
		if (!highlightPrevious) {
			last.add(Calendar.DAY_OF_MONTH, highlightedDays);
			if (maxDate != null && last.after(maxDate))
				last.setTimeInMillis(maxDate.getTimeInMillis());
		}
		return last;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
				new android.app.DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						selected.set(year, month, dayOfMonth);
						if (listener != null)
							listener.onDateSet(DatePickerDialog.this, year, month, dayOfMonth);
					}
				}, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
		if (minDate != null)
			dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
		if (maxDate != null)
			dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		// Only the button texts take the accent colour here; the library's dialog also tints its
		// header and selected day.
		if (accentColor != null) {
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
						final Button button = dialog.getButton(which);
						if (button != null)
							button.setTextColor(accentColor);
					}
				}
			});
		}
		return dialog;
	}
}
