/*
 * One step of a challenge proposal, where the user enters a plain-text title and a rich-text HTML
 * description. onCreateView inflates the page, attaches a TextWatcher to the title and a listener
 * to the rich editor, and gives the editor a toolbar taken from an ancestor view. Each edit is
 * passed straight to saveTitle or saveDescription, and onResume calls updateFields to refill both
 * fields from the challenge handler. Toolbar clicks apply formatting, or open a prompt dialog
 * whose text is inserted into the description as a link.
 */
package com.syreno.nextinit.challenges.propose.pages;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.framework.library.controller.Controller;
import com.framework.library.util.Constants;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;
import com.syreno.nextinit.view.RichTextEditor.NXTRichTextEditor;
import com.syreno.nextinit.view.dialog.NXTPromptDialog;
import com.syreno.nextinit.view.dialog.NXTSingleDialog;

public class TitleDescriptionChallengeProposePageFragment extends ChallengeProposePageBaseFragment {

    private EditText titleTextView;
    /**
     * Holds the description as HTML; the link dialog inserts into it, and it is read back with
     * getHtml when saving.
     */
    private NXTRichTextEditor descriptionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_propose_challenge_page_layout_title_description, container, false);
        titleTextView = (EditText) v.findViewById(R.id.challenge_title);
        descriptionTextView = (NXTRichTextEditor) v.findViewById(R.id.challenge_description);

        // The watcher is attached before onResume runs updateFields, so the setText there also
        // fires afterTextChanged and saves the loaded title back.
        titleTextView.addTextChangedListener(getTitleTextWatcher());

        // The rich editor toolbar lives in the hosting screen, three levels above the page container
        Toolbar richEditorToolbar = (Toolbar)((View) container.getParent().getParent().getParent()).findViewById(R.id.nxtricheditor_toolbar);
        // The cast needs the host activity to be a NextinitActivity, or it throws
        // ClassCastException; the toolbar must also exist in that ancestor view.
        ColorManager.updateColorForToolBar((NextinitActivity) getActivity(), richEditorToolbar, false);

        descriptionTextView.setPlaceholder(getString(R.string._challenge_propose_pagebox_description_hint));
        descriptionTextView.setEditable(true);
        descriptionTextView.setNxtRichTextEditorListener(getRichWatcherListener());
        // The same toolbar found above is handed to the editor, so its items belong to this
        // description field.
        descriptionTextView.setToolbar(richEditorToolbar);

        // View.getMinimumHeight only exists from API 16, so older devices fall back to a fixed
        // height of 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            descriptionTextView.setEditorHeight(descriptionTextView.getMinimumHeight());
        }
        else {
            descriptionTextView.setEditorHeight(30);
        }


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the page show the handler's current values, not the ones
        // from when it was created.
        updateFields();
    }

    @Override
    public void updateFields() {
        titleTextView.setText(getChallengeHandler().getChallengeTitle());
        descriptionTextView.setHtml(getChallengeHandler().getChallengeDescription());
    }

    @Override
    public String getPageTitle(Context c) {
        return c.getString(R.string._challenge_propose_title_description_title);
    }

    @Override
    public String getPageDetail(Context c) {
        return c.getString(R.string._challenge_propose_title_description_subtitle);
    }

    private TextWatcher getTitleTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves the whole current title after each change, not just the edited range.
                saveTitle(s.toString());
            }
        };
    }

    private NXTRichTextEditor.NXTRichTextEditorListener getRichWatcherListener() {
        return new NXTRichTextEditor.NXTRichTextEditorListener() {
            @Override
            public void onNXTRichTextEditorTextChange(NXTRichTextEditor editor, String text) {
                // Saves editor.getHtml() instead of the plain text argument, so formatting and
                // links are kept.
                saveDescription(editor.getHtml());
            }

            @Override
            public void onNXTRichTextEditorSizeChangedWhileEditing(NXTRichTextEditor editor, int newSize) {

            }

            @Override
            public void onNXTRichTextEditorGotFocus(NXTRichTextEditor editor) {
                Utils.showKeyboard(getContext());

            }

            @Override
            public void onNXTRichTextEditorLostFocus(NXTRichTextEditor editor) {
                Utils.hideKeyboard(getContext());
            }

            @Override
            public void onNXTRichTextEditorToolbarItemClick(int itemID, NXTRichTextEditor editor) {
                switch (itemID) {

                    case R.id.action_done:
                        // Drops focus inside the editor and on the view itself, then hides the
                        // keyboard, which ends editing for this field.
                        editor.clearFocusEditor();
                        editor.clearFocus();
                        Utils.hideKeyboard(getContext());
                        break;

                    case R.id.action_clear:
                        // Removes formatting from the editor's content, using the editor's own
                        // removeFormat.
                        editor.removeFormat();
                        break;

                    case R.id.action_bold:
                        editor.setBold();
                        break;
                    case R.id.action_italic:
                        editor.setItalic();
                        break;
                    case R.id.action_underline:
                        editor.setUnderline();
                        break;
                    case R.id.action_ordered_list:
                        editor.setOrderedList();
                        break;
                    case R.id.action_unordered_list:
                        editor.setUnorderedList();
                        break;
                    case R.id.action_insert_link:
                        // The link is not inserted here; it is added later, when the dialog's
                        // button callback runs.
                        showPromptLinkDialog();
                        break;
                }
            }

            @Override
            public boolean onNXTRichTextEditorLinkClick(NXTRichTextEditor editor, String url) {
                // The clicked URL is put under "extra_uri" and the browser app is opened through
                // Controller; returning true reports the click as handled.
                Bundle b = new Bundle();
                b.putString("extra_uri", url);
                Controller.openApp(getActivity(), Constants.AppType.BROWSER, b, getActivity(), null);
                return true;
            }
        };
    }

    private void showPromptLinkDialog() {

        // Positive and negative buttons get ids 0 and 1, and the dialog can be cancelled; the
        // layout must contain the text input whose id is given here.
        NXTPromptDialog diag = (NXTPromptDialog) new NXTPromptDialog.Builder()
                .setInputPlaceholderText(getString(R.string.com_syreno_nextinit_nextinit_idea_detail_description_richeditor_link_alert_placeholder)).setTextInputResource(R.id.richeditor_prompt_textinput)
                .setCancellable(true, true).setTitle(getString(R.string.com_syreno_nextinit_nextinit_idea_detail_description_richeditor_link_alert_title))
                .setMessage(getString(R.string.com_syreno_nextinit_nextinit_idea_detail_description_richeditor_link_alert_message))
                .setPositiveButton(0, getString(R.string._accept))
                .setNegativeButton(1, getString(R.string.cancel))
                .setLayoutID(R.layout.layout_nxtricheditor_prompt_link_dialog)
                .build();

        diag.setListener(new NXTSingleDialog.NXTSingleDialogInterface() {
            @Override
            public void onCancel(NXTSingleDialog dialog) {

            }

            @Override
            public void onButtonClicked(NXTSingleDialog dialog) {
                NXTPromptDialog diag = (NXTPromptDialog) dialog;
                if (diag != null) {
                    // The entered string is used as both the link target and its visible text;
                    // entering "docs" inserts a link labelled "docs" pointing to "docs".
                    String link = diag.getInputText().toString();
                    descriptionTextView.insertLink(link, link);
                }

            }
        });

        // The dialog is shown without a tag, through the fragment's own FragmentManager.
        diag.show(getFragmentManager(), null);

    }

}
