/*
 * Shows the signed-in user's photo, name and balance above a pull-to-refresh list of notifications
 * that a NotificationsController downloads on view creation, on resume and on refresh. Each
 * download reports back through the UINotifications callbacks, which switch between the loader,
 * the error view and the list. On success they rebuild the adapter, store the unread count in
 * NotificationCounter and then ask NotificationsAllReadedController to mark everything read. That
 * second request's completion callback resets the counter, and tapping a row opens the idea or
 * challenge it refers to.
 */
package com.syreno.nextinit.notifications;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.NXTPullToRefreshFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.Notification;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;

public class NotificationsFragment extends NXTPullToRefreshFragment implements SwipeRefreshLayout.OnRefreshListener {
    private NotificationsController controller;
    private ListView notificationList;
    private NotificationsAdapter mAdapter;
    private ViewHolder viewHolder;
    /**
     * Created in onCreate, which runs before onCreateView starts any download, so it exists by the
     * time downloadNotificationsComplete calls setAllNotificationsReaded.
     */
    private NotificationsAllReadedController notificationsAllReadedController;
    /**
     * The list's padding from the layout, captured once in onCreateView; the scroll listener
     * restores the top value from here after setting it to zero.
     */
    private Padding mPadding;

    public void onCreate(Bundle state) {
        notificationsAllReadedController = new NotificationsAllReadedController(this, getUINotificationsReadedListener());
        super.onCreate(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifiations, container, false);

        this.viewHolder = new ViewHolder();

        int corpColor = ColorManager.getCorporateColor(inflater.getContext());

        // These run before the download started at the end of this method, whose callbacks show
        // and hide the loader and the error view.
        loadPullToRefreshLayoutFromRootView(v);
        loadErrorView(v);
        loadLoader(v);

        setRefreshViewOffset(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.notifications_refresh_offset));

        String img = SharedPreferencesManager.getUserPhoto();

        viewHolder.notification_owner_icon = (ManagedImageView) v.findViewById(R.id.notification_owner_icon);
        viewHolder.notification_owner_icon_bg = (ManagedImageView) v.findViewById(R.id.notification_owner_icon_bg);


        // The generic-user tint goes on the background view first, and that same background view
        // is then handed to downloadWithTintedBg along with the stored photo value.
        ColorManager.setImageTintDrawable(viewHolder.notification_owner_icon_bg, viewHolder.notification_owner_icon, inflater.getContext(), ColorManager.TintedImage.USER_GENERICO);
        viewHolder.notification_owner_icon.downloadWithTintedBg(img, viewHolder.notification_owner_icon_bg);

        viewHolder.notification_name = (TextView) v.findViewById(R.id.notification_name);
        viewHolder.notification_name.setText(SharedPreferencesManager.getUserFullname());

        notificationList = (ListView) v.findViewById(R.id.notification_list);
        notificationList.setItemsCanFocus(false);
        // Read right after the lookup, before any scroll listener exists, so these are the
        // layout's own padding values.
        mPadding = new Padding(notificationList);

        viewHolder.notification_ballance = (TextView) v.findViewById(R.id.notification_ammount);
        viewHolder.notification_ballance.setTextColor(corpColor);

        TextView description = (TextView) v.findViewById(R.id.profile_notifications_ballance);
        description.setTextColor(corpColor);


        // The stored balance is currency-formatted first, then addCoin writes it into the balance
        // view in the corporate colour.
        String balanceText = Utils.currencyFormat(SharedPreferencesManager.getUserBalance());

        Utils.addCoin(getActivity(), viewHolder.notification_ballance, 1.1f, corpColor, balanceText);

        viewHolder.notification_numberOfNotifications = (TextView) v.findViewById(R.id.notification_numberOfNotifications);

        // The list stays hidden until downloadNotificationsComplete shows it, so no empty list
        // appears during the first load.
        notificationList.setVisibility(View.GONE);
        // The controller is created here, not in onCreate, so onResume and onRefresh can only use
        // it after onCreateView has run.
        controller = new NotificationsController(this, getUiNotificationsListener());
        controller.downloadNotifications();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so the list is downloaded again each time the fragment
        // returns to the foreground, including right after the request made in onCreateView.
        controller.downloadNotifications();
    }

    @Override
    public void onRefresh() {
        // The new download is requested before the base class handles the refresh gesture.
        controller.downloadNotifications();
        super.onRefresh();
    }

    /**
     * Holds the header views (photo, name, balance and unread count), not list rows; it is filled
     * once in onCreateView.
     */
    static class ViewHolder {
        ManagedImageView notification_owner_icon;
        ManagedImageView notification_owner_icon_bg;
        TextView notification_name;
        TextView notification_ballance;
        TextView notification_numberOfNotifications;
    }

    public NotificationsController getController() {
        return controller;
    }

    /**
     * A replacement controller must be non-null, because onResume and onRefresh call it without a
     * check.
     */
    public void setController(NotificationsController controller) {
        this.controller = controller;
    }

    private AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Guards against a null array or a position past its end. The idea id wins: a row
                // with both ids opens the idea, and a row with neither, or only empty ones, does
                // nothing.
                if ((controller.getNotifications() != null) && (controller.getNotifications().length > position)) {
                    String challengeID = controller.getNotifications()[position].getChallendeId();
                    String ideaID = controller.getNotifications()[position].getIdeaId();

                    if ((ideaID != null) && (ideaID.length() > 0)) {
                        IntentHelper.launchIdeaActivityWithIdeaId(ideaID, getActivity());
                    } else if ((challengeID != null) && (challengeID.length() > 0)) {
                        IntentHelper.launchChallengeDetailWithChallengeId(challengeID, getActivity());
                    }
                }
            }
        };
    }

    private NotificationsAllReadedController.UINotificationsReaded getUINotificationsReadedListener() {
        return new NotificationsAllReadedController.UINotificationsReaded() {

            @Override
            public void loadingNotificationsReaded() {
            }

            @Override
            public void downloadNotificationsReadedComplete() // in this method when download is complete what UI component is updated.
            {
                // Runs when the mark-all-read request completes and zeroes the shared counter that
                // downloadNotificationsComplete filled just before.
                NotificationCounter.resetNotificationsCounter();
            }

            @Override
            public void downloadNotificationsReadedError(String error) // in this method when  download is error what UI component is updated.
            {

                // The toast appears only while the fragment is attached, and only for a non-empty
                // message.
                if(isAdded()) {
                    if (!TextUtils.isEmpty(error)) {
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }

    private NotificationsController.UINotifications getUiNotificationsListener() {
        return new NotificationsController.UINotifications() {

            @Override
            public void loadingNotifications() /* In this method is updated in  the view the loading transition */ {
                //Showing loading indicators
                showLoading();
                // The list is hidden during loading and shown again only on success; after an
                // error it stays hidden behind the error view.
                notificationList.setVisibility(View.GONE);
            }

            @Override
            public void downloadNotificationsComplete() // in this method when download is complete what UI component is updated.
            {
                // Callbacks can arrive after the fragment is detached; in that case no view is
                // touched.
                if (isAdded() && getActivity() != null) {
                    hideErrorView();
                    hideLoading();
                    setHidesDefaultLoading(true);
                    notificationList.setVisibility(View.VISIBLE);
                    // A fresh adapter is built on every successful download from the controller's
                    // current array, replacing the previous one along with its click listener.
                    mAdapter = null;
                    mAdapter = new NotificationsAdapter(getActivity().getLayoutInflater(), controller.getNotifications(), NotificationsFragment.this);
                    notificationList.setAdapter(mAdapter);
                    notificationList.setOnItemClickListener(getOnItemClickListener());

                    // Unread count example: five notifications with two unread store 2 in
                    // NotificationCounter and show "2". The counter and label are set inside the
                    // loop, so an empty array leaves both unchanged.
                    int countNew = 0;
                    for (Notification notification : controller.getNotifications()) {
                        if (!notification.isReaded()) {
                            countNew++;
                        }
                        NotificationCounter.setNotifications(countNew);
                        viewHolder.notification_numberOfNotifications.setText(Integer.toString(NotificationCounter.getNotificationsCount()));
                    }
                    // Marking everything read comes after the count, so the count reflects the
                    // read state as downloaded; this request's completion then resets the counter.
                    notificationsAllReadedController.setAllNotificationsReaded();
                    notificationList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

                        @Override
                        public void onScroll(AbsListView absListView, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                            // Keep the top padding only while the first item is visible
                            if (firstVisibleItem == 0) {
                                // Example: with a layout top padding of 16px, the top is 16 while
                                // item 0 is on screen and 0 once the first visible index is 1 or
                                // more; left, right and bottom always keep their captured values.
                                notificationList.setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);
                            } else {
                                notificationList.setPadding(mPadding.left, 0, mPadding.right, mPadding.bottom);
                            }
                        }
                    });
                }
            }

            @Override
            public void downloadNotificationsError(String error) // in this method when  download is error what UI component is updated.
            {
                // Hides the loader and shows the message in the error view; the list stays hidden,
                // as loadingNotifications left it.
                if (getActivity() != null && isAdded()) {
                    hideLoading();
                    showErrorView(error);
                }
            }
        };
    }

    /**
     * A utility class for adjusting the padding.
     */
    private static class Padding {
        int left;
        int top;
        int right;
        int bottom;

        /**
         * Copies all four values at construction, so later setPadding calls on the list don't
         * change them.
         */
        Padding(ListView listView) {
            left = listView.getPaddingLeft();
            top = listView.getPaddingTop();
            right = listView.getPaddingRight();
            bottom = listView.getPaddingBottom();
        }
    }
}
