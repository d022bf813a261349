/*
 * A DialogFragment that builds an AlertDialog from values its Builder copies in; build calls
 * createDialog and then configure, which subclasses override to make and fill their own type.
 * onCreateDialog inflates the optional custom layout and hands it to configureDialogFromView. It
 * then calls configureDialogBuilder for title, message and buttons, and configureDialog on the
 * created dialog. Button clicks go to the NXTSingleDialogInterface given to setListener.
 */
package com.syreno.nextinit.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Configured only through its Builder; the fields and the listener are not saved, so a fragment
 * recreated by the system closes itself.
 */
public class NXTSingleDialog extends DialogFragment implements NXTDialogConfigurator
{
    private String title;
    private String negativeText;
    private String positiveText;
    private String message;

    private boolean cancelableOnBackPress;
    private boolean cancelableOnOutsideClick;

    /**
     * The default of zero means no custom view, since onCreateDialog inflates only when this is
     * positive.
     */
    private int layoutId;

    /**
     * Stored for the caller; the dialog itself never reads it.
     */
    private Object customTag;

    public NXTSingleDialogInterface getListener() {
        return listener;
    }

    public void setListener(NXTSingleDialogInterface listener) {
        this.listener = listener;
    }

    private NXTSingleDialogInterface listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system: the Builder values and the caller's listener are gone.
        if (savedInstanceState != null) {
            // Turning off showsDialog means no dialog is built from the empty fields before
            // dismiss takes effect.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The view is inflated without a parent and given to configureDialogFromView before
        // setView, so subclasses such as NXTPromptDialog find their child views here.
        if (layoutId > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(layoutId, null);

            configureDialogFromView(v);

            builder.setView(v);
        }

        configureDialogBuilder(builder);

        AlertDialog diag = builder.create();

        configureDialog(diag);

        // The fragment's cancelable flag also gets the back-press value, because DialogFragment
        // applies its own flag to the dialog after it is created; setting it only on the
        // AlertDialog would be overwritten.
        setCancelable(cancelableOnBackPress);

        return diag;
    }


    /*
    * configurator methods
    * */
    @Override
    public void configureDialogFromView(View root) {}


    @Override
    public void configureDialogBuilder(AlertDialog.Builder builder) {
        builder.setMessage(message);
        builder.setTitle(title);

        // A button appears only when its text is non-null.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Requires a listener from setListener before any click.
                    listener.onButtonClicked(NXTSingleDialog.this);
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The negative button reports through onCancel. Back-press or outside-touch
                    // cancels do not reach the listener, because the fragment's own onCancel is
                    // not overridden.
                    listener.onCancel(NXTSingleDialog.this);
                }
            });
        }
    }

    @Override
    public void configureDialog(AlertDialog diag) {
        diag.setCancelable(cancelableOnBackPress);
        diag.setCanceledOnTouchOutside(cancelableOnOutsideClick);
    }


    /*
    * Getters
    * */
    public int getLayoutId() {return layoutId;}


    public Object getCustomTag() {
        return customTag;
    }

    public void setCustomTag(Object customTag) {
        this.customTag = customTag;
    }

    /*
    * Dialog Interface
    * */
    public interface NXTSingleDialogInterface
    {
        void onButtonClicked(NXTSingleDialog diag);
        void onCancel(NXTSingleDialog diag);
    }

    /*
    * Builder
    * */
    protected static interface DialogConfigurable
    {
        void configure(NXTSingleDialog diag);
        NXTSingleDialog createDialog();
    }

    public static class Builder implements DialogConfigurable
    {
        private String title;
        private String message;
        private String positiveText;
        private int positiveButton;
        private String negativeText;
        private int negativeButton;

        private int layoutId;

        /**
         * Both default to false, so a built dialog cannot be closed by back press or outside touch
         * unless setCancellable is called.
         */
        private boolean cancelableOnBackPressed = false;
        private boolean cancelableOnOutsideClick = false;


        public Builder setLayoutID(int resId)
        {
            this.layoutId = resId;
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int resId, String text)
        {
            this.positiveButton = resId;
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeButton(int resId, String text) {
            this.negativeButton = resId;
            this.negativeText = text;
            return this;
        }

        /**
         * Parameter order is outside touch first, then back press.
         */
        public Builder setCancellable(boolean outside, boolean backPress)
        {
            this.cancelableOnBackPressed = backPress;
            this.cancelableOnOutsideClick = outside;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Subclasses override createDialog and configure rather than this method, so the object
         * returned has the subclass's type while typed as NXTSingleDialog.
         */
        public NXTSingleDialog build()
        {
            NXTSingleDialog diag = createDialog();
            configure(diag);
            return diag;
        }

        @Override
        public void configure(NXTSingleDialog diag) {
            diag.layoutId = this.layoutId;
            diag.message = this.message;
            diag.positiveText = this.positiveText;
            diag.negativeText = this.negativeText;
            diag.cancelableOnBackPress = this.cancelableOnBackPressed;
            diag.cancelableOnOutsideClick = this.cancelableOnOutsideClick;
            diag.title = this.title;
        }

        @Override
        public NXTSingleDialog createDialog() {
            return new NXTSingleDialog();
        }
    }

}
