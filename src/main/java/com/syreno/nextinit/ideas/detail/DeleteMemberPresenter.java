package com.syreno.nextinit.ideas.detail;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.syreno.nextinit.R;

/**
 * Presenter for the Delete Member form
 */
class DeleteMemberPresenter {

    /**
     * onOk fires only from the accept button. Cancel closes the dialog silently.
     */
    interface DeleteMemberPresenterListener {

        void onOk();

    }

    private final DeleteMemberPresenterListener listener;
    private Button btAccept;
    private Button btCancel;

    private AlertDialog dialog;

    /**
     * @param activity Common activity where the delete member form will be opened
     * @param listener The listener to get the events of the form
     */
    DeleteMemberPresenter(Activity activity, DeleteMemberPresenterListener listener) {
        this.listener = listener;

        // Inflate dialog layout
        final View alertLayout = activity.getLayoutInflater().inflate(R.layout.dialog_delete_member, null);

        // Get references
        btAccept = (Button) alertLayout.findViewById(R.id.dialog_delete_member_accept_button);
        btCancel = (Button) alertLayout.findViewById(R.id.dialog_delete_member_cancel_button);

        // The click handlers read dialog only when clicked, and it is assigned before the dialog
        // can be shown.
        setListeners();

        // Create alert dialog
        dialog = new AlertDialog.Builder(activity)
                .setView(alertLayout).create();
    }

    /* Public Interface */

    /**
     * Shows this dialog
     */
    void show() {
        dialog.show();
    }

    /* Auxiliary methods */

    /**
     * Assign the buttons listeners
     */
    private void setListeners() {
        // Set onClick listener to the accept button
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing. If onOk throws, the dialog
                // is not dismissed.
                listener.onOk();
                dialog.dismiss();
            }
        });

        // Set onClick listener to the cancel button
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }
}
