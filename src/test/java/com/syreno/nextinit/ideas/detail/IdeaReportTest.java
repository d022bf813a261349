package com.syreno.nextinit.ideas.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24: reporting an idea as inappropriate from its detail screen. */
public class IdeaReportTest extends AppTestBase {

    @Test
    public void aReportedIdeaIsRecordedOnTheServer() throws Exception {
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i1");
        click(detail, R.id.report_innapropiate_idea);
        confirm(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> detail.getString(R.string._idea_report_ok).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store()) {
            assertEquals("[dana@acme.example]", store().idea(store().instances.get("acme"), "i1").reports.toString());
        }
    }

    @Test
    public void cancellingSendsNothingAndARefusalIsShown() throws Exception {
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i1");
        click(detail, R.id.report_innapropiate_idea);
        confirm(DialogInterface.BUTTON_NEGATIVE);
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

    private void confirm(int button) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** The idea opened from the user's main screen, once its section is in. */
    private IdeaDetailActivity openIdea(String email, String ideaId) throws Exception {
        IdeaDetailActivity detail = openIdeaDetail(email, ideaId).get();
        waitFor(() -> detail.findViewById(R.id.report_innapropiate_idea).isShown());
        return detail;
    }
}
