package com.syreno.nextinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.lateralmenu.NXTLateralMenuSection;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.login.LoginActivity;
import com.syreno.nextinit.model.Idea;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import replacement.ReplacementServer;
import replacement.Store;

/**
 * Runs the app as its host does, against the replacement server: one server for the whole run
 * (the app builds its URLs once, from server.url), its store loaded again from the seed before
 * every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ReplacementServer.start(0);
            System.setProperty("server.url", server.url());
        }
    }

    @Before
    public void resetStore() {
        server.reset();
    }

    protected Store store() {
        return server.store();
    }

    /** Idles the main looper, giving the connection threads time to answer, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** Lets the clock and the server's answers run for a while (animations, splash, polling). */
    protected void settle(int millis) throws Exception {
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Takes the phone's network away, or gives it back as a connected wifi. */
    protected static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A session on the server for this user in this instance, stored by the app as after a login. */
    protected String signIn(String email, String ns) {
        Store.Session s = new Store.Session();
        s.id = UUID.randomUUID().toString();
        s.email = email;
        s.ns = ns;
        synchronized (store()) {
            store().sessions.put(s.id, s);
        }
        SharedPreferencesManager.init(RuntimeEnvironment.getApplication());
        SharedPreferencesManager.putCookieJSessionId(s.id);
        return s.id;
    }

    /** Waits for the next activity the app starts, and starts it as the host would. */
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        return nextController(type).get();
    }

    protected <T extends Activity> ActivityController<T> nextController(Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** The launcher with a stored session for this user, through the legal check to the main screen. */
    protected MainActivity openMain(String email) throws Exception {
        return openMain(email, "acme").get();
    }

    /** The same in this instance, with the screen's controller, so that a test can end it. */
    protected ActivityController<MainActivity> openMain(String email, String ns) throws Exception {
        signIn(email, ns);
        Robolectric.buildActivity(LoginActivity.class).setup();
        next(LegalActivity.class);
        return nextController(MainActivity.class);
    }

    /**
     * The main screen of this user, then the idea opened as IntentHelper does; in front, the
     * screen has the window's focus, as on a phone.
     */
    protected ActivityController<IdeaDetailActivity> openIdeaDetail(String email, String ideaId) throws Exception {
        IntentHelper.launchIdeaActivityWithIdeaId(ideaId, openMain(email));
        return nextController(IdeaDetailActivity.class).windowFocusChanged(true);
    }

    /** The titles of the ideas an idea grid holds, below its header. */
    protected static List<String> titles(GridView grid) {
        List<String> l = new ArrayList<>();
        ListAdapter a = grid == null ? null : grid.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Idea) l.add(((Idea) a.getItem(i)).getTitle());
        }
        return l;
    }

    /** Scrolls the idea's row of the grid into view and gives it. */
    protected View ideaRow(GridView grid, String title) throws Exception {
        for (int pos = 0; pos < grid.getAdapter().getCount(); pos++) {
            Object o = grid.getAdapter().getItem(pos);
            if (o instanceof Idea && title.equals(((Idea) o).getTitle())) {
                grid.setSelection(pos);
                settle(200);
                View row = grid.getChildAt(pos - grid.getFirstVisiblePosition());
                assertEquals(title, ((TextView) row.findViewById(R.id.idea_title)).getText().toString());
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Scrolls the idea's row of the grid into view and taps it. */
    protected void tapIdea(GridView grid, String title) throws Exception {
        View row = ideaRow(grid, title);
        int pos = grid.getPositionForView(row);
        grid.performItemClick(row, pos, grid.getAdapter().getItemId(pos));
    }

    /** Taps a side-menu section (child -1) or one of its rows, once the menu holds it. */
    protected void menu(MainActivity main, String title, int child) throws Exception {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = (ExpandableListAdapter) list.getExpandableListAdapter();
        final int[] found = {-1};
        waitFor(() -> {
            for (int i = 0; i < adapter.getGroupCount(); i++)
                if (title.equals(((NXTLateralMenuSection) adapter.getGroup(i)).getTitle())) found[0] = i;
            return found[0] >= 0;
        });
        int group = found[0];
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        if (child >= 0) list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(packed), 0);
        settle(200);
    }

    /** The group rows of the side menu as they read. */
    protected static List<String> groups(MainActivity main) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            titles.add(((TextView) list.getExpandableListAdapter().getGroupView(g, false, null, list)).getText().toString());
        return titles;
    }

    /** The launcher's screen on top, once it is of this type and resumed (some screens are added without a tag). */
    protected Fragment shown(final LoginActivity a, final Class<? extends Fragment> type) throws Exception {
        waitFor(() -> type.isInstance(a.getSupportFragmentManager().findFragmentById(android.R.id.content))
                && a.getSupportFragmentManager().findFragmentById(android.R.id.content).isResumed());
        return a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Types the text into the fragment's float label with this id. */
    protected static void type(Fragment f, int id, String text) {
        ((FloatLabel) f.getView().findViewById(id)).getEditText().setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }
}
