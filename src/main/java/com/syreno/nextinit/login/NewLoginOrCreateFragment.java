/*
 * Runs a screen that either signs in with email and password or starts account creation from an
 * email, chosen by the type argument that onCreate reads and onCreateView uses to shape the form.
 * The next button passes input to LoginEmailController in login mode or
 * CheckUserMailExistController in create mode, and those controllers answer through the UI
 * callbacks here, which hide the loader, show alerts or push the next screen. Grid taps start a
 * social login, either natively through SocialLoginManager, which answers through onLoggedIn, or
 * in a web view fragment. onResume wipes cookies, social sessions and stored preferences only
 * while this fragment is the newest one in the content container.
 */
package com.syreno.nextinit.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.framework.library.memory.Storage;
import com.framework.library.util.Functions;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.create.CheckUserMailExistController;
import com.syreno.nextinit.create.NXTCheckPasswordFragment;
import com.syreno.nextinit.create.NextinitCreateFragment;
import com.syreno.nextinit.create.user.NXTCreateUserDetailsFragment;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.NXTFragmentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.login.email.LoginEmailController;
import com.syreno.nextinit.login.identities.LoginCorpIdentitiesController;
import com.syreno.nextinit.login.identities.LoginIdentitiesFragment;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.managers.UserEventNotifierManager;
import com.syreno.nextinit.model.UserEmailStatus;
import com.syreno.nextinit.model.Users;
import com.syreno.nextinit.sociallogin.SocialLoginDelegateUI;
import com.syreno.nextinit.sociallogin.SocialLoginManager;
import com.syreno.nextinit.util.Constants;
import com.syreno.nextinit.util.Utils;

public class NewLoginOrCreateFragment extends NextinitBaseFragment implements LoginEmailController.UI, CheckUserMailExistController.UI, SocialLoginDelegateUI
{

    /**
     * Set in onCreate from the "makeBlur" argument, or from the stored preference when that key is
     * absent, and read only in onCreateView.
     */
    private boolean makeBackgroundBlurEffect;
    /**
     * Login or create mode, read from arguments in onCreate; if the argument is missing it stays
     * null, neither branch of the next button or of onCreateView runs, and onResume tracks it as
     * the create screen.
     */
    private Constants.LOGIN_TYPE type;
    private LoginEmailController emailController;
    /**
     * Created on the first create-mode submit and reused after that; onCheckUserExistsOk and
     * onCheckUserExistsVerifyAccount read the checked email back from it, so they depend on it
     * already existing.
     */
    private CheckUserMailExistController checkUserMailExistsController;

    private FloatLabel emailTV;
    private FloatLabel pwdTV;

    private Button nextBtn;
    private Button forgotPwdBtn;
    private GridView grid;

    private View.OnClickListener nextBtnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Field text is not trimmed, so input of only spaces counts as non-empty and is sent
            // on as it stands.
            String email = NewLoginOrCreateFragment.this.emailTV.getEditText().getText().toString();
            String pwd = NewLoginOrCreateFragment.this.pwdTV.getEditText().getText().toString();
            if (type == Constants.LOGIN_TYPE.LOGIN)
            {
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd))
                {
                    AlertHelper.showAlert(getActivity(), getString(R.string._login_mail_password_empty));
                }
                else
                {
                    emailController.login(email, pwd);
                }
            }
            else if (type == Constants.LOGIN_TYPE.CREATE)
            {
                // Create mode needs only the email, because the password field is hidden in this
                // mode.
                if (TextUtils.isEmpty(email))
                {
                    AlertHelper.showAlert(context, getString(R.string._login_recover_password_empty_email));
                }
                else
                {
                    if (checkUserMailExistsController == null)
                    {
                        checkUserMailExistsController = new CheckUserMailExistController(NewLoginOrCreateFragment.this);
                    }
                    checkUserMailExistsController.checkUserMailExists(email);
                }
            }
        }
    };
    private AdapterView.OnItemClickListener gridItemListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The cast assumes every item of the grid's adapter is a SocialAccountLoginConfig.
            showWebViewLogin((SocialAccountLoginAdapter.SocialAccountLoginConfig) grid.getAdapter().getItem(position));
        }
    };
    private View.OnClickListener forgotPwdClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The email is taken when the button is pressed and captured by the OK listener, so
            // edits made while the dialog is open are not what gets sent.
            final String email = emailTV.getEditText().getText().toString();
            if (TextUtils.isEmpty(email))
            {
                AlertHelper.showAlert(getActivity(), R.string._login_recover_password_empty_email);
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.login_recover_password_message)
                        .setTitle(R.string.login_recover_password_title);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        emailController.recoverPassword(email);
                    }
                });
                // Cancel does nothing of its own; the dialog closes without any request.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_login_or_create, container, false);

        emailTV = (FloatLabel) v.findViewById(R.id.mail_edit_text);
        pwdTV = (FloatLabel) v.findViewById(R.id.pwd_edit_text);
        forgotPwdBtn = (Button) v.findViewById(R.id.forgot_pwd_btn);
        nextBtn = (Button) v.findViewById(R.id.next_btn);

        grid = (GridView) v.findViewById(R.id.grid);
        grid.setAdapter(new SocialAccountLoginAdapter());
        grid.setOnItemClickListener(gridItemListener);

        loadLoader(v);
        loadErrorView(v);

        // Create mode hides the password field and the forgot button, makes Done the email field's
        // keyboard action, and centres the email field vertically.
        if (type == Constants.LOGIN_TYPE.CREATE)
        {
            pwdTV.setVisibility(View.GONE);
            forgotPwdBtn.setVisibility(View.GONE);
            emailTV.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            // These new params replace the ones inflated from the layout, so only CENTER_VERTICAL
            // and the two sizes apply to the email field in this mode.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            emailTV.setLayoutParams(p);

        }
        else if (type == Constants.LOGIN_TYPE.LOGIN)
        {
            // Login mode: Next on the email keyboard moves to the password field, and Done there
            // ends input.
            pwdTV.setVisibility(View.VISIBLE);
            emailTV.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdTV.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        nextBtn.setOnClickListener(nextBtnClickListener);
        forgotPwdBtn.setOnClickListener(forgotPwdClickListener);

        emailTV.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        emailTV.setLabel(getResources().getString(R.string._login_email_floating_label_text));

        // The masking comes from the transformation method set just below; the typeface is then
        // copied from the email field so both fields render alike.
        pwdTV.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        pwdTV.setLabel(getResources().getString(R.string._login_password_floating_label_text));
        pwdTV.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwdTV.getEditText().setTypeface(emailTV.getEditText().getTypeface());

        if (makeBackgroundBlurEffect)
        {
            Utils.addTiledBlurBackgroundToView(v, getActivity());
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView, so the click listeners and
        // callbacks always find a controller.
        emailController = new LoginEmailController(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            // Arguments are assumed to be present here and below; a missing bundle would throw.
            actionBar.setTitle(getArguments().getString("extra_param_title"));
        }

        // containsKey is needed because getBoolean returns false for a missing key, which would
        // override the stored preference.
        if (getArguments().containsKey("makeBlur"))
        {
            makeBackgroundBlurEffect = getArguments().getBoolean("makeBlur");
        }
        else
        {
            makeBackgroundBlurEffect = SharedPreferencesManager.makeBlurBackGround();
        }

        type = (Constants.LOGIN_TYPE) getArguments().getSerializable("extra_param_type");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every time the screen comes back to the foreground, it clears cookies, social sessions,
        // the stored JSESSIONID and shared preferences. This forces a clean session before any new
        // login. Under the sign-up and login steps stacked on it, it resumes with the activity
        // too, and those steps' session and photo path must stay.
        if (getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content) != this)
        {
            return;
        }
        Functions.removeAllCookies(getActivity(), null);
        SocialLoginManager.getSingleton().logoutFromAllAccounts();
        Storage.getInstance().setObject("JSESSIONID", null);
        SharedPreferencesManager.clear();
        // LOGIN is tracked as "MainLogin"; any other value, null included, is tracked as
        // "MainCreateNextinit".
        TrackingManager.trackView((type == Constants.LOGIN_TYPE.LOGIN) ? "MainLogin" : "MainCreateNextinit", getActivity());
    }

    /**
     * Shared by the error callbacks so that the loader is closed before the alert appears.
     */
    private void hideLoadingAndShowMesage(String message)
    {
        hideLoading();
        AlertHelper.showAlert(context, message);
    }

    @Override
    public void loading()
    {
        showLoading();
    }

    @Override
    public void loginComplete()
    {
        hideLoading();
        // Promotes the JSESSIONID kept aside during the login request to the stored session
        // cookie.
        SharedPreferencesManager.putCookieJSessionId(SharedPreferencesManager.getCookieJsessionidTemp());
        SharedPreferencesManager.setLoginEndpoint(EventTrackingHelper.LoginHelper.LoginEndpoint.MAIL.getEndPointValue());
        UserEventNotifierManager.notifyUserActive(getActivity().getApplicationContext(), true, false);
        IntentHelper.launchLegalActivity(getActivity(), true);
    }

    @Override
    public void recoverPasswordComplete()
    {
        // The tracking event carries the email as its label and is sent only when the controller
        // holds one; the confirmation alert is shown in every case.
        if (emailController != null && !TextUtils.isEmpty(emailController.getEmail()))
        {
            EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeUserForgotPassword, new EventTrackingHelper.NXTEventTrackerConfiguratorProtocol()
            {
                @Override
                public TrackingManager.NXTTrackerEventConfiguration getEventConfigurationTrackerEventForEventType(EventTrackingHelper.EventType type)
                {
                    return new TrackingManager.NXTTrackerEventConfigurationBuilder()
                            .setCategory(type.getCategory()).setAction(type.getAction()).setLabel(emailController.getEmail())
                            .build();
                }
            });
        }
        hideLoadingAndShowMesage(getString(R.string._password_reset_email_sent));
    }

    @Override
    public void loginIdentities(Users users)
    {
        hideLoading();
        addLoginIdentities(users);
    }

    @Override
    public void loginError()
    {
        hideLoadingAndShowMesage(getString(R.string._login_mail_default_error));
    }

    @Override
    public void loginNoAccess(String error)
    {
        hideLoadingAndShowMesage(error);
    }

    @Override
    public void onCheckUserExistsError(String error)
    {
        hideLoadingAndShowMesage(error);
    }

    @Override
    public void onCheckUserExistsOk(UserEmailStatus status)
    {
        hideLoading();
        UserEmailStatus.Status emailStatus = status.getStatus();
        Fragment f = null;
        Bundle b = new Bundle();
        // The email comes from the check controller, so the next screen gets the address that was
        // checked, not any later edit of the field.
        b.putString("email", checkUserMailExistsController.getMail());

        // NEW_IDENTITY opens the user details step and IDENTITY_EXIST opens the password check;
        // any other status leaves f null, so the loader closes and nothing else happens.
        if (emailStatus == UserEmailStatus.Status.NEW_IDENTITY)
        {
            f = new NXTCreateUserDetailsFragment();

        }
        else if (emailStatus == UserEmailStatus.Status.IDENTITY_EXIST)
        {
            f = new NXTCheckPasswordFragment();
        }

        if (f != null)
        {
            f.setArguments(b);
            NXTFragmentHelper.pushFragment(f, getActivity(), null);
        }
    }

    @Override
    public void onCheckUserExistsVerifyAccount()
    {
        // Shown when the checked email belongs to an account that is not verified yet; the dialog
        // offers to resend the verification mail.
        new SendVerificationEmailDialogFragment(this, checkUserMailExistsController.getMail()).show();
    }

    @Override
    public void loginVerifyAccount()
    {
        new SendVerificationEmailDialogFragment(this, emailController.getEmail()).show();
    }


    /**
     * Adds the identity chooser over this screen with add rather than replace, so this fragment
     * stays in the manager but is no longer the newest in the content container, and onResume then
     * skips the wipe. The tag lookup keeps a second chooser from stacking when the callback fires
     * twice. When the controller reports that the identities came from a social account, the
     * chooser is told to use LoginCorpIdentitiesController.
     */
    public void addLoginIdentities(Users users)
    {
        if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag(LoginIdentitiesFragment.class.getName()) == null)
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_users", users);
            LoginIdentitiesFragment fragment = new LoginIdentitiesFragment();
            // Without this extra, the chooser gets only the users and no controller class name.
            if (emailController.isIdentitiesFromSocialAccount())
            {
                bundle.putString("extra_identinties_controller_class", LoginCorpIdentitiesController.class.getName());
            }

            fragment.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            ft.add(android.R.id.content, fragment, fragment.getClass().getName());
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }


    /**
     * Native providers log in through SocialLoginManager, which calls back into onLoggedIn; others
     * open a web view unless one is already on the stack. The web view gets signupEndPoint in
     * create mode and endPoint otherwise, null type included.
     */
    public void showWebViewLogin(SocialAccountLoginAdapter.SocialAccountLoginConfig config)
    {
        if (getActivity() != null)
        {
            if (config.hasNativeLogin)
            {
                // The cast requires the host activity to be a NextinitActivity.
                SocialLoginManager.getSingleton().loginWithEndpoint(config.loginEndPoint, (NextinitActivity) getActivity(), this, type);
            }
            else if (getActivity().getSupportFragmentManager().findFragmentByTag(LoginWebviewFragment.class.getName()) == null)
            {
                Fragment fragment = new LoginWebviewFragment();
                Bundle bundle = new Bundle();
                // The endpoint is stored before the web view opens, so it is already set whatever
                // the web view does next.
                SharedPreferencesManager.setLoginEndpoint(config.loginEndPoint.getEndPointValue());
                bundle.putString("extra_url_login", (type == Constants.LOGIN_TYPE.CREATE) ? config.signupEndPoint : config.endPoint);
                bundle.putSerializable("extra_param_type", type);
                fragment.setArguments(bundle);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                ft.add(android.R.id.content, fragment, fragment.getClass().getName());
                // The back stack entry uses LoginActivity's shared name, so the whole web view
                // step can be popped by that name.
                ft.addToBackStack(LoginActivity.WEBVIEW_LOGIN_BACKSTACK_NAME);
                ft.commit();
            }
        }
    }

    @Override
    public void socialLoginHideLoading()
    {
        hideLoading();
    }

    @Override
    public void socialLoginShowLoading()
    {
        showLoading();
    }

    /**
     * Messages from the social login flow are not shown on this screen.
     */
    @Override
    public void socialLoginShowMessage(String message)
    {

    }

    /**
     * In create mode the endpoint is stored and the social sign-up form opens. In login mode an
     * account with several identities downloads them first and leaves the endpoint unchanged here;
     * otherwise the endpoint is stored, the user is marked active and the legal screen opens.
     */
    @Override
    public void onLoggedIn(EventTrackingHelper.LoginHelper.LoginEndpoint endPoint, Constants.LOGIN_TYPE loginType, boolean mustSelectIdentity)
    {
        switch (loginType)
        {
            case CREATE:
                SharedPreferencesManager.setLoginEndpoint(endPoint.getEndPointValue());
                showCreateNextinitFragment();
                break;
            case LOGIN:
                if (mustSelectIdentity)
                {
                    emailController.downloadIdentities(true);
                }
                else
                {
                    SharedPreferencesManager.setLoginEndpoint(endPoint.getEndPointValue());
                    UserEventNotifierManager.notifyUserActive(getActivity().getApplicationContext(), true, false);
                    IntentHelper.launchLegalActivity(getActivity(), true);
                }
                break;
        }

    }

    /**
     * Opens the sign-up form in its SOCIAL variant over this screen, with an unnamed back stack
     * entry so Back returns here.
     */
    private void showCreateNextinitFragment()
    {
        if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag(NextinitCreateFragment.class.getName()) == null)
        {
            Fragment fragment = new NextinitCreateFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_param_create_type", NextinitCreateFragment.NextinitCreateType.SOCIAL);
            fragment.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }
    }
}
