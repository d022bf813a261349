/*
 * Tests reporting an idea as inappropriate from its detail screen: the report button opens a
 * confirmation dialog, and confirm() waits for that dialog and presses one of its buttons.
 * Confirming records the reporting user in the idea's reports on the store, cancelling sends
 * nothing, and confirming on an idea that has since been deleted shows an error toast. After the
 * activity is recreated, the last test checks that no report dialog fragment survives, searching
 * nested fragment managers with singleDialogs.
 */
package com.syreno.nextinit.ideas.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;
import com.syreno.nextinit.view.dialog.NXTSingleDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reporting an idea as inappropriate from its detail screen. */
public class IdeaReportTest extends AppTestBase {

    @Test
    public void aReportedIdeaIsRecordedOnTheServer() throws Exception {
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i1");
        click(detail, R.id.report_innapropiate_idea);
        confirm(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> detail.getString(R.string._idea_report_ok).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store()) {
            // The string form of the reports list shows exactly one entry, the reporting user.
            assertEquals("[dana@acme.example]", store().idea(store().instances.get("acme"), "i1").reports.toString());
        }
    }

    @Test
    public void cancellingSendsNothingAndARefusalIsShown() throws Exception {
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i1");
        click(detail, R.id.report_innapropiate_idea);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // The settle gives any stray send time to reach the store before the empty check.
        settle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        synchronized (store()) {
            assertTrue(store().idea(store().instances.get("acme"), "i1").reports.isEmpty());
            // Meanwhile the idea was removed.
            store().idea(store().instances.get("acme"), "i1").status = "DELETED";
        }
        click(detail, R.id.report_innapropiate_idea);
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "There is no such idea".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theReportDialogRebuiltAfterARotationIsClosed() throws Exception {
        ActivityController<IdeaDetailActivity> controller = openIdeaDetail("dana@acme.example", "i1");
        IdeaDetailActivity detail = controller.get();
        waitFor(() -> detail.findViewById(R.id.report_innapropiate_idea).isShown());
        click(detail, R.id.report_innapropiate_idea);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // recreate rebuilds the activity as a configuration change such as a rotation would.
        controller.recreate();
        settle(1000);
        // No report dialog fragment is left in the rebuilt activity or its nested fragments, and
        // no dialog is still showing.
        assertEquals(0, singleDialogs(controller.get().getSupportFragmentManager()));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest != null && latest.isShowing());
    }

    /** The report dialogs held by this manager and the managers of its fragments. */
    private static int singleDialogs(FragmentManager fm) {
        // Counts NXTSingleDialog fragments depth-first through each fragment's child manager; null
        // slots in the fragment list are skipped.
        int n = 0;
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (f instanceof NXTSingleDialog) n++;
            n += singleDialogs(f.getChildFragmentManager());
        }
        return n;
    }

    private void confirm(int button) throws Exception {
        // The button is pressed only once the latest dialog exists and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** The idea opened from the user's main screen, once its section is in. */
    private IdeaDetailActivity openIdea(String email, String ideaId) throws Exception {
        IdeaDetailActivity detail = openIdeaDetail(email, ideaId).get();
        // The report button showing is the sign that the idea's detail has loaded.
        waitFor(() -> detail.findViewById(R.id.report_innapropiate_idea).isShown());
        return detail;
    }
}
