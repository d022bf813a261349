package com.syreno.nextinit.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The admin dashboard from the side menu, for the last week and for a week picked in the
 * calendar, with the counts the server computes from what it recorded.
 */
public class DashboardTest extends AppTestBase {

    /**
     * The week shown first is the last one, with no date picked; the second half picks another
     * week on the same screen.
     */
    @Test
    public void theLastWeekAndAPickedWeekShowWhatTheServerRecorded() throws Exception {
        MainActivity main = openMain("admin@acme.example");
        menu(main, "menu_dashboard", -1);

        // The seed's last week: accesses by paul and admin yesterday and by ines the day before,
        // one visit, Paperless invoices published, three investments, one comment; 4 of 5 active.
        waitFor(() -> "1".equals(value(main, R.id.dashboard_ideas_created)));
        assertEquals("0", value(main, R.id.dashboard_ideas_implemented));
        assertEquals("1", value(main, R.id.dashboard_idea_visits));
        assertEquals("3", value(main, R.id.dashboard_investments));
        assertEquals("1", value(main, R.id.dashboard_comments));
        assertEquals("4", value(main, R.id.dashboard_active_users));
        assertEquals("5", value(main, R.id.dasboard_total_users));
        // 4 active users of 5 in total is 80%.
        assertEquals("80%", value(main, R.id.dasboard_activity));
        assertTrue(image(main, R.id.dashboard_mobile).startsWith("3"));
        assertTrue(image(main, R.id.dashboard_web).startsWith("0"));

        // The week starting 20 days ago: Solar panels published, Bike sharing implemented, two
        // investments and one comment, by 2 of the 4 users there were then.
        click(main, R.id.dashboard_date);
        // Gives the date picker time to show, so getLatestDialog returns it and not an older
        // dialog.
        settle(200);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -20);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits on investments because they change from 3 to 2; ideas created and comments are 1
        // in both weeks and would match too early.
        waitFor(() -> "2".equals(value(main, R.id.dashboard_investments)));
        assertEquals("1", value(main, R.id.dashboard_ideas_created));
        assertEquals("1", value(main, R.id.dashboard_ideas_implemented));
        assertEquals("0", value(main, R.id.dashboard_idea_visits));
        assertEquals("1", value(main, R.id.dashboard_comments));
        assertEquals("2", value(main, R.id.dashboard_active_users));
        assertEquals("4", value(main, R.id.dasboard_total_users));
        // 2 active users of the 4 there were then is 50%.
        assertEquals("50%", value(main, R.id.dasboard_activity));
        assertTrue(image(main, R.id.dashboard_mobile).startsWith("0"));
        Calendar end = (Calendar) start.clone();
        // The label spans seven days, start included, so the end is the start plus 6.
        end.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals("From " + Functions.formatDateShort(start.getTime(), Utils.currentLocale(main)) + " to "
                + Functions.formatDateShort(end.getTime(), Utils.currentLocale(main)),
                ((TextView) main.findViewById(R.id.dashboard_date)).getText().toString());
    }

    @Test
    public void aUserNoLongerAdminIsRefused() throws Exception {
        MainActivity main = openMain("admin@acme.example");
        synchronized (store()) {
            // Revoked after the main screen is open, so the refusal comes when the dashboard is
            // requested.
            store().user(store().instances.get("acme"), "admin@acme.example").admin = false;
        }
        menu(main, "menu_dashboard", -1);
        waitFor(() -> main.findViewById(R.id.error_view).getVisibility() == View.VISIBLE
                && "Only administrators can see the dashboard".equals(((TextView) main.findViewById(R.id.error_text)).getText().toString()));
    }

    /** The number on one of the dashboard's counters. */
    private static String value(MainActivity main, int id) {
        // Each counter is a layout whose number sits in tv_left.
        return ((TextView) main.findViewById(id).findViewById(R.id.tv_left)).getText().toString();
    }

    /** The text over one of the access pictures. */
    private static String image(MainActivity main, int id) {
        return ((TextView) main.findViewById(id).findViewById(R.id.dashboard_text)).getText().toString();
    }
}
