// Stand-in for jp.wasabeef.richeditor's RichEditor (with the app's setOrderedList, setUnorderedList, setEditable and setOnLinkListener).
package jp.wasabeef.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A WebView showing an HTML editing area. The HTML is held here in Java, so it can be read and
 * changed without the page's script (which Robolectric does not run); the page only reports what
 * the user types. The formatting calls have no selection to work on, so they apply to the whole
 * text: bold, italic and underline wrap it in (or unwrap it from) b, i or u; the list calls turn
 * its lines into list items and back; removeFormat drops the inline formatting; insertLink adds
 * the link at the end. Every change reaches the OnTextChangeListener.
 */
public class RichEditor extends WebView {

	public interface OnTextChangeListener {
		void onTextChange(String text);
	}

	public interface OnLinkClickListener {
		/**
		 * True when the click was handled.
		 */
		boolean onLinkClick(String url);
	}

	private static final Pattern LINE_BREAK = Pattern.compile("(?i)<br\\s*/?>");
	private static final Pattern INLINE_FORMAT = Pattern.compile("(?i)</?(b|strong|i|em|u|font|span)(\\s[^>]*)?>");
	private static final Pattern LIST_ITEM_SPLIT = Pattern.compile("(?i)</li>\\s*<li>");

	private String html = "";
	private String placeholder = "";
	private boolean editable = true;
	private int editorHeight;
	private OnTextChangeListener textChangeListener;
	private OnLinkClickListener linkListener;

	public RichEditor(Context context) {
		super(context);
		init();
	}

	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Bridge(), "RichEditorBridge");
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The editor page is never replaced: an unhandled link is not followed.
				if (linkListener != null)
					linkListener.onLinkClick(url);
				return true;
			}
		});
		render();
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		this.textChangeListener = listener;
	}

	public void setOnLinkListener(OnLinkClickListener listener) {
		this.linkListener = listener;
	}

	public void setHtml(String html) {
		this.html = html != null ? html : "";
		changed();
	}

	public String getHtml() {
		return html;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder != null ? placeholder : "";
		render();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		render();
	}

	/**
	 * The editing area is at least this many pixels high.
	 */
	public void setEditorHeight(int px) {
		this.editorHeight = px;
		render();
	}

	public void setBold() {
		toggleWrap("b");
	}

	public void setItalic() {
		toggleWrap("i");
	}

	public void setUnderline() {
		toggleWrap("u");
	}

	public void removeFormat() {
		html = INLINE_FORMAT.matcher(html).replaceAll("");
		changed();
	}

	public void setOrderedList() {
		toggleList("ol");
	}

	public void setUnorderedList() {
		toggleList("ul");
	}

	public void insertLink(String href, String title) {
		html += "<a href=\"" + TextUtils.htmlEncode(href) + "\">" + TextUtils.htmlEncode(title) + "</a>";
		changed();
	}

	/**
	 * Takes the caret out of the editing area.
	 */
	public void clearFocusEditor() {
		evaluateJavascript("document.getElementById('editor').blur();", null);
	}

	private void toggleWrap(String tag) {
		final String open = "<" + tag + ">";
		final String close = "</" + tag + ">";
		if (html.startsWith(open) && html.endsWith(close) && html.length() >= open.length() + close.length())
			html = html.substring(open.length(), html.length() - close.length());
		else
			html = open + html + close;
		changed();
	}

	/**
	 * A list of this kind goes back to lines; a list of the other kind, or plain lines, become a
	 * list of this kind.
	 */
	private void toggleList(String tag) {
		final boolean wasThisList = isList(tag);
		final List<String> lines = new ArrayList<String>();
		if (wasThisList || isList(tag.equals("ol") ? "ul" : "ol")) {
			// "<ol><li>" and "<ul><li>" (and their ends) have the same length.
			final String inner = html.substring("<ol><li>".length(), html.length() - "</li></ol>".length());
			for (String item : LIST_ITEM_SPLIT.split(inner, -1))
				lines.add(item);
		} else {
			for (String line : LINE_BREAK.split(html, -1))
				lines.add(line);
		}
		final StringBuilder out = new StringBuilder();
		if (wasThisList) {
			for (String line : lines) {
				if (out.length() > 0)
					out.append("<br>");
				out.append(line);
			}
		} else {
			out.append('<').append(tag).append('>');
			for (String line : lines)
				out.append("<li>").append(line).append("</li>");
			out.append("</").append(tag).append('>');
		}
		html = out.toString();
		changed();
	}

	private boolean isList(String tag) {
		return html.startsWith("<" + tag + "><li>") && html.endsWith("</li></" + tag + ">");
	}

	private void changed() {
		render();
		if (textChangeListener != null)
			textChangeListener.onTextChange(html);
	}

	/**
	 * Every call reloads the whole page, losing caret and focus; the library loads its editor page
	 * once and updates it by script.
	 */
	private void render() {
		final String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>"
				+ "#editor{outline:0;min-height:" + editorHeight + "px}"
				+ "#editor:empty:before{content:attr(placeholder);color:#999}</style></head><body>"
				+ "<div id=\"editor\" contenteditable=\"" + editable + "\" placeholder=\""
				+ TextUtils.htmlEncode(placeholder) + "\">" + html + "</div><script>"
				+ "var e=document.getElementById('editor');"
				+ "e.addEventListener('input',function(){RichEditorBridge.onInput(e.innerHTML);});"
				+ "</script></body></html>";
		loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
	}

	/**
	 * Called by the page's script, on a WebView thread, when the user edits the text.
	 */
	private final class Bridge {
		@JavascriptInterface
		public void onInput(final String newHtml) {
			post(new Runnable() {
				@Override
				public void run() {
					html = newHtml != null ? newHtml : "";
					if (textChangeListener != null)
						textChangeListener.onTextChange(html);
				}
			});
		}
	}
}
