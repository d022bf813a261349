/*
 * Builds and drives a modal dialog for editing a user's first name, surname, password and photo,
 * and passes validated input to a listener. The constructor inflates the layout once, finds every
 * view, wires the validation and button handlers, and creates the AlertDialog. show() refills the
 * fields and displays it. Save runs every check through validateFields and calls onSave only when
 * they pass, leaving the dialog open. showLoading makes the dialog non-cancelable behind an
 * overlay, and hide reverses both while dismissing; the photo button only forwards to
 * onChangeImage, and updatePhoto displays the chosen image.
 */
package com.syreno.nextinit.profile;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.SharedPreferencesManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps one dialog instance for its whole lifetime; the views found in the constructor are reused
 * by every later show().
 */
class ProfileEditPresenter {

    /**
     * onSave receives the raw text of four fields, with the old password third and the new
     * password fourth; the repeat field is only used for validation and is never passed on.
     */
    interface ProfileEditPresenterListener {
        void onSave(final String name, final String surname, final String password, final String newPassword);
        void onChangeImage();
    }

    private final ProfileEditPresenterListener listener;

    private FrameLayout flLoading;
    private ManagedImageView ivPhoto;
    private ManagedImageView ivPhotoBg;
    private Button btPhoto;
    private EditText etName;
    private TextInputLayout tilName;
    private EditText etSurname;
    private TextInputLayout tilSurname;
    private EditText etOldPassword;
    private TextInputLayout tilOldPassword;
    private EditText etNewPassword;
    private TextInputLayout tilNewPassword;
    private EditText etRepeatNewPassword;
    private TextInputLayout tilRepeatNewPassword;
    private Button btSave;
    private Button btCancel;

    /**
     * Validation methods read this dialog's context for their error strings, so they depend on it
     * having been built.
     */
    private AlertDialog dialog;

    /**
     * Inflates with a null parent because the view is handed to the AlertDialog builder rather
     * than attached to an existing layout.
     */
    ProfileEditPresenter(final Activity activity, final ProfileEditPresenterListener listener) {
        this.listener = listener;

        View alertLayout = activity.getLayoutInflater().inflate(R.layout.dialog_edit_profile, null);

        flLoading = (FrameLayout) alertLayout.findViewById(R.id.dialog_edit_profile_loading_framelayout);

        ivPhoto = ((ManagedImageView) alertLayout.findViewById(R.id.dialog_edit_profile_photo_bg_imageview));
        ivPhotoBg = ((ManagedImageView) alertLayout.findViewById(R.id.dialog_edit_profile_photo_imageview));

        btPhoto = (Button) alertLayout.findViewById(R.id.dialog_edit_profile_photo_button);

        etName = (EditText) alertLayout.findViewById(R.id.dialog_edit_profile_name_edittext);
        tilName = (TextInputLayout) alertLayout.findViewById(R.id.dialog_edit_profile_name_textinputlayout);

        etSurname = (EditText) alertLayout.findViewById(R.id.dialog_edit_profile_surname_edittext);
        tilSurname = (TextInputLayout) alertLayout.findViewById(R.id.dialog_edit_profile_surname_textinputlayout);

        etOldPassword = (EditText) alertLayout.findViewById(R.id.dialog_edit_profile_old_password_edittext);
        tilOldPassword = (TextInputLayout) alertLayout.findViewById(R.id.dialog_edit_profile_old_password_textinputlayout);

        etNewPassword = (EditText) alertLayout.findViewById(R.id.dialog_edit_profile_new_password_edittext);
        tilNewPassword = (TextInputLayout) alertLayout.findViewById(R.id.dialog_edit_profile_new_password_textinputlayout);

        etRepeatNewPassword = (EditText) alertLayout.findViewById(R.id.dialog_edit_profile_repeat_new_password_edittext);
        tilRepeatNewPassword = (TextInputLayout) alertLayout.findViewById(R.id.dialog_edit_profile_repeat_new_password_textinputlayout);

        btSave = (Button) alertLayout.findViewById(R.id.dialog_edit_profile_save_button);
        btCancel = (Button) alertLayout.findViewById(R.id.dialog_edit_profile_cancel_button);

        // Handlers are attached before the dialog exists, but they can only fire once it is shown,
        // and by then dialog is set.
        setListeners();

        // Preloads the stored user photo at construction; show() loads the photo it is given again
        // each time it opens.
        String img = SharedPreferencesManager.getUserPhoto();
        ivPhoto.downloadWithTintedBg(img, ivPhotoBg);
        dialog = new AlertDialog.Builder(activity).setView(alertLayout).create();
    }

    /**
     * Fields are reset on every call, so text left in a cancelled edit does not carry over to the
     * next opening.
     */
    void show(final String name, final String fullname, final String photo) {
        updateFields(name, fullname, photo);

        dialog.show();
    }

    private void updateFields(final String name, final String fullname, final String photo) {
        etName.setText(name);
        // Surname is the full name with every occurrence of the first name removed and the ends
        // trimmed: name "Ana" with fullname "Ana Ruiz" gives "Ruiz". A null name or fullname
        // throws NullPointerException here.
        etSurname.setText(fullname.replace(name, "").trim());
        // Password fields start empty each time, so the dialog treats the save as a name-only
        // change until the user types a password.
        etOldPassword.setText("");
        etNewPassword.setText("");
        etRepeatNewPassword.setText("");

        ivPhoto.downloadWithTintedBg(photo, ivPhotoBg);
    }

    private void setListeners() {
        // Each field is checked when it loses focus, so its error appears before the user presses
        // save.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    validateName();
            }
        });

        etSurname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    validateSurname();
            }
        });

        etOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    validateOldPassword();
            }
        });

        etNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    validateNewPassword();
            }
        });

        etRepeatNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    validateRepeatPassword();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSave runs only when every check passes, and the dialog is not dismissed here;
                // the host closes it through hide().
                if (validateFields())
                    listener.onSave(getText(etName), getText(etSurname), getText(etOldPassword), getText(etNewPassword));
            }
        });

        btPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChangeImage();
            }
        });
    }

    /**
     * Empty text counts as valid because empty password fields mean no change is requested;
     * non-empty text must pass validatePasswordFormat. Whether it matches the new password is
     * checked only in validateFields.
     */
    private boolean validateRepeatPassword() {
        boolean valid = false;

        String password = getText(etRepeatNewPassword);

        if (!password.isEmpty() && !validatePasswordFormat(password)) {
            tilRepeatNewPassword.setErrorEnabled(true);
            tilRepeatNewPassword.setError(dialog.getContext().getString(R.string.new_password_empty));
        } else {
            tilRepeatNewPassword.setErrorEnabled(false);
            tilRepeatNewPassword.setError("");

            valid = true;
        }

        return valid;
    }

    /**
     * Same rule as validateRepeatPassword, applied to the new password field: empty passes,
     * otherwise the format must hold. It sets or clears the error text and also returns the
     * result.
     */
    private boolean validateNewPassword() {
        boolean valid = false;

        String password = getText(etNewPassword);

        if (!password.isEmpty() && !validatePasswordFormat(password)) {
            tilNewPassword.setErrorEnabled(true);
            tilNewPassword.setError(dialog.getContext().getString(R.string.new_password_empty));
        } else {
            tilNewPassword.setErrorEnabled(false);
            tilNewPassword.setError("");

            valid = true;
        }

        return valid;
    }

    /**
     * Always returns true and clears any error. The only old-password rule, that it must be filled
     * when a change is requested, is enforced in validateFields.
     */
    private boolean validateOldPassword() {
        boolean valid = true;

        tilOldPassword.setErrorEnabled(false);
        tilOldPassword.setError("");

        return valid;
    }

    /**
     * Fails only on an empty string; text made only of spaces passes because getText does not
     * trim.
     */
    private boolean validateName() {
        boolean valid = false;

        if (getText(etName).isEmpty()) {
            tilName.setErrorEnabled(true);
            tilName.setError(dialog.getContext().getString(R.string.name_empty));
        } else {
            tilName.setErrorEnabled(false);
            tilName.setError("");

            valid = true;
        }

        return valid;
    }

    /**
     * Same empty-only rule as validateName, applied to the surname.
     */
    private boolean validateSurname() {
        boolean valid = false;

        if (getText(etSurname).isEmpty()) {
            tilSurname.setErrorEnabled(true);
            tilSurname.setError(dialog.getContext().getString(R.string.surname_empty));
        } else {
            tilSurname.setErrorEnabled(false);
            tilSurname.setError("");

            valid = true;
        }

        return valid;
    }

    // At least 8 characters, one upper-case letter and one digit
    private boolean validatePasswordFormat(final String password) {
        boolean valid = false;

        // Text shorter than 8 characters skips both searches and stays false. For example,
        // "Password1" has 9 characters, a capital P and the digit 1, so it passes; "password1" has
        // no capital, so it fails.
        if (password.length() >= 8) {
            // [A-Z] matches ASCII capitals only, so an accented capital such as É does not meet
            // the upper-case rule.
            Pattern p = Pattern.compile("[A-Z]");
            Matcher m = p.matcher(password);

            boolean capitalWord = m.find();

            if (capitalWord) {
                Pattern p1 = Pattern.compile("\\d"); // "\\d" 与"[0-9]"相同
                Matcher m1 = p1.matcher(password);

                valid = m1.find();

            } else {
                valid = false;
            }
        }

        return valid;
    }

    private boolean validateFields() {
        boolean valid = true;
        // The non-short-circuit & runs both checks, so the name and surname errors both show even
        // when the first check fails.
        boolean namesValid = validateName() & validateSurname();
        boolean passwordValid = false;

        // All three password fields empty means no password change, so the password part passes
        // without further checks.
        if (getText(etNewPassword).isEmpty() && getText(etOldPassword).isEmpty() && getText(etRepeatNewPassword).isEmpty()) {
            passwordValid = true;
        } else {
            // Checks old, then new, then repeat for emptiness in that order; only the first empty
            // field gets an error, and passwordValid stays false.
            if (getText(etOldPassword).isEmpty()) {
                tilOldPassword.setErrorEnabled(true);
                tilOldPassword.setError(dialog.getContext().getString(R.string.old_password_empty));
            } else {
                tilOldPassword.setErrorEnabled(false);
                tilOldPassword.setError("");

                if (getText(etNewPassword).isEmpty()) {
                    tilNewPassword.setErrorEnabled(true);
                    tilNewPassword.setError(dialog.getContext().getString(R.string.new_password_empty));
                } else {
                    if (getText(etRepeatNewPassword).isEmpty()) {
                        tilRepeatNewPassword.setErrorEnabled(true);
                        tilRepeatNewPassword.setError(dialog.getContext().getString(R.string.new_password_empty));
                    } else {
                        // && skips validateRepeatPassword when the new password fails, so the
                        // repeat field's format error is not refreshed in that case.
                        boolean formatValid = (validateNewPassword() && validateRepeatPassword());

                        boolean samePassword = getText(etNewPassword).equals(getText(etRepeatNewPassword));

                        // A mismatch leaves passwordValid false even when both formats passed:
                        // "Secret123" against "Secret124" fails here.
                        if (!samePassword) {
                            tilRepeatNewPassword.setErrorEnabled(true);
                            tilRepeatNewPassword.setError(dialog.getContext().getString(R.string.password_not_match));
                        } else {
                            tilOldPassword.setErrorEnabled(false);
                            tilOldPassword.setError("");

                            passwordValid = formatValid;
                        }
                    }
                }
            }
        }

        // Save needs both parts: valid names alone do not pass while a password change is half
        // filled in.
        valid = namesValid && passwordValid;

        return valid;
    }

    /**
     * Returns the raw text with no trimming; every check and the onSave arguments use this value.
     */
    private String getText(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Loads a local file path into the photo view, replacing the image that show() downloaded.
     */
    public void updatePhoto(final String path) {
        ivPhoto.load(path);
    }

    /**
     * Turns cancelability back on before dismissing, since showLoading turned it off. It then
     * hides the overlay so the next show() does not open with it still visible.
     */
    public void hide() {
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.dismiss();
        }

        if (flLoading != null) {
            flLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Blocks cancelling by back press or outside touch while the overlay is up; only hide() turns
     * cancelling back on.
     */
    public void showLoading() {
        dialog.setCancelable(false);
        flLoading.setVisibility(View.VISIBLE);
    }
}
