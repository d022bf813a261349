package com.syreno.nextinit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import replacement.Store;

/**
 * "Log out" in the side menu unregisters the device for pushes, ends the session on the
 * phone and goes back to the launcher's login buttons.
 */
public class LogoutTest extends AppTestBase {

    @Test
    public void logOutFromTheMenuGoesBackToTheLoginButtons() throws Exception {
        ActivityController<MainActivity> main = openMain("admin@acme.example", "acme");
        Store.Instance acme = store().instances.get("acme");
        waitFor(() -> device(acme, "admin@acme.example") != null && device(acme, "admin@acme.example").active);

        logOutToTheLoginButtons(main);
        synchronized (store()) {
            assertFalse(device(acme, "admin@acme.example").active);
        }
    }

    /** From beta's Spanish screen: setting the locale back must not rebuild the menu without the admin rows. */
    @Test
    public void anAdminOfANextinitInAnotherLanguageLogsOut() throws Exception {
        ActivityController<MainActivity> main = openMain("dana@acme.example", "beta");
        waitFor(() -> "es".equals(main.get().getResources().getConfiguration().locale.getLanguage()));
        logOutToTheLoginButtons(main);
    }

    /** The server refuses the device's unregister request (the user made inactive): the logout still ends. */
    @Test
    public void logOutWhenTheUnregisterFailsStillGoesBackToTheLoginButtons() throws Exception {
        ActivityController<MainActivity> main = openMain("ines@acme.example", "acme");
        Store.Instance acme = store().instances.get("acme");
        waitFor(() -> device(acme, "ines@acme.example") != null);
        synchronized (store()) {
            store().user(acme, "ines@acme.example").active = false;
        }
        logOutToTheLoginButtons(main);
    }

    /** Started offline, the device could not register for pushes: the logout goes on without registering it then. */
    @Test
    public void logOutAfterTheDeviceCouldNotRegisterOffline() throws Exception {
        network(false);
        signIn("paul@acme.example", "acme");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // The registration runs on the serial executor; once this marker runs, it has failed.
        CountDownLatch registrationTried = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(registrationTried::countDown);
        assertTrue(registrationTried.await(10, TimeUnit.SECONDS));
        network(true);
        main.start().postCreate(null).resume().visible();
        logOutToTheLoginButtons(main);
        assertNull(device(store().instances.get("acme"), "paul@acme.example"));
    }

    /**
     * Taps "Log out" and waits for the launcher's login buttons; the session is gone on the phone
     * and on the server. The finished main screen is then ended as the system ends it, so it
     * leaves the event bus and cannot answer a later test's events with its own logout row.
     */
    private void logOutToTheLoginButtons(ActivityController<MainActivity> main) throws Exception {
        String session = SharedPreferencesManager.getCookieJSessionId();
        logOut(main.get());
        LoginActivity login = next(LoginActivity.class);
        waitFor(() -> login.findViewById(R.id.splash_buttons).getVisibility() == View.VISIBLE);
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        assertTrue(TextUtils.isEmpty(SharedPreferencesManager.getCookieJSessionId()));
        synchronized (store()) {
            assertFalse(store().sessions.containsKey(session));
        }
    }

    /** Opens the side menu and taps its "Log out" row. */
    static void logOut(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_drawer);
        ExpandableListAdapter rows = menu.getExpandableListAdapter();
        for (int g = 0; g < rows.getGroupCount(); g++) {
            View row = rows.getGroupView(g, false, null, menu);
            if (hasText(row, main.getString(R.string.menu_logout))) {
                menu.performItemClick(row, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), rows.getGroupId(g));
                return;
            }
        }
        throw new AssertionError("no Log out row in the menu");
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Store.Device device(Store.Instance acme, String email) {
        synchronized (store()) {
            for (Store.Device d : acme.devices.values()) {
                if (email.equals(d.email)) {
                    return d;
                }
            }
            return null;
        }
    }
}
