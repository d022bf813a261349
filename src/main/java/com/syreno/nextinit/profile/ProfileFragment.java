/*
 * Shows a user's profile: a header with photo, name and balance, above a list of activity entries
 * that open an idea detail screen when tapped. onCreateView decides which email to show and fills
 * the header from stored preferences or transition data. It then creates the edit dialog presenter
 * and a ProfileController and starts the download, and the controller reports back through
 * loading, downloadProfileComplete and the error callbacks. A save in the dialog goes to
 * controller.updateProfile together with any cropped image URI. A photo change passes through a
 * permission check, the picker and a crop step, whose results arrive in onActivityResult, and pull
 * to refresh drops the held profile and downloads again.
 */
package com.syreno.nextinit.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.util.Functions;
import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.NXTPullToRefreshFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.NXTTransitionHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.model.Activities;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.model.Profile;
import com.syreno.nextinit.model.User.User;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends NXTPullToRefreshFragment implements SwipeRefreshLayout.OnRefreshListener, ProfileController.UI {

    /**
     * When the "e" argument is null or empty, this holds the signed-in user's stored email, and
     * the screen then shows the user's own profile.
     */
    private String email;
    private Padding mPadding;
    // Referencia al Adapter de la ListView
    private ProfileAdapter mAdapter;
    // controlador
    private ProfileController controller;
    /**
     * Assigned only in downloadProfileComplete; showEdit reads it, so editing needs a completed
     * download first.
     */
    private User user;
    // Vista primaria
    ListView profile_list;

    private ProfileEditPresenter profileEditPresenter;

    /**
     * Null until a crop succeeds, and save sends it unchanged. Once it is set, later saves send
     * the same URI again.
     */
    private Uri profileUri;

    private LayoutInflater inflater;

    /**
     * Created on the first item tap and reused for every later one; each tap writes the same extra
     * keys again.
     */
    private Intent intentDetail;

    private ViewHolder viewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackingManager.trackView("Profile", getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.inflater = inflater;
        email = getArguments().getString("e");
        // Compared below, ignoring case, against email to decide whether this is the user's own
        // profile.
        String self = SharedPreferencesManager.getUserEmail();
        if (email == null || email.length() == 0)
            email = SharedPreferencesManager.getUserEmail();

        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        //Permite que se configure este bloque para mostrar errores en caso de suceder
        loadErrorView(v);

        loadLoader(v);

        viewHolder = new ViewHolder();

        final int corpColor = ColorManager.getCorporateColor(inflater.getContext());

        viewHolder.profile_owner_icon = ((ManagedImageView) v.findViewById(R.id.profile_owner_icon));
        viewHolder.profile_owner_icon_bg = ((ManagedImageView) v.findViewById(R.id.profile_owner_icon_bg));

        loadPullToRefreshLayoutFromRootView(v);

        viewHolder.profile_name = ((TextView) v.findViewById(R.id.profile_name));
        viewHolder.profile_ammount = ((TextView) v.findViewById(R.id.profile_ammount));
        viewHolder.profile_ammount.setTextColor(corpColor);
        viewHolder.btEdit = (ImageButton) v.findViewById(R.id.fragment_profile_edit_profile_button);
        viewHolder.btEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment.this.showEdit();
            }
        });

        // The dialog is built once per view creation; its save and image callbacks come back to
        // this fragment.
        profileEditPresenter = new ProfileEditPresenter(getActivity(), new ProfileEditPresenter.ProfileEditPresenterListener() {
            @Override
            public void onSave(String name, String surname, String oldPassword, String newPassword) {
                save(name, surname, oldPassword, newPassword);
            }

            @Override
            public void onChangeImage() {
                changeImage();
            }
        });

        viewHolder.profile_detail_section = (LinearLayout) v.findViewById(R.id.profile_detail_section);
        profile_list = (ListView) v.findViewById(R.id.profile_list);
        mPadding = new Padding(profile_list);
        TextView description = (TextView) v.findViewById(R.id.profile_ammount_description);
        description.setTextColor(corpColor);
        // The list stays hidden until downloadProfileComplete makes it visible.
        profile_list.setVisibility(View.GONE);

        // Indices 0 and 1 here line up with the transition objects read below: 0 is the photo URL
        // and 1 is the user name.
        NXTTransitionHelper.configureViewTransition(context, viewHolder.profile_owner_icon, NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 0);
        NXTTransitionHelper.configureViewTransition(context, viewHolder.profile_name, NXTTransitionHelper.NXTTransition.RANKING_TO_USER_PROFILE, transitionIndex, 1);

        ColorManager.setImageTintDrawable(viewHolder.profile_owner_icon_bg, viewHolder.profile_owner_icon, inflater.getContext(), ColorManager.TintedImage.USER_GENERICO);
        // rellenar información básica del usuario
        final String imgURL = (String) getTransitionObjectForIndex(0);
        final String userName = (String) getTransitionObjectForIndex(1);

        // For the user's own profile, the photo, full name and balance come from stored
        // preferences, and the balance gets the coin decoration. For any other profile, only a
        // non-empty photo URL from the transition is used.
        if (email.compareToIgnoreCase(self) == 0) {
            String img = SharedPreferencesManager.getUserPhoto();
            viewHolder.profile_name.setText(SharedPreferencesManager.getUserFullname());
            viewHolder.profile_owner_icon.downloadWithTintedBg(img, viewHolder.profile_owner_icon_bg);
            viewHolder.profile_ammount.setText(Utils.currencyFormat(SharedPreferencesManager.getUserBalance()));

            final String profileAmount = viewHolder.profile_ammount.getText().toString();

            Utils.addCoin(getActivity(), viewHolder.profile_ammount, 1.2f, ColorManager.getCorporateColor(inflater.getContext()),profileAmount);
        } else if (!TextUtils.isEmpty(imgURL)) {
            viewHolder.profile_owner_icon.downloadWithTintedBg(imgURL, viewHolder.profile_owner_icon_bg);
        }

        // A non-empty name passed with the transition replaces the stored full name set above.
        if (!TextUtils.isEmpty(userName)) {
            viewHolder.profile_name.setText(userName);
        }

        // The download starts right away, and its results come back through the UI callbacks
        // below.
        controller = new ProfileController(this);
        controller.setEmail(email);
        controller.downloadProfile();

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200: image picked
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // The picked image goes straight to the crop step, whose result later comes back here
            // with code 203.
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);

            controller.startCropImageActivity(imageUri);
        }

        // 203: image cropped
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // Kept for the next save; meanwhile the dialog shows the cropped file from its local
            // path.
            profileUri = result.getUri();
            profileEditPresenter.updatePhoto(profileUri.getPath());
        }
    }

    /**
     * Hides the keyboard, then opens the picker only when both storage permissions are already
     * granted. Otherwise it requests the missing ones with request code 1, and this call does not
     * open the picker.
     */
    private void changeImage() {
        Functions.hideKeyboard(getActivity(), getView());

        List<String> perms = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (perms.isEmpty()) {
            controller.launchPickImage(getActivity());
        } else {
            ActivityCompat.requestPermissions(getActivity(), perms.toArray(new String[perms.size()]), 1);
        }
    }

    private void save(String name, String surname, String oldPassword, String newPassword) {
        controller.updateProfile(profileUri, name, surname, oldPassword, newPassword);
    }

    /**
     * Precondition: downloadProfileComplete must have run, since it is the only place user is
     * assigned.
     */
    private void showEdit() {
        profileEditPresenter.show(user.getName(), user.getFullname(), user.getPhoto());
    }

    /**
     * Hides both the error view and the list so that only the loader shows while a download runs.
     */
    @Override
    public void loading() {
        hideErrorView();
        showLoading();
        profile_list.setVisibility(View.GONE);
    }

    @Override
    public void showEditLoading() {
        profileEditPresenter.showLoading();
    }

    /**
     * Dismisses the edit dialog and its overlay on every completed download, whether or not the
     * dialog was open.
     */
    @Override
    public void downloadProfileComplete() {
        profileEditPresenter.hide();

        hideErrorView();
        hideLoading();
        profile_list.setVisibility(View.VISIBLE);

        user = controller.getProfile().getUser();

        // Only the "nextinit.com" provider makes the edit button visible; nothing here hides it
        // again on later downloads.
        if (user.getCurrentProvider() != null && !user.getCurrentProvider().isEmpty() && user.getCurrentProvider().equals("nextinit.com")) {
            viewHolder.btEdit.setVisibility(View.VISIBLE);
        }

        final String profileText = Utils.currencyFormat(user.getBalance());

        // The balance text is rebuilt from the downloaded user and replaces the stored value shown
        // in onCreateView.
        Utils.addCoin(getActivity(), viewHolder.profile_ammount, 1.2f, ColorManager.getCorporateColor(inflater.getContext()), profileText);
        viewHolder.profile_name.setText(user.getFullname());

        final String img = user.getPhoto();

        viewHolder.profile_owner_icon.downloadWithTintedBg(img, viewHolder.profile_owner_icon_bg);

        // A new adapter is built on each download from the controller's current profile, replacing
        // any filter applied through the previous one.
        mAdapter = new ProfileAdapter(inflater, controller.getProfile(), getActivity());
        profile_list.setAdapter(mAdapter);
        profile_list.setOnItemClickListener(itemClickListener);

        profile_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Full top padding applies only while row 0 is the top visible row. Once scrolled
                // past it, the top padding drops to 0 (16 becomes 0, for example) and returns when
                // the list is scrolled back to row 0.
                if ( firstVisibleItem == 0 ) {
                    profile_list.setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);
                } else {
                    profile_list.setPadding(mPadding.left, 0, mPadding.right, mPadding.bottom);

                }
            }
        });
    }

    @Override
    public void downloadProfileError(String error) {
        // UI work is skipped when the fragment is no longer attached to an activity, for example
        // when a download finishes after the user leaves the screen.
        if (getActivity() != null) {
            hideLoading();
            showErrorView(error);
        }
    }

    @Override
    public void updateProfileError(String error) {
        // A failed update shows only a toast, so the dialog and its overlay stay as they were.
        if (getActivity() != null)
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Downloads again only when the controller reports it holds no profile, for example after
     * onRefresh set it to null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!controller.hasProfile())
            controller.downloadProfile();
    }

    /**
     * Drops the held profile and redraws the list rows before asking for a fresh download;
     * super.onRefresh() runs last.
     */
    @Override
    public void onRefresh() {
        setHidesDefaultLoading(true);
        controller.setProfile(null);
        profile_list.invalidateViews();
        showLoading();
        controller.downloadProfile();

        super.onRefresh();
    }

    /**
     * Text changes filter the current adapter; before the first completed download mAdapter is
     * null and typing has no effect.
     */
    public class OnSearchFilterListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mAdapter != null)
                mAdapter.getFilter().filter(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (intentDetail == null) {
                intentDetail = new Intent(getActivity(), IdeaDetailActivity.class);
            }

            Profile profile = controller.getProfile();

            // Taps are ignored when the profile or its activities are not loaded.
            if (profile == null || profile.getActivities() == null || profile.getActivities().length < position)
                return;

            Activities activities = profile.getActivities()[position];

            // Entries without an idea or an idea id do nothing, so only rows tied to an idea open
            // the detail screen.
            if (activities.getIdea() == null || activities.getIdea().getId() == null)
                return;

            // The detail screen gets a one-element Ideas holding only this idea, which is why the
            // item position passed is 0.
            Idea[] ideas = new Idea[] {activities.getIdea()};

            Bundle args = new Bundle();
            args.putBoolean("extra_show_detail", false);
            args.putSerializable("extra_ideas", new Ideas(ideas));
            args.putInt("extra_item_position", 0);
            intentDetail.putExtras(args);

            startActivity(intentDetail);
        }
    };

    /**
     * Snapshot of the list's padding, taken in onCreateView before any scroll change, so the
     * scroll listener can bring back the original top value.
     */
    private static class Padding {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public Padding(ListView list) {
            left = list.getPaddingLeft();
            top = list.getPaddingTop();
            right = list.getPaddingRight();
            bottom = list.getPaddingBottom();
        }
    }

    /**
     * Holds the header views found in onCreateView so the download callbacks can update them
     * without looking them up again.
     */
    static class ViewHolder {
        LinearLayout profile_detail_section;

        ManagedImageView profile_owner_icon;
        ManagedImageView profile_owner_icon_bg;
        TextView profile_name;
        TextView profile_ammount;
        ImageButton btEdit;
    }
}
