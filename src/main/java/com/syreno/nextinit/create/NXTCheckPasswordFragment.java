/*
 * Asks for the password of an email passed in the fragment arguments, checks the pair with the
 * server and, on success, opens the Nextinit creation screen. onCreate reads the email and builds
 * the controller with a listener, and the next button sends the typed password. The listener shows
 * and hides the loader and shows an alert on error. On success it records the mail login endpoint
 * and pushes NextinitCreateFragment with the checked email and password.
 */
package com.syreno.nextinit.create;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.NXTFragmentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.util.Utils;

public class NXTCheckPasswordFragment extends NextinitBaseFragment {

    private String mail;
    private NXTCheckUserMailPwdMatchController checkPwdController;
    private FloatLabel pwdFL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold "email"; if the fragment has no arguments, this line throws
        // NullPointerException.
        this.mail = getArguments().getString("email");
        this.checkPwdController = new NXTCheckUserMailPwdMatchController(this, getCheckPwdUIListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mail_check_password, container, false);

        this.loadLoader(v);

        // Apply the blurred background to the root view
        Utils.addTiledBlurBackgroundToView(v, getActivity());

        this.pwdFL = (FloatLabel) v.findViewById(R.id.pwd_edit_text);

        final View nextBtn = v.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });

        // The input type is set first, and masking and the default typeface are applied
        // afterwards, so those later calls decide how the typed text looks.
        this.pwdFL.getEditText().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        pwdFL.setLabel(getResources().getString(R.string._login_password_floating_label_text));
        pwdFL.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwdFL.getEditText().setTypeface(Typeface.DEFAULT);

        // The keyboard shows a Done action, but no editor action listener is set here, so only the
        // next button submits the password.
        pwdFL.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        return v;
    }

    private void showCreateNextinitFragment() {
        if (this.getActivity() != null) {

            // Show the next fragment
            Fragment fragment = this.getActivity().getSupportFragmentManager()
                    .findFragmentByTag(NextinitCreateFragment.class.getName());

            // If a NextinitCreateFragment is already registered under its class name, nothing is
            // pushed, so repeated successes do not stack duplicate screens.
            if(fragment == null) {
                 fragment = new NextinitCreateFragment();
                 // This fragment's own arguments bundle is reused and extended, so "email" stays
                 // in it and the create type, mail and password are added for the next screen.
                 Bundle bundle = this.getArguments();

                bundle.putSerializable("extra_param_create_type",
                        NextinitCreateFragment.NextinitCreateType.MAIL);

                // These values come from the controller, which stores them only when a request was
                // actually sent.
                bundle.putString("email", this.checkPwdController.getMail());

                bundle.putString("pwd", this.checkPwdController.getPwd());

                fragment.setArguments(bundle);
                NXTFragmentHelper.pushFragment(fragment, getActivity(), null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.trackView("CreateNextinitConfirmMailPassword", getActivity());
    }

    private NXTCheckUserMailPwdMatchController.UI getCheckPwdUIListener() {
        return new NXTCheckUserMailPwdMatchController.UI() {
            @Override
            public void loading() {
                showLoading();
            }

            @Override
            public void onCheckPwdError(String error) {
                hideLoading();
                AlertHelper.showAlert(context, error);
            }

            @Override
            public void onCheckPwdOk() {
                hideLoading();
                //tracking purposes
                SharedPreferencesManager.setLoginEndpoint(EventTrackingHelper.LoginHelper.LoginEndpoint.MAIL.getEndPointValue());
                showCreateNextinitFragment();
            }
        };
    }


    private void onNext() {
        // An empty password is rejected by the controller with an error message, and no request is
        // sent.
        String pwd = pwdFL.getEditText().getText().toString();
        checkPwdController.checkUserMailPwdMatch(mail, pwd);
    }

}
