/*
 * Hosts the notifications screen: on creation it starts Crashlytics reporting, clears the shown
 * notification messages through the notification manager, and attaches a NotificationsFragment
 * that receives the launching intent's extras as its arguments. The fragment is looked up by its
 * class-name tag first, so a recreated activity reuses the restored fragment instead of adding a
 * second one. Action bar setup and view tracking run in onResume, so they repeat each time the
 * screen comes back to the foreground.
 */
package com.syreno.nextinit.notifications;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.messages.actions.NXTMessageAction;
import com.syreno.nextinit.pushnotifications.NXTNotificationManager;

import io.fabric.sdk.android.Fabric;

public class NotificationActivity extends NextinitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		NXTNotificationManager.getSingleton().clearNotificationMessages(getApplication(), true);
		
		setContentView(R.layout.fragment_notifiations);

		Bundle bundle = this.getIntent().getExtras();

        // The tag looked up here must match the one passed to add below, or every recreation would
        // stack another fragment.
        NextinitBaseFragment fragment = (NextinitBaseFragment) getSupportFragmentManager()
                .findFragmentByTag(NotificationsFragment.class.getName());
        if (fragment == null) {
            fragment = new NotificationsFragment();
            fragment.setArguments(bundle);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, fragment, NotificationsFragment.class.getName());
            ft.commit();
        }

        // Runs for both a new and a restored fragment, so the error target is set on every
        // creation.
        setErrorFragment(fragment);
	}

	private void setActionBarSettings(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_action_bar_menu_notifications_closed);
		getSupportActionBar().setTitle(getResources().getString(R.string._user_notifications_title));
		tintActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();

        TrackingManager.trackView("Notifications", getApplicationContext());

		setActionBarSettings();
	}
    @Override
    public boolean canHandleAction(NXTMessageAction action) {
        return true;
    }
}
