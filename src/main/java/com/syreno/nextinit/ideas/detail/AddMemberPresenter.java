/*
 * Builds and drives a dialog for adding a member by email, with live user suggestions as the
 * person types. The constructor inflates the layout, sets the title by `Type`, wires the listeners
 * and creates the `AlertDialog`; the owner then calls `show()`. Typing three or more characters
 * asks the listener to search, and the owner answers through `showLoadingUserSearch`, `showUsers`,
 * `hideLoadingUserSearch` or `showError`. Send checks that the field holds an email and hands it
 * to `onAddMember`. `showLoading` locks the dialog until the owner calls `hide()`.
 */
package com.syreno.nextinit.ideas.detail;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.R;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.User.NXTSearchUser;

import java.util.List;

/**
 * Presenter for the Add Member form
 */
class AddMemberPresenter {

    /**
     * Implemented by the owner of the dialog; `onSearch` is called once per text change while the
     * field is longer than two characters, so it receives every partial query in turn.
     */
    interface AddMemberPresenterListener {

        void onAddMember(String email);

        void onSearch(String query);

    }

    /**
     * Chooses the header text: `IDEA` formats the idea's title into an HTML string and hides the
     * description, while `INNOVATION` uses fixed title and description strings.
     */
    enum Type {
        IDEA, INNOVATION
    }

    private final AddMemberPresenterListener listener;
    private FrameLayout flLoading;
    private TextInputLayout tilSearch;
    private AutoCompleteTextView actvSearch;
    private ProgressBar pbSearch;
    private TextView tvTitle;
    private TextView tvDescription;
    private Button btSend;
    private Button btCancel;
    private AlertDialog dialog;

    /**
     * @param activity Common activity where the add member form will be opened
     * @param idea The idea for which the member wants to be added
     * @param listener The listener to get the events of the form
     */
    AddMemberPresenter(Activity activity, Idea idea, Type type, AddMemberPresenterListener listener) {
        this.listener = listener;

        // Inflate dialog layout
        final View alertLayout = activity.getLayoutInflater().inflate(R.layout.dialog_add_member, null);

        // Get references
        flLoading = (FrameLayout) alertLayout.findViewById(R.id.dialog_add_member_loading_framelayout);
        tilSearch = (TextInputLayout) alertLayout.findViewById(R.id.dialog_add_member_search_textinput);
        actvSearch = (AutoCompleteTextView) alertLayout.findViewById(R.id.dialog_add_member_search);
        // A threshold of 3 matches the `length > 2` check in `onTextChanged`, so suggestions and
        // searches both begin at the third character.
        actvSearch.setThreshold(3);
        pbSearch = (ProgressBar) alertLayout.findViewById(R.id.dialog_add_member_search_loading);
        tvTitle = (TextView) alertLayout.findViewById(R.id.dialog_add_member_title_textview);
        tvDescription = (TextView) alertLayout.findViewById(R.id.dialog_add_member_description_textview);
        btSend = (Button) alertLayout.findViewById(R.id.dialog_add_member_send_button);
        btCancel = (Button) alertLayout.findViewById(R.id.dialog_add_member_cancel_button);

        // Configure dialog depending on type
        switch (type) {
            case IDEA:
                // `idea` is read only in this branch, so an `INNOVATION` dialog never touches it;
                // `Html.fromHtml` renders any markup in the format string after the title is
                // inserted.
                tvTitle.setText(Html.fromHtml(tvTitle.getContext().getString(R.string.title_add_member_idea, idea.getTitle())));
                tvDescription.setVisibility(View.GONE);
                break;
            case INNOVATION:
                tvTitle.setText(R.string.title_add_member_innovation);
                tvDescription.setText(R.string.description_add_member_innovation);
                tvDescription.setVisibility(View.VISIBLE);
                break;
        }

        // The click handlers read the `dialog` field, which is only assigned below; this works
        // because clicks can only arrive after `show()`.
        setListeners();

        // Create alert dialog
        dialog = new AlertDialog.Builder(activity)
                .setView(alertLayout).create();
    }

    /* Public Interface */

    /**
     * Shows an error in the dialog
     */
    void showError(String error) {
        // Both spinners are hidden so the error replaces any loading state; the cancelable flag
        // stays as `showLoading` left it until `hide()` resets it.
        pbSearch.setVisibility(View.GONE);
        flLoading.setVisibility(View.GONE);
        tilSearch.setError(error);
        tilSearch.setErrorEnabled(true);
    }

    /**
     * Shows the loading view over the dialog
     */
    void showLoading() {
        // Stops back or outside taps from dismissing the dialog while the add request runs;
        // `hide()` turns cancelling back on.
        dialog.setCancelable(false);
        flLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Shows this dialog
     */
    void show() {
        dialog.show();
    }

    /**
     * Hides this dialog
     */
    void hide() {
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.dismiss();
        }
        if (flLoading != null) {
            flLoading.setVisibility(View.GONE);
        }
    }

    void hideLoadingUserSearch() {
        pbSearch.setVisibility(View.GONE);
    }

    /**
     * A null list is ignored completely, leaving the old adapter and any error in place. An empty
     * list installs an empty adapter and clears the error but opens no dropdown. Each call builds
     * a fresh adapter around the given list.
     */
    void showUsers(List<NXTSearchUser> users) {
        if (users != null) {
            UserSearchAdapter userSearchAdapter = new UserSearchAdapter(actvSearch.getContext(), users);
            actvSearch.setAdapter(userSearchAdapter);
            userSearchAdapter.notifyDataSetChanged();
            tilSearch.setError("");
            tilSearch.setErrorEnabled(false);
            if (!users.isEmpty()) {
                actvSearch.showDropDown();
            }
        }
    }

    void showLoadingUserSearch() {
        pbSearch.setVisibility(View.VISIBLE);
    }

    /* Auxiliary methods */

    /**
     * Validate the email stored in the email field
     *
     * @return If the email is valid or not
     */
    private boolean validateFields() {
        // Empty text fails before the pattern check. Plain name text, such as a partial query that
        // was never replaced by a suggestion, fails `EMAIL_ADDRESS` and shows the `invalid_email`
        // error.
        String email = actvSearch.getText().toString();
        boolean valid = !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!valid) {
            tilSearch.setError(tilSearch.getContext().getString(R.string.invalid_email));
            tilSearch.setErrorEnabled(true);
        } else {
            tilSearch.setErrorEnabled(false);
            tilSearch.setError("");
        }
        return valid;
    }

    /**
     * Assign the buttons listeners
     */
    private void setListeners() {
        // Set onClick listener to the cancel button
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; it does not notify the listener.
                dialog.dismiss();
                Functions.hideKeyboard(dialog.getContext(), actvSearch);
            }
        });

        // Set onClick listener to the send button
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On click, validate the fields in the email field
                if (validateFields()) {
                    // The raw field text is passed on, and the dialog stays open; closing it is
                    // left to the owner through `hide()` or `showError()`.
                    listener.onAddMember(actvSearch.getText().toString());
                    Functions.hideKeyboard(dialog.getContext(), actvSearch);
                }
            }
        });

        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every change, including when a picked suggestion puts its email
                // into the field, so a new search may be requested for that email too.
                if (s.length() > 2) {
                    // Search user if the text changed has 3 or more characters
                    listener.onSearch(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing
            }
        });

    }

    /**
     * The list is held here rather than passed to `super`, so `getCount` and `getItem` read
     * `users` directly and the base adapter's own storage stays empty.
     */
    class UserSearchAdapter extends ArrayAdapter<NXTSearchUser> {

        private List<NXTSearchUser> users;

        UserSearchAdapter(Context context, List<NXTSearchUser> users) {
            super(context, R.layout.item_search_user);
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Nullable
        @Override
        public NXTSearchUser getItem(int position) {
            return users.get(position);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                // Inflate user layout
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_search_user, null);
            }

            NXTSearchUser user = users.get(position);

            if (user != null) {

                TextView name = (TextView) v.findViewById(R.id.item_search_user_name);
                TextView email = (TextView) v.findViewById(R.id.item_search_user_email);
                ManagedImageView photoBg = (ManagedImageView) v.findViewById(R.id.item_search_user_photo_bg);
                ManagedImageView photo = (ManagedImageView) v.findViewById(R.id.item_search_user_photo);
                // Resetting to the generic drawable first means a recycled row starts from the
                // placeholder rather than the previous row's photo.
                photo.setImageResource(R.drawable.user_generico);
                photo.downloadWithTintedBg(user.getPhoto(), photoBg);
                name.setText(user.getFullname());
                email.setText(user.getEmail());
            }

            return v;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // This filter matches nothing itself: it returns empty results and publishes nothing.
            // The suggestions are therefore exactly the list given to `showUsers`, with matching
            // left to whoever handles `onSearch`.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    return new FilterResults();
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Do nothing
                }

                @Override
                public CharSequence convertResultToString(Object result) {
                    // When a suggestion is picked, the field text becomes that user's email, which
                    // `validateFields` then checks on send.
                    return ((NXTSearchUser) result).getEmail();
                }
            };
        }
    }
}
