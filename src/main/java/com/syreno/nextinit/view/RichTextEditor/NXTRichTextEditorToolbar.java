/*
 * Connects the clickable views of a toolbar layout to one shared click handler, which passes the
 * clicked view's id and the attached editor to a single item-click listener. The constructor wires
 * the views at once, so the toolbar must already hold the item container and action_done views.
 * setEditor and setItemClickListener may come later, because the handler reads both fields only at
 * click time.
 */
package com.syreno.nextinit.view.RichTextEditor;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.syreno.nextinit.R;

import jp.wasabeef.richeditor.RichEditor;

public class NXTRichTextEditorToolbar {

    public interface NXTRichTextEditorToolbarItemClickListener
    {
        void onItemClick(int itemId, RichEditor editor);
    }

    private final Toolbar toolbar;
    private ViewGroup itemContainer;

    private RichEditor editor;
    private NXTRichTextEditorToolbarItemClickListener itemClickListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks made before a listener is set are dropped; editor is passed as stored and may
            // still be null.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v.getId(), editor);
            }
        }
    };

    public NXTRichTextEditorToolbar(Toolbar toolbar)
    {
        this.toolbar = toolbar;
        internalInit();
    }

    private void internalInit()
    {
        /*
        * items
        * */
        itemContainer = (ViewGroup) toolbar.findViewById(R.id.nxtricheditor_toolbar_item_container);
        assert itemContainer != null;

        // Only direct children of the container get the handler. Listeners receive each child's
        // view id, so children sharing an id cannot be told apart.
        int numChildren = itemContainer.getChildCount();
        for (int a= 0; a < numChildren; a++)
        {
            View v = itemContainer.getChildAt(a);
            v.setOnClickListener(clickListener);
        }

        /*
        * accept button
        * */
        View done = toolbar.findViewById(R.id.action_done);
        done.setOnClickListener(clickListener);
    }

    public Toolbar getToolbar()
    {
        return this.toolbar;
    }

    public void setEditor(RichEditor editor)
    {
        this.editor = editor;
    }

    public void setItemClickListener(NXTRichTextEditorToolbarItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

}
