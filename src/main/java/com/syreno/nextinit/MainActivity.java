/*
 * Hosts a navigation drawer whose expandable lateral menu maps each group and child to a fragment
 * class; selectItem finds that fragment by tag or creates it reflectively, and updateContent swaps
 * it into content_frame. Menu clicks, activity results, locale events and message overlays all
 * lead through selectItem, which calls refreshMenu and then updateContent. The menu's stored group
 * and child positions act as the guard deciding whether a selection reloads content. onCreate must
 * build the menu and notifications controller before super.onCreate, and find the drawer views
 * before checkMobileLayout, because later steps read them. Two flags carry state between
 * callbacks: ignoreTextChanges skips one locale reload after a switch, and justLoginIn defers the
 * message check from onResume to onDownloadComplete.
 */
package com.syreno.nextinit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.util.Functions;
import com.squareup.otto.Subscribe;
import com.syreno.nextinit.admin.InviteUsersFragment;
import com.syreno.nextinit.challenges.ChallengesFragment;
import com.syreno.nextinit.domain.DomainController;
import com.syreno.nextinit.events.NXTLocaleChangedEvent;
import com.syreno.nextinit.helpers.ApplicationState;
import com.syreno.nextinit.helpers.GooglePlayServicesHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.helpers.WeakHandler;
import com.syreno.nextinit.lateralmenu.NXTLateralMenu;
import com.syreno.nextinit.lateralmenu.NXTLateralMenuSection;
import com.syreno.nextinit.lateralmenu.events.NXTLateralMenuChangeNextinitEvent;
import com.syreno.nextinit.lateralmenu.events.NXTLateralMenuUpdateEvent;
import com.syreno.nextinit.managers.NXTURLSchemeActionManager;
import com.syreno.nextinit.managers.NXTVersionManager;
import com.syreno.nextinit.messages.NXTMessageManager;
import com.syreno.nextinit.messages.actions.NXTMessageAction;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.Notification;
import com.syreno.nextinit.notifications.NotificationActivity;
import com.syreno.nextinit.notifications.NotificationCounter;
import com.syreno.nextinit.notifications.NotificationsController;
import com.syreno.nextinit.profile.ProfileFragment;
import com.syreno.nextinit.pushnotifications.NXTNotificationManager;
import com.syreno.nextinit.pushnotifications.NXTPushNotificationReceivedEvent;
import com.syreno.nextinit.pushnotifications.NXTPushNotificationsRegistrationManager;
import com.syreno.nextinit.util.layout.ColorManager;
import com.syreno.nextinit.view.error.NXTFrameLayout;
import com.syreno.nextinit.view.wrapper.NXTDrawerListenerWrapper;
import com.syreno.nextinit.view.wrapper.NXTExpandableListViewChildGroupClickListenerAutoRemoveWrapper;
import com.syreno.nextinit.view.wrapper.NXTExpandableListViewChildGroupClickListenerWrapper;

import java.lang.ref.WeakReference;

public class MainActivity extends NextinitEventBusBaseClass implements NotificationsController.UINotifications, DomainController.UI, NXTMessageManager.NXTMessageOverlay {

	/**
	 * Key under which this activity registers as a message overlay listener; it is also the only
	 * overlay id onOverlayWantsToShow acts on, and the identificator looked up in the menu.
	 */
	private static final String OVERLAY_DASHBOARD_ID = "dashboard_id";

	/**
	 * Shown in the title view while the drawer is closed.
	 */
	private CharSequence mTitle;
	/**
	 * Shown while the drawer is open; selectItem sets it to the selected group's title.
	 */
	private CharSequence mDrawerTitle;
	private NXTLateralMenu lateralMenu;
	private TextView textViewTitle;
	private ImageView buttonHome; 
	/**
	 * Incremented once for each unread notification in downloadNotificationsComplete and then
	 * handed to NotificationCounter.
	 */
	private int numberOfNotifications =  0;
	private Button buttonNotifications;
	
	private NotificationsController notificationsController;

	//views for UI	
	private DrawerLayout mDrawerLayout;
	private ExpandableListView mDrawerList;
	
	/**
	 * Default listeners are kept in fields so the overlay wrappers can delegate to them and so the
	 * drawer listener can be restored after the overlay is shown.
	 */
	private DrawerLayout.DrawerListener defaultDrawerListener;
	private ExpandableListView.OnGroupClickListener defaultGroupClickListener;
	private ExpandableListView.OnChildClickListener defaultChildClickListener;
	
	private MainActivityController controller;

	private NextinitSwitcher nextinitSwitcher;
	
	/**
	 * Bound to the decor view in onCreate and passed to the version check in onResume.
	 */
	private NextinitBaseFragment.NXTErrorView errorView = new NextinitBaseFragment.NXTErrorView();
    /**
     * The fragment last chosen by selectItem, held weakly, so get() returns null once it has been
     * collected; onActivityResult checks for that.
     */
    private WeakReference<Fragment> lastFragment = new WeakReference<Fragment>(null);
    
    /**
     * Set after switching nextinit so the following locale change event skips loadTexts; every
     * locale event clears it again.
     */
    private boolean ignoreTextChanges;
    /**
     * True when onResume finds no stored domain details; the message check then waits for
     * onDownloadComplete.
     */
    private boolean justLoginIn;

	/**
	 * Builds the drawer listener once and installs it, then inflates the custom action bar with
	 * its home, notifications and title views. The listener reads textViewTitle and buttonHome,
	 * which are assigned further down, so the drawer must not open before this method finishes. It
	 * needs mDrawerLayout and mDrawerList already looked up, as onCreate does.
	 */
	public void checkMobileLayout() {
		
		if (defaultDrawerListener == null)
		{
			
			defaultDrawerListener = new DrawerLayout.DrawerListener() {
				
				@Override
				public void onDrawerStateChanged(int newState) {
				}
				
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					
				}
				
				@Override
				public void onDrawerOpened(View drawerView) {
					
					// With the drawer open, the title shows the selected group's title and the
					// home icon switches to its open state.
					textViewTitle.setText(mDrawerTitle);
					buttonHome.setImageResource(R.drawable.ic_action_bar_menu_open);
				}
				
				@Override
				public void onDrawerClosed(View drawerView) {
			        
					textViewTitle.setText(mTitle);
					buttonHome.setImageResource(R.drawable.ic_action_bar_menu_closed);
				}
			};
		}
		
		if (mDrawerLayout != null) {
			
			mDrawerLayout.setDrawerListener(defaultDrawerListener);

			//Tint Action Bar
			ActionBar actionBar = getSupportActionBar();

			LayoutInflater inflater = LayoutInflater.from(actionBar.getThemedContext());

			View actionBarView = inflater.inflate(R.layout.layout_actionbar, null);

			buttonHome = (ImageView) actionBarView.findViewById(android.R.id.home);
			// The home view toggles the drawer instead of navigating up.
			buttonHome.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mDrawerLayout != null) {
						if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
							mDrawerLayout.closeDrawer(mDrawerList);
						} else {
							mDrawerLayout.openDrawer(mDrawerList);
						}
					}
				}
			});

			// Opens the notification list; the button's text is the unread count kept by
			// NotificationCounter.
			buttonNotifications = (Button) actionBarView.findViewById(R.id.action_notifications);
			buttonNotifications.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intentDetail = new Intent(v.getContext(), NotificationActivity.class);
					MainActivity.this.startActivity(intentDetail);
				}
			});
			
			textViewTitle = (TextView) actionBarView.findViewById(R.id.action_title);
			textViewTitle.setText(mTitle);
			// The custom view fills the bar, and DISPLAY_SHOW_CUSTOM as the only option hides the
			// default title and home views.
			actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			// Colors are applied now and again in onDownloadComplete, once the domain data is
			// available.
			ColorManager.updateTextColorForLabelWithHeaderColor(actionBarView.getContext(), textViewTitle, false);
			ColorManager.updateColorForView(actionBarView.getContext(), textViewTitle);
			ColorManager.updateColorForView(actionBarView.getContext(), actionBarView);
		}
	}
	
	/**
	 * Runs any pending URL scheme action, then re-tints the action bar with the loaded colors. If
	 * onResume found no stored domain details, it performs the deferred message check here, once.
	 */
	@Override
	public void onDownloadComplete() {

		NXTURLSchemeActionManager.handleAction(this);

		ActionBar actionBar = getSupportActionBar();
		View actionBarView = null;
		
		if (actionBar != null) {
			
			actionBarView = actionBar.getCustomView();
		}
		
		if (actionBarView != null) {

			ColorManager.updateTextColorForLabelWithHeaderColor(actionBarView.getContext(), textViewTitle, false);
			ColorManager.updateColorForView(actionBarView.getContext(), textViewTitle);
			ColorManager.updateColorForView(actionBarView.getContext(), actionBarView);
		}

        if (justLoginIn) {
            NXTMessageManager.resetAndCheckNewMessages();
            justLoginIn = false;
        }
	}

	@Override
	public void onDomainError() {
		// Any domain error ends the session through the controller.
		controller.logout();
	}
	
	@Override
	public void loadingNotifications() {
		
	}

	@Override
	public void downloadNotificationsComplete() {

		// Adds one to numberOfNotifications for each notification not yet read.
		for (Notification notification: notificationsController.getNotifications())
		{
			if (!notification.isReaded())
			{
				numberOfNotifications++;
			}
		}
		
		// Storing the count centrally lets onResume and onNotification show the same value.
		NotificationCounter.setNotifications(numberOfNotifications);
		
		buttonNotifications.setText(String.valueOf(NotificationCounter.getNotificationsCount()));
	}

	@Override
	public void downloadNotificationsError(String error) {

		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Allow network operations on the main thread
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) 
		{
			// permitAll lifts every thread policy check, not only network access.
			StrictMode.ThreadPolicy policy = 
					new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}

		// Check google services before push notifications setup
		GooglePlayServicesHelper.checkServices(getApplicationContext(), this);
		
		//Controller
		controller = new MainActivityController(this);
		
		// Runs before super.onCreate, so the domain info request is already under way while the
		// views are built.
		NextinitApplication.updateDomainInfo(this);
		
		//Handle in case the activity is created from a push notification.
		NXTPushNotificationsRegistrationManager pushNotificationsRegistrationManager = NXTPushNotificationsRegistrationManager.getManager();
		pushNotificationsRegistrationManager.initManager(this);
		
		// When launched by tapping a push notification, the notification list opens once, and the
		// flag is cleared so a later onCreate does not open it again.
		if (NXTNotificationManager.hasActivityStartedFromNotification(getApplication()))	{
			startActivity(new Intent(this, NotificationActivity.class));	
			NXTNotificationManager.resetStartedFromNotification(getApplication());
		}
		
		// The menu and the notifications controller exist before super.onCreate; the download
		// started here ends in downloadNotificationsComplete, which writes to buttonNotifications,
		// created by checkMobileLayout later in this method.
		lateralMenu = new NXTLateralMenu(this);
		
		notificationsController = new NotificationsController(this);
		notificationsController.downloadNotifications();
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);

		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);

		// The content frame intercepts error-view changes so errors appear inside the content
		// area.
		errorView.loadErrorView(getWindow().getDecorView());
		NXTFrameLayout frameLayout = (NXTFrameLayout) findViewById(R.id.content_frame);
		errorView.setErrorSetInterceptorInterface(frameLayout);
		
		// The menu data is filled before its adapter is attached to the list.
		prepareListData(); 
		checkMobileLayout();

		mDrawerList.setAdapter(lateralMenu.getListAdapter());

		if (defaultGroupClickListener == null) {

			// Loads the group's default row with a forced reload. The method returns true only
			// when the tapped group is already selected, which marks the click as handled so the
			// list does not toggle that group; tapping another group lets the list expand it.
			defaultGroupClickListener = new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

					int lastGroupPositionSelected = lateralMenu.getGroupPositionSelected();

					boolean sameGroup = (groupPosition == lastGroupPositionSelected);

					int defaultRow = lateralMenu.getSection(groupPosition).getDefaultSelectionRow();
					selectItem(groupPosition, defaultRow, false, true);
					return sameGroup;
				}
			};
		}

		mDrawerList.setOnGroupClickListener(defaultGroupClickListener);

		mDrawerList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses the previously selected group so that at most one group stays
				// expanded.
				if (lateralMenu.getLastGroupPositionSelected() != groupPosition) {
					mDrawerList.collapseGroup(lateralMenu.getLastGroupPositionSelected());
				}
			}
		});

		if (defaultChildClickListener == null) {

			defaultChildClickListener = new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

					// The menu records the child first, so its state matches before selectItem
					// runs; without forceReload, tapping the current child reloads nothing.
					lateralMenu.onChildClicked(groupPosition, childPosition);

					selectItem(groupPosition, childPosition, false, false);
					return false;
				}
			};
		}

		mDrawerList.setOnChildClickListener(defaultChildClickListener);

		// On a fresh start with no stored domain language, group 0 child 0 is only marked and
		// expanded and no fragment loads; otherwise that item loads. After recreation the fragment
		// manager restores the fragments, so the list is only scrolled to the top.
		if (savedInstanceState == null) {

			//case is not logged
			if (TextUtils.isEmpty(SharedPreferencesManager.getDomainConfLang())) {
				refreshMenu(0, 0, true);
            } else {
                selectItem(0, 0, true, false);
            }
		} else {
			mDrawerList.setSelection(0);
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Check google services before push notifications setup
		GooglePlayServicesHelper.checkServices(getApplicationContext(), this);	
		
		//Clear notifications
		NXTNotificationManager.getSingleton().clearNotificationMessages(this.getApplication(), true);

		buttonNotifications.setText(String.valueOf(NotificationCounter.getNotificationsCount()));
		
		ColorManager.updateColorForActionBar(this, false);
		
		// The version check may fill errorView instead of letting the content show.
		NXTVersionManager.sharedManager().checkVersionWithErrorView(this, errorView);

		ApplicationState.activityResumed(MainActivity.this);

        // Registration repeats on every resume; the message check runs now only when domain
        // details are already stored, otherwise it waits for onDownloadComplete.
        NXTMessageManager.registerOverlayListener(OVERLAY_DASHBOARD_ID, MainActivity.this);
        justLoginIn = (TextUtils.isEmpty(SharedPreferencesManager.getDomainDetailsNS()));
        if (!justLoginIn) {
            NXTMessageManager.resetAndCheckNewMessages();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 2 forces the first menu entry to reload. Result code 3 reloads the current
		// group and child (-1 keeps each).
		switch (resultCode) {
		
		case 2 :
			
			selectItem(0, 0, true, true);
			break;
			
		case 3:
		    
			updateItem(-1, -1);
		    break;

		default:
			break;
		}

		switch (requestCode) {

			case 1235: {

				// The InviteUsersFragment is found by its class name, the tag selectItem gives
				// each fragment, and receives request 1235 directly.
				InviteUsersFragment invite = (InviteUsersFragment) getSupportFragmentManager().findFragmentByTag(InviteUsersFragment.class.getName());

				if (invite != null) {
					invite.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;

			default:
				break;
		}

		// Every result is also passed to the last selected fragment, if it is still alive, and
		// then to super.
		Fragment fragment = lastFragment.get();
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNotification(NXTPushNotificationReceivedEvent event) {
		
		super.onNotification(event);

		// runOnUiThread keeps the button update on the UI thread, whatever thread posts the event.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				buttonNotifications.setText(String.valueOf(NotificationCounter.getNotificationsCount()));
			}
		});
	}
	
	@Subscribe
	public void onLocaleChanged(NXTLocaleChangedEvent event) {

		// A logout (from the menu or a 401) sets the locale back after clearing the preferences:
		// there is no menu to rebuild then.
		if (!ignoreTextChanges && !TextUtils.isEmpty(SharedPreferencesManager.getCookieJSessionId())) {

			loadTexts();
		}

		// Cleared after every event, so a nextinit switch suppresses only the next locale change.
		ignoreTextChanges = false;
	}

	/**
	 * Rereads the title for the new locale, rebuilds the menu texts and reloads the current item.
	 */
	private void loadTexts() {

		mTitle = mDrawerTitle = getTitle();

		textViewTitle.setText(mTitle);
		
		TextView textViewTitleAB = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_title);
		// The title is also set on the title view found in the current custom view, in case it is
		// not the one textViewTitle points to.
		textViewTitleAB.setText(mTitle);

		//LateralMenu
		final NXTLateralMenu menu = lateralMenu;
		
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				prepareListData();
				menu.update(mDrawerList);

				// The group comes from the adapter and the child from the menu.
				int groupPosition = menu.getListAdapter().getGroupPositionSelected();
				int childPosition = menu.getChildPositionSelected();

				// Stores a group different from the current one, so the guard in selectItem sees a
				// change and reloads. For example, with group 0 selected it stores 1 and then
				// selects group 0 again. The selected child is kept.
				menu.setGroupPosition((groupPosition == 0 ? 1 : 0));
				
				selectItem(groupPosition, childPosition, true, false);
			}
		});
	}

	/*
	 * Preparing the list data
	 */
	private void prepareListData() {

		// Passing null refreshes the menu data without a list view; loadTexts calls update with
		// mDrawerList afterwards.
		lateralMenu.update(null);
	}

	@Subscribe
	public void onUpdateLateralMenu(NXTLateralMenuUpdateEvent event) {

		// Posted on the event bus whenever the lateral menu content must be refreshed.
		lateralMenu.update(null);
	}

    @Subscribe
    public void onWantToChangeNextinit(NXTLateralMenuChangeNextinitEvent event) {

        // The switcher is created on first use and reused afterwards.
        if (nextinitSwitcher == null) {
            nextinitSwitcher = new NextinitSwitcher(this);
        }

        nextinitSwitcher.switchNextinitTo(event.getNextinitIdentificator(), event.getNextinitFriendlyName());

        ignoreTextChanges = true;
    }

	/**
	 * Records the selection in the menu, optionally expands the group, highlights the child and
	 * redraws the adapter; it loads no content.
	 */
	public void refreshMenu(final int groupPosition, final int childPosition, boolean shouldExpandGroup) {

		lateralMenu.setGroupAndChildPosition(groupPosition, childPosition);
		if (shouldExpandGroup)
			mDrawerList.expandGroup(groupPosition);

		mDrawerList.setSelectedChild(groupPosition, childPosition, shouldExpandGroup);
		lateralMenu.getListAdapter().notifyDataSetChanged();
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	public void selectItem(int groupPosition, int childPosition, boolean shouldExpandGroup, boolean forceReload) {

		// Does nothing when the requested group and child are already the selected ones, unless
		// forceReload is set.
		if (forceReload || lateralMenu.getGroupPositionSelected() != groupPosition || childPosition != lateralMenu.getChildPositionSelected()) {
			
			//update current title
			String title = lateralMenu.getTitleForGroup(groupPosition, this);
			// Read by the drawer listener while the drawer is open.
			mDrawerTitle = title;

			// update the group
			refreshMenu(groupPosition, childPosition, shouldExpandGroup);
			
			String tagFragment = null;
			// Stays true unless a fragment with this tag is already in the fragment manager.
			Boolean isNew = true;
			
			// A null class means no fragment loads for this item.
			Class<?> claseForFragment = lateralMenu.getClassForGroupAndSubgroup(groupPosition, childPosition);
			
			NXTLateralMenuSection section = lateralMenu.getSection(groupPosition);

			Fragment fragment = null;
			// The logout section runs the controller's logout instead of showing a fragment.
			if (section.isLogout()) {
				// Logout from Next Platform
				controller.logout();
			} else {

				if (claseForFragment != null) {						
					tagFragment = claseForFragment.getName(); 

					// The tag is the class name, which updateContent uses for the transaction, so
					// an added fragment is found again here.
					fragment = getSupportFragmentManager().findFragmentByTag(tagFragment);
					if (fragment == null) {
						// create fragment
						try {
							// newInstance needs a public no-argument constructor; on failure
							// fragment stays null and updateContent is skipped.
							fragment = (Fragment) claseForFragment.newInstance();						

						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					} else {

						//already exist

						isNew = false;
						// A reused challenges fragment gets its status from the child index: 1
						// gives FINISHED, 2 gives PROPOSED, anything else ACTIVE. For example,
						// child 2 loads the proposed challenges. A new one gets the positions
						// through its arguments instead.
						if (fragment instanceof ChallengesFragment)
						{
							ChallengeDetail.Status chalStatus = ChallengeDetail.Status.ACTIVE;
							switch (childPosition)
							{
							case 1:
								chalStatus = ChallengeDetail.Status.FINISHED;
								break;
							case 2:
								chalStatus = ChallengeDetail.Status.PROPOSED;
								break;
						
							default:
								chalStatus = ChallengeDetail.Status.ACTIVE;
							}
							((ChallengesFragment)fragment).loadChallengeStatus(chalStatus);
						}
					}

	                // Kept so onActivityResult can forward results to it.
	                lastFragment = new WeakReference<Fragment>(fragment);

					if (fragment instanceof ProfileFragment)
					{
						// Selecting the profile requests a domain info update, passing null here
						// where onCreate passes this activity.
						NextinitApplication.updateDomainInfo(null);
					}
				}
				
				if (fragment != null) {
					updateContent(fragment, groupPosition, childPosition, tagFragment, isNew);
				}
			}

		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// mTitle is what the drawer-close listener shows.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * Applies the configured colors to the action bar
	 */
	public void tintActionBar() {
		ColorManager.updateColorForActionBar(this, false);
	}
	
	/**
	 * Sets the given view as the custom view of the action bar
	 */
	public void setActionBar(View actionBarView) {

		ActionBar actionBar = getSupportActionBar();

		// Unlike checkMobileLayout, the custom view here takes only the width it needs.
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/** 
	 * Add the fragment to the manager.
	 */
	private void updateContent(Fragment fragment, int groupPosition, int childPosition, String tagFragment, Boolean isNew) {

		// No transaction is started once the activity is finishing.
		if (!(this.isFinishing())) {

			if (isNew)
			{
				// A new fragment carries its menu positions as arguments, set before it is added.
				Bundle args = new Bundle();
				args.putInt("extra_group_position", groupPosition);
				args.putInt("extra_child_position", childPosition);
				fragment.setArguments(args);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if (tagFragment != null)
				{
					// Replacing with the class-name tag lets selectItem find the fragment later.
					fragmentTransaction.replace(R.id.content_frame, fragment, tagFragment); 

				}else
				{
					fragmentTransaction.replace(R.id.content_frame, fragment);
				}
				// commit schedules the transaction; the fragment is attached later on the main
				// thread.
				fragmentTransaction.commit();

			}else
			{
				// A reused fragment gets its positions written into the bundle set when it was
				// first added, and onResume is called directly so it reloads.
				Bundle args = fragment.getArguments();
				args.putInt("extra_group_position", groupPosition);
				args.putInt("extra_child_position", childPosition);
				fragment.onResume();
			}
			// close the drawer
			mDrawerLayout.closeDrawer(mDrawerList);
		}		
	}

	/**
	 * Update menu
	 */
	public void updateItem(int groupPosition, int childPosition) {

		// A value of -1 keeps the current selection. The menu's group is set to -1 as well, so the
		// stored group differs from the requested one. Example: with group 2 child 1 selected,
		// updateItem(-1, -1) ends in selectItem(2, 1, false, true).
		if (groupPosition == -1) {

			groupPosition = lateralMenu.getGroupPositionSelected();
			lateralMenu.setGroupPosition(-1);
		}

		if (childPosition == -1) {
			childPosition = lateralMenu.getChildPositionSelected();
		}
		
        selectItem(groupPosition, childPosition, false, true);
	}

	@Override
	public void onBackPressed() {

		// Back first pops a fragment from the back stack; only when the stack is empty does the
		// default handling run.
		if (!popBackStackFragment()) {

			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = false;

		switch (item.getItemId()) {

		case android.R.id.home:

			// When nothing was popped, the home item falls through to the default handling.
			if (popBackStackFragment()) {
				consumed = true;
				break;
			}

		default:
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}
	
	/**
	 * Pops the top entry synchronously. If entries remain, it finds the fragment of the new top
	 * entry by id, falling back to its name, calls onResume on it and hides the keyboard. Example:
	 * with 2 entries, one is popped and entry 0 is resumed. Returns true whenever an entry was
	 * popped.
	 */
	private boolean popBackStackFragment() {

		boolean backStackPop = false;

		int count = getSupportFragmentManager().getBackStackEntryCount();

		if (count > 0) {

			getSupportFragmentManager().getBackStackEntryAt(count-1);
			getSupportFragmentManager().popBackStackImmediate();

			count--;

			if (count > 0) {

				getSupportFragmentManager().getBackStackEntryAt(count-1);

				// Focus back the fragment
				FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(count-1);

				Fragment fragment = getSupportFragmentManager().findFragmentById(backEntry.getId());

				if (fragment == null) {

					fragment = getSupportFragmentManager().findFragmentByTag(backEntry.getName());
				}

				if (fragment != null) {
				
					fragment.onResume();
					Functions.hideKeyboard(this, fragment.getView());
				}
			}
			
			backStackPop = true;
		}

		return backStackPop;
	}

    @Override
    public boolean onOverlayWantsToShow(final String overlayId, final NXTMessageManager.NXTMessageOverlayReady overlayReady) {

        if (overlayId.equals(OVERLAY_DASHBOARD_ID)) {

            // The pair is group and child; a child of -1 means the group itself.
            Pair<Integer,Integer> pair = lateralMenu.getItemByIdentificator(overlayId);

            if (pair != null && mDrawerLayout != null) {

                int groupPos = lateralMenu.getGroupPositionSelected();
                // The current group is collapsed before the target is selected.
                if (mDrawerList.isGroupExpanded(groupPos)) {
                    mDrawerList.collapseGroup(groupPos);
                }
                lateralMenu.setGroupAndChildPosition(pair.first, pair.second);
                if (pair.second != -1) {
                    mDrawerList.setSelectedChild(pair.first, pair.second, true);
                } else {
                    mDrawerList.setSelectedGroup(pair.first);
                    mDrawerList.expandGroup(pair.first);
                }

                if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {

                    // With the drawer closed, a temporary listener waits for it to open, restores
                    // the default listener and then shows the overlay on the selected view.
                    mDrawerLayout.setDrawerListener(new NXTDrawerListenerWrapper(defaultDrawerListener) {

                        @Override
                        public void onDrawerOpened(View drawerView) {

                            mDrawerLayout.setDrawerListener(defaultDrawerListener);

                            View v = lateralMenu.getListAdapter().getSelectedView();

                            if (v != null) {
                                overlayReady.showOverlayOnView(MainActivity.this, v);
                            }
                        }
                    });

                    // Opens only when the drawer is not already visible.
                    if (!mDrawerLayout.isDrawerVisible(mDrawerList)) {
                        mDrawerLayout.openDrawer(mDrawerList);
                    }

                } else {

                    // Wait briefly for the selected view before showing the overlay
                    WeakHandler handler = new WeakHandler(this);
                    // With the drawer already open, the overlay is shown after 100 ms, when the
                    // selected view can be looked up again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View v = lateralMenu.getListAdapter().getSelectedView();

                            if (v != null) {
                                overlayReady.showOverlayOnView(MainActivity.this, v);
                            }
                        }
                    }, 100);
                }

                // The next group or child click hides the overlay and then passes on to the
                // default listeners.
                NXTExpandableListViewChildGroupClickListenerWrapper listener = new NXTExpandableListViewChildGroupClickListenerAutoRemoveWrapper(defaultGroupClickListener, defaultChildClickListener) {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        NXTMessageManager.getSingleton().hideOverlay(MainActivity.this);
                        return super.onChildClick(parent, v, groupPosition, childPosition, id);
                    }

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        NXTMessageManager.getSingleton().hideOverlay(MainActivity.this);
                        return super.onGroupClick(parent, v, groupPosition, id);
                    }
                };

                mDrawerList.setOnGroupClickListener(listener);
                mDrawerList.setOnChildClickListener(listener);
            }
        }

        // Returns false on every path.
        return false;
    }

    @Override
    public boolean canHandleAction(NXTMessageAction action) {
        // Accepts any action.
        return true;
    }
}
