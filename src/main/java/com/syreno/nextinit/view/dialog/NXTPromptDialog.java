/*
 * Adds a text input to NXTSingleDialog. Its Builder copies the hint text and the input view's id
 * onto the dialog. When the custom layout is inflated, configureDialogFromView looks up that
 * TextInputLayout and sets the hint. getInputText reads what the user typed, so it only works
 * after the dialog is created with a layout id whose view contains that input.
 */
package com.syreno.nextinit.view.dialog;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.view.View;

public class NXTPromptDialog extends NXTSingleDialog
{

    private String placeholderInputText;
    /**
     * -1 marks "not set", which the assertion in configureDialogFromView checks.
     */
    private int textInputResource = -1;

    /*
    * Getters
    * */
    private TextInputLayout textInput;
    public Editable getInputText() {return textInput.getEditText().getText();}


    /*
        * configurator methods
        * */
    @Override
    public void configureDialogFromView(View root)
    {
        assert textInputResource != -1;
        super.configureDialogFromView(root);

        View v = root.findViewById(textInputResource);

        textInput = (TextInputLayout) v;
        assert textInput != null;

        textInput.setHint(placeholderInputText);
    }

    public static class Builder extends NXTSingleDialog.Builder
    {
        private String placeholderInputText;
        private int textInputResource;

        public Builder setInputPlaceholderText(String placeholder)
        {
            placeholderInputText = placeholder;
            return this;
        }

        public Builder setTextInputResource(int inputTextResource)
        {
            this.textInputResource = inputTextResource;
            return this;
        }

        /**
         * The result is typed as NXTSingleDialog, so callers cast it to NXTPromptDialog to reach
         * getInputText.
         */
        @Override
        public NXTSingleDialog build() {
            return super.build();
        }

        @Override
        public void configure(NXTSingleDialog diag) {
            super.configure(diag);

            // If a subclass's createDialog returns a plain NXTSingleDialog, the prompt fields are
            // skipped.
            if (diag instanceof NXTPromptDialog) {
                NXTPromptDialog customDiag = (NXTPromptDialog) diag;
                customDiag.placeholderInputText = placeholderInputText;
                customDiag.textInputResource = textInputResource;
            }
        }

        @Override
        public NXTPromptDialog createDialog() {
            return new NXTPromptDialog();
        }


    }
}
