/*
 * Shows an "account not verified" dialog over a parent fragment and resends the verification mail
 * when a dialog button is clicked. It is a plain object that implements the dialog and controller
 * callbacks, not a Fragment subclass. SendVerificationEmailController reports through the
 * callbacks below, which drive the parent's loader and report the result in alerts.
 */
package com.syreno.nextinit.login;

import com.framework.library.helper.LOG;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.controller.SendVerificationEmailController;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.view.dialog.NXTSingleDialog;

public class SendVerificationEmailDialogFragment implements SendVerificationEmailController.UI,
        NXTSingleDialog.NXTSingleDialogInterface {


    private NextinitBaseFragment parentFragment;
    private String sendVerificationEmail;
    private SendVerificationEmailController sendVerificationController;


    public SendVerificationEmailDialogFragment(NextinitBaseFragment parent, String email){
        sendVerificationEmail = email;
        parentFragment = parent;
    }

    /**
     * Does nothing once the parent is detached; otherwise it hides the parent's loader and shows
     * the dialog under the "LoginVerifyAccount" tag, with button ids 0 for resend and 1 for
     * cancel.
     */
    public void show(){
        if ( parentFragment.getActivity() != null){

            parentFragment.hideLoading();
            NXTSingleDialog diag = new NXTSingleDialog.Builder()
                    .setMessage(parentFragment.getString(R.string._login_account_not_verified_message))
                    .setPositiveButton(0, parentFragment.getString(R.string._login_account_not_verified_resend))
                    .setCancellable(true, true)
                    .setTitle(parentFragment.getString(R.string._login_account_not_verified_title))
                    .setNegativeButton(1, parentFragment.getString(R.string.cancel))
                    .build();
            diag.setListener(SendVerificationEmailDialogFragment.this);
            diag.show(parentFragment.getFragmentManager(), "LoginVerifyAccount");
        }
    }

    /**
     * The controller is built on the first click and reused, so each later click sends the mail
     * again to the same address.
     */
    public void onButtonClicked(NXTSingleDialog dialog)
    {
        LOG.d("enviar mail de confirmación");
        if (sendVerificationController == null)
        {
            sendVerificationController = new SendVerificationEmailController(parentFragment, this);
        }
        sendVerificationController.sendVerificationEmail(sendVerificationEmail);
    }


    @Override
    public void onCancel(NXTSingleDialog dialog)
    {

    }

    @Override
    public void onSendVerificationEmailOK() {
        parentFragment.hideLoading();
        // The "{MAIL}" placeholder in the message is replaced with the address the controller
        // reports.
        String message = parentFragment.getString(R.string._login_account_verification_sent).replace("{MAIL}", sendVerificationController.getEmail());
        AlertHelper.showAlert(parentFragment.getActivity(), message);
    }

    @Override
    public void onSendVeriticationEmailError(String message) {
        parentFragment.hideLoading();
        AlertHelper.showAlert(parentFragment.getActivity(), message);
    }

    @Override
    public void onSendVerificationEmailLoading() {
        parentFragment.showLoading();
    }



}
