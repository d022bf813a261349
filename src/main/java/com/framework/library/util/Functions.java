package com.framework.library.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.EditText;

import com.framework.library.memory.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers for keyboard, cookies, formatting, resources and files.
 */
public final class Functions {

	/**
	 * An e-mail address in the RFC 2822 form (without quoted local parts and IP domains).
	 */
	public static final Pattern rfc2822 = Pattern.compile(
			"[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?",
			Pattern.CASE_INSENSITIVE);

	private Functions() {
	}

	public static void hideKeyboard(Context context, View view) {
		if (context != null && view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flags 0 hide the keyboard whether it was shown implicitly or explicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyBoard(Activity activity, EditText editText) {
		// The keyboard is shown for the focused view, so focus comes first.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Removes every WebView cookie; the callback (may be null) is told when done.
	 */
	public static void removeAllCookies(Context context, ValueCallback<Boolean> callback) {
		CookieManager.getInstance().removeAllCookies(callback);
	}

	/**
	 * The string resource of that name, or the name itself when there is none (the side menu
	 * shows the names of the user's instances through here).
	 */
	public static String getStringResourceByName(String name, Context context) {
		// getIdentifier returns 0 when no string has that name. The name is then shown as it is.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : name;
	}

	/**
	 * The plain text of an HTML fragment, trimmed: tags dropped and entities decoded.
	 */
	public static String escapeHtml(String html) {
		// Block tags leave trailing newlines in the result, which trim removes.
		return Html.fromHtml(html).toString().trim();
	}

	public static String formatFloat(float value, String pattern) {
		// A new format per call, in the default locale. E.g. "0.00" gives 3.14159f as "3.14", or
		// "3,14" where the comma is the decimal sign.
		return new DecimalFormat(pattern).format(value);
	}

	public static String formatDateShort(Date date, Locale locale) {
		return DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
	}

	public static String formatDateWithDefaultFormat(Date date, Locale locale) {
		return DateFormat.getDateInstance(DateFormat.DEFAULT, locale).format(date);
	}

	public static boolean match(Pattern pattern, String text) {
		// Null never matches. matches() needs the whole text to match, not a part of it.
		return text != null && pattern.matcher(text).matches();
	}

	public static int dipToPixels(Context context, int dip) {
		// Rounded, not truncated. E.g. 16 dip at density 2.0 gives 32 px, and 10 dip at 1.5 gives
		// 15.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
	}

	public static DisplayMetrics getScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Copies the content of uri into a file of the app's cache and returns that file's uri, or
	 * null when it cannot be read.
	 */
	public static Uri getInnerPathCopyingUri(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// The timestamped name makes a new file on every call. ".jpg" is used whatever the
			// content is.
			File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(copy);
			try {
				StreamUtils.saveStream(in, out);
			} finally {
				// Both streams are closed whether or not the copy succeeded.
				in.close();
				out.close();
			}
			return Uri.fromFile(copy);
		} catch (Exception e) {
			log(e);
			return null;
		}
	}

	public static byte[] readFully(FileInputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			StreamUtils.saveStream(in, out);
			in.close();
		} catch (IOException e) {
			log(e);
		}
		// After a read error, the bytes read so far are returned, possibly none.
		return out.toByteArray();
	}

	public static void log(Exception e) {
		// String.valueOf turns a null message into "null", since Log does not take a null message.
		Log.e("Functions", String.valueOf(e.getMessage()), e);
	}
}
