/*
 * Wraps RichEditor so that one NXTRichTextEditorListener receives its text changes, focus changes,
 * link clicks, toolbar item clicks and height changes made while focused. innerInit runs from
 * every constructor and registers the editor itself, or anonymous listeners, with the base class;
 * each forwards only when a listener is set. setToolbar wraps an app Toolbar in
 * NXTRichTextEditorToolbar, which routes item clicks back through onItemClick. The toolbar is
 * shown when the editor gains focus and hidden when it loses focus. HTML leaving through getHtml
 * or text-change events passes through clampHtmlText, which strips leading and trailing <br> tags.
 */
package com.syreno.nextinit.view.RichTextEditor;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import jp.wasabeef.richeditor.RichEditor;

public class NXTRichTextEditor extends RichEditor implements RichEditor.OnTextChangeListener,
        NXTRichTextEditorToolbar.NXTRichTextEditorToolbarItemClickListener {

    public interface NXTRichTextEditorListener {
        void onNXTRichTextEditorToolbarItemClick(int itemId, NXTRichTextEditor editor);

        void onNXTRichTextEditorLostFocus(NXTRichTextEditor editor);

        void onNXTRichTextEditorGotFocus(NXTRichTextEditor editor);

        void onNXTRichTextEditorSizeChangedWhileEditing(NXTRichTextEditor editor, int sizeChangedBy);

        void onNXTRichTextEditorTextChange(NXTRichTextEditor editor, String text);

        boolean onNXTRichTextEditorLinkClick(NXTRichTextEditor editor, String url);
    }

    private NXTRichTextEditorToolbar nxtToolbar;
    private NXTRichTextEditorListener nxtRichTextEditorListener;

    private Toolbar toolbar;

    public NXTRichTextEditor(Context context)
    {
        super(context);
        innerInit();
    }

    public NXTRichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerInit();
    }

    public NXTRichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerInit();
    }

    /**
     * Anything set here replaces the editor's own registration from innerInit, so the listener's
     * text-change events stop arriving.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void setOnTextChangeListener(OnTextChangeListener listener) {
        // no can use. use [NXTRichTextEditorListener] instead.
        super.setOnTextChangeListener(listener);
    }

    /**
     * The back key is caught before the keyboard handles it. Focus is cleared in the page editor
     * and on the view, which through the focus listener hides the toolbar and reports lost focus;
     * returning true consumes the event.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            clearFocusEditor();
            clearFocus();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * The Toolbar must already contain the views NXTRichTextEditorToolbar looks up in its
     * constructor. Until this is called, toolbar stays null and the focus handler leaves
     * visibility alone.
     */
    public void setToolbar(Toolbar toolbar)
    {
        this.toolbar = toolbar;
        this.nxtToolbar = new NXTRichTextEditorToolbar(toolbar);
        this.nxtToolbar.setEditor(this);
        this.nxtToolbar.setItemClickListener(this);
    }

    public Toolbar getToolbar()
    {
        return this.toolbar;
    }

    private void innerInit()
    {
        // This registration makes onTextChange below the path through which text changes reach the
        // listener.
        super.setOnTextChangeListener(this);

        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Toolbar visibility is switched only while a listener is set, because both
                // branches sit inside this null check.
                if (nxtRichTextEditorListener != null)
                {
                    if (hasFocus) {
                        nxtRichTextEditorListener.onNXTRichTextEditorGotFocus(NXTRichTextEditor.this);
                        if (toolbar != null)
                            toolbar.setVisibility(View.VISIBLE);
                    } else {
                        nxtRichTextEditorListener.onNXTRichTextEditorLostFocus(NXTRichTextEditor.this);
                        if (toolbar != null)
                            toolbar.setVisibility(View.GONE);
                    }
                }
            }
        });

        super.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only changes of the bottom edge count, and only while the editor is enabled and
                // focused. For example, a bottom going from 1200 to 800 reports -400; an unchanged
                // bottom reports nothing.
                if (isEnabled() && hasFocus() && oldBottom != bottom) {
                    int bottomDiff = bottom - oldBottom;

                    if (nxtRichTextEditorListener != null)
                        nxtRichTextEditorListener.onNXTRichTextEditorSizeChangedWhileEditing(NXTRichTextEditor.this, bottomDiff);
                }
            }
        });

        super.setOnLinkListener(new OnLinkClickListener() {
            @Override
            public boolean onLinkClick(String url) {
                if (nxtRichTextEditorListener != null)
                    return nxtRichTextEditorListener.onNXTRichTextEditorLinkClick(NXTRichTextEditor.this, url);
                // Without a listener, false is returned to the base editor.
                return false;
            }
        });
    }




    /**
     * Called by NXTRichTextEditorToolbar for item and done clicks; the editor argument is ignored
     * and this is passed instead.
     */
    @Override
    public void onItemClick(int itemId, RichEditor editor)
    {
        if (nxtRichTextEditorListener != null)
            nxtRichTextEditorListener.onNXTRichTextEditorToolbarItemClick(itemId, this);
    }

    public void setNxtRichTextEditorListener(NXTRichTextEditorListener nxtRichTextEditorListener) {
        this.nxtRichTextEditorListener = nxtRichTextEditorListener;
    }

    @Override
    public String getHtml()
    {
        // A null from the base becomes an empty string, and "<br>" alone also becomes "".
        return clampHtmlText(super.getHtml());
    }

    @Override
    public void onTextChange(String text)
    {
        if (nxtRichTextEditorListener != null)
            nxtRichTextEditorListener.onNXTRichTextEditorTextChange(this, clampHtmlText(text));
    }

    /**
     * Trims whitespace, then repeatedly strips <br> from both ends. For example, " <br><br>Hi<br>
     * " becomes "Hi". Inner tags and forms such as <br/> stay, and whitespace exposed after a tag
     * is removed is not trimmed again, so "<br> <br>x" becomes " <br>x".
     */
    private String clampHtmlText(String theText)
    {
        String text;
        if (theText == null)
            text = "";
        else
            text = theText.trim();

        while (text.startsWith("<br>")) {
            text = text.substring("<br>".length());
        }

        while (text.endsWith("<br>")) {
            text = text.substring(0, text.length() - "<br>".length());
        }

        return text;
    }
}
