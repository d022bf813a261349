/*
 * Email-and-password login screen that implements LoginEmailController.UI and owns one controller,
 * created in onCreate. Button clicks check the fields and then start a login or a
 * password-recovery request. The controller's callbacks hide the loader and show a toast, open the
 * identity picker, or finish login by storing the session and opening the legal screen. Most
 * callbacks do nothing when getActivity is null, so a response that arrives after the fragment is
 * detached leaves the screen alone.
 */
package com.syreno.nextinit.login.email;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.login.identities.LoginIdentitiesFragment;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.managers.UserEventNotifierManager;
import com.syreno.nextinit.model.Users;

public class LoginEmailFragment extends NextinitBaseFragment implements LoginEmailController.UI {

    /**
     * Created in onCreate, before onCreateView attaches the click listeners that use it.
     */
    private LoginEmailController controller;

    private EditText editTextEmail;

    private EditText editTextPassword;

    private View loader;

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            String email = editTextEmail.getText().toString();
            String password = editTextPassword.getText().toString();

            // TextUtils.isEmpty only checks for zero length, so whitespace-only input passes this
            // check and is sent.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                controller.login(email, password);
            } else {
                Toast.makeText(getActivity(), R.string.info_empty_fields, Toast.LENGTH_SHORT).show();
            }

        }
    };

    private View.OnClickListener recoverPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // Tracks the view and shows a confirmation dialog first; no request goes out until OK
            // is pressed.
            TrackingManager.trackView("LoginMailForgotPwd", getActivity().getApplicationContext());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Add the buttons
            builder.setMessage(R.string.login_recover_password_message).setTitle(R.string.login_recover_password_title);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The email field is read when OK is pressed; if it is empty the empty-fields
                    // toast is shown and no request is sent, and Cancel just closes the dialog.
                    String email = editTextEmail.getText().toString();
                    if (!TextUtils.isEmpty(email)) {
                        controller.recoverPassword(email);
                    } else {
                        Toast.makeText(getActivity(), R.string.info_empty_fields, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

            // Create the AlertDialog
            final AlertDialog dialog = builder.create();

            dialog.show();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new LoginEmailController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are looked up once here and kept in fields, and the callbacks below use loader and
        // the text fields, so they rely on this having run.
        View rootView = inflater.inflate(R.layout.fragment_login_email, null, false);

        rootView.findViewById(R.id.button_login).setOnClickListener(loginClickListener);
        rootView.findViewById(R.id.button_recover_password).setOnClickListener(recoverPasswordClickListener);
        editTextEmail = (EditText) rootView.findViewById(R.id.login_email);
        editTextPassword = (EditText) rootView.findViewById(R.id.login_password);
        loader = rootView.findViewById(R.id.container_loader);

        return rootView;
    }

    /**
     * Called through onConnectionStart for every request type: login, recovery and identity
     * download.
     */
    @Override
    public void loading() {
        if (getActivity() != null) {
            loader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loginComplete() {

        System.err.println("LOGIN COMPLETE en LoginEmailFragment");
        if(getActivity() == null) {
            System.err.println("Activity es null T_T");
        } else {
            System.err.println("LOGIN COMPLETE en LoginEmailFragment");
            // The temporary session cookie saved by the controller becomes the permanent one only
            // here, once login is reported complete.
            SharedPreferencesManager.putCookieJSessionId(SharedPreferencesManager.getCookieJsessionidTemp());
            loader.setVisibility(View.GONE);
            SharedPreferencesManager.setLoginEndpoint(EventTrackingHelper.LoginHelper.LoginEndpoint.MAIL.getEndPointValue());
            UserEventNotifierManager.notifyUserActive(getActivity().getApplicationContext(),true,false);
            // Login then leaves this screen for the legal activity.
            IntentHelper.launchLegalActivity(getActivity(), true);
        }


    }

    /**
     * Reached when the identity download that follows a login succeeds; the loader is hidden and
     * the picker is opened on top.
     */
    @Override
    public void loginIdentities(Users users) {
        if (getActivity() != null) {
            loader.setVisibility(View.GONE);
            SharedPreferencesManager.setLoginEndpoint(EventTrackingHelper.LoginHelper.LoginEndpoint.MAIL.getEndPointValue());
            addLoginIdentities(users);
        }

    }

    @Override
    public void recoverPasswordComplete() {
        // Recovery success only hides the loader and shows the success toast, and the user stays
        // on this screen.
        loader.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.info_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loginError() {
        if (getActivity() != null) {
            loader.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.info_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loginNoAccess(String error) {
        if (getActivity() != null) {
            loader.setVisibility(View.GONE);
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when the activity is gone or the manager already holds a fragment under the
     * picker's class-name tag.
     */
    public void addLoginIdentities(Users users) {


        if ((getActivity() != null) && (getActivity().getSupportFragmentManager().findFragmentByTag(
                LoginIdentitiesFragment.class.getName()) == null)) {
            Bundle bundle = new Bundle();
            // The users reach the picker as the "extra_users" argument, which putSerializable
            // requires to be Serializable.
            bundle.putSerializable("extra_users", users);
            LoginIdentitiesFragment newFragment = new LoginIdentitiesFragment();
            newFragment.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Add this transaction to the back stack
            ft.addToBackStack(null);
            // The first pair of animations runs when the picker is added, the second when the back
            // stack pops it and this screen returns.
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            // The picker is added over the whole content area and not swapped in, so this fragment
            // stays beneath it.
            ft.add(android.R.id.content, newFragment);
            ft.commit();
        }
    }

    @Override
    public void loginVerifyAccount() {
        // Reuses the no-access path with the localized not-verified message, so the loader is
        // hidden and a toast is shown.
        loginNoAccess(getString(R.string.identity_not_verified));
    }

}
