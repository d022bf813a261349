/*
 * Checks commenting on the detail of "Solar panels on the roof" (idea i1): posting comments and
 * replies, voting, and deleting as author, as admin and as another user. After each step it looks
 * at both the rows on screen and the Comment records in the store. openSolarPanels runs first in
 * every test and stores the opened detail activity in a field. page() reads that field to find
 * i1's pager page. The row helpers then walk the top-level comment container and, inside each row,
 * its nested container of replies. answer fills the latest dialog's text field and presses its
 * positive button. stored reads the store under its lock.
 */
package com.syreno.nextinit.ideas.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.model.Idea;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.Store;

/** Comment, reply and read replies; vote a comment; delete a comment, on an idea's detail. */
public class CommentsTest extends AppTestBase {

    /**
     * Seeded texts: ROOF and SUN are the two top-level comments on i1, listed SUN first, and
     * REPORT is the only reply, under ROOF.
     */
    private static final String ROOF = "Have we checked how much load the roof takes?";
    private static final String REPORT = "Yes, the structure report is in the documents.";
    private static final String SUN = "Great idea, the roof gets sun all day.";

    /**
     * Set by openSolarPanels; page() and every row helper read through it, so they need that call
     * first.
     */
    private IdeaDetailActivity detail;

    @Test
    public void aCommentAndAReplyAppearWithTheRepliesAlreadyThere() throws Exception {
        openSolarPanels("dana@acme.example");
        // ROOF's reply is loaded with the page without any action from the user.
        waitFor(() -> replies(ROOF).equals(Arrays.asList(REPORT)));

        click(detail, R.id.button_comment_idea);
        answer("Count me in for the installation.");
        waitFor(() -> comments().contains("Count me in for the installation."));
        View mine = row("Count me in for the installation.");
        assertEquals("Dana", ((TextView) mine.findViewById(R.id.idea_comment_name)).getText().toString());

        row(ROOF).findViewById(R.id.idea_comment_reply).performClick();
        answer("Then let us ask for quotes.");
        waitFor(() -> replies(ROOF).equals(Arrays.asList(REPORT, "Then let us ask for quotes.")));

        // parent is 0 for a top-level comment and otherwise the commented comment's id: a reply to
        // ROOF gets 2 here and a reply to SUN gets 1 below.
        Store.Comment top = stored("Count me in for the installation."), reply = stored("Then let us ask for quotes.");
        assertEquals("dana@acme.example", top.author);
        assertEquals(0, top.parent);
        assertEquals("dana@acme.example", reply.author);
        assertEquals(2, reply.parent);
    }

    @Test
    public void theFirstReplyToACommentIsLoadedUnderIt() throws Exception {
        openSolarPanels("dana@acme.example");
        // SUN has no replies in the seed, so this checks that a comment's very first reply is
        // still loaded under it.
        row(SUN).findViewById(R.id.idea_comment_reply).performClick();
        answer("Even in winter?");
        waitFor(() -> replies(SUN).equals(Arrays.asList("Even in winter?")));
        assertEquals(1, stored("Even in winter?").parent);
    }

    @Test
    public void aSecondReplyShowsUnderItsCommentAfterAnotherCommentsRepliesLoadedLast() throws Exception {
        openSolarPanels("dana@acme.example");
        row(SUN).findViewById(R.id.idea_comment_reply).performClick();
        answer("Even in winter?");
        waitFor(() -> replies(SUN).equals(Arrays.asList("Even in winter?")));
        // Waiting for ROOF's replies as well makes them the last replies loaded, before SUN gets
        // its second reply.
        waitFor(() -> replies(ROOF).equals(Arrays.asList(REPORT)));

        row(SUN).findViewById(R.id.idea_comment_reply).performClick();
        answer("Yes, even in winter.");
        waitFor(() -> replies(SUN).equals(Arrays.asList("Even in winter?", "Yes, even in winter.")));
        // The second reply goes under SUN only; ROOF keeps its single reply.
        assertEquals(Arrays.asList(REPORT), replies(ROOF));
    }

    @Test
    public void anEmptyCommentIsRefusedAndNothingIsStored() throws Exception {
        openSolarPanels("dana@acme.example");
        click(detail, R.id.button_comment_idea);
        // An empty text is refused with a toast; the screen keeps its two comments and the store
        // keeps its three records, reply included.
        answer("");
        waitFor(() -> "Missing text".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(Arrays.asList(SUN, ROOF), comments());
        synchronized (store()) {
            assertEquals(3, solar().comments.size());
        }
    }

    @Test
    public void votingACommentCountsTheVoteAndHidesTheButton() throws Exception {
        openSolarPanels("dana@acme.example");
        // SUN's "2 votes" becomes "3 votes" after Dana's vote, her address is stored among the
        // voters, and the button is hidden.
        assertEquals("2 votes", votes(row(SUN)));
        row(SUN).findViewById(R.id.idea_comment_vote).performClick();
        waitFor(() -> "3 votes".equals(votes(row(SUN))));
        assertEquals(View.GONE, row(SUN).findViewById(R.id.idea_comment_vote).getVisibility());
        assertTrue(stored(SUN).voters.contains("dana@acme.example"));
    }

    @Test
    public void aVotedReplyLosesItsButtonAndAVoteOnACommentGoneIsRefused() throws Exception {
        openSolarPanels("dana@acme.example");
        waitFor(() -> reply(ROOF, REPORT) != null);
        reply(ROOF, REPORT).findViewById(R.id.idea_comment_vote).performClick();
        waitFor(() -> reply(ROOF, REPORT).findViewById(R.id.idea_comment_vote).getVisibility() == View.GONE);
        // A single vote is shown as "1 vote", in the singular.
        waitFor(() -> "1 vote".equals(votes(reply(ROOF, REPORT))));
        assertTrue(stored(REPORT).voters.contains("dana@acme.example"));

        // SUN is removed only from the store, so its row stays on screen and voting on it reaches
        // a server that no longer has it.
        synchronized (store()) {
            solar().comments.remove(stored(SUN));
        }
        row(SUN).findViewById(R.id.idea_comment_vote).performClick();
        waitFor(() -> "There is no such comment".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theAuthorDeletesTheirCommentAfterConfirming() throws Exception {
        openSolarPanels("ines@acme.example");
        // Ines may delete SUN but not ROOF, so only SUN's delete button is shown; deletion waits
        // for the confirmation dialog's positive button.
        assertEquals(View.GONE, row(ROOF).findViewById(R.id.idea_comment_delete).getVisibility());
        row(SUN).findViewById(R.id.idea_comment_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments().equals(Arrays.asList(ROOF)));
        assertNull(stored(SUN));
    }

    @Test
    public void anAdminDeletesACommentWithRepliesWhichStaysMarkedDeleted() throws Exception {
        openSolarPanels("admin@acme.example");
        waitFor(() -> reply(ROOF, REPORT) != null);
        // ROOF has a reply, so the admin's delete keeps the row with placeholder text and the
        // reply under it, and marks the stored record deleted instead of removing it.
        row(ROOF).findViewById(R.id.idea_comment_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments().contains("This comment was deleted.") && reply("This comment was deleted.", REPORT) != null);
        View deleted = row("This comment was deleted.");
        // A deleted comment offers no vote, reply or delete button.
        assertEquals(View.GONE, deleted.findViewById(R.id.idea_comment_vote).getVisibility());
        assertEquals(View.GONE, deleted.findViewById(R.id.idea_comment_reply).getVisibility());
        assertEquals(View.GONE, deleted.findViewById(R.id.idea_comment_delete).getVisibility());
        assertTrue(stored(ROOF).deleted);
    }

    @Test
    public void theAuthorDeletesTheirReplyInPlace() throws Exception {
        openSolarPanels("paul@acme.example");
        waitFor(() -> reply(ROOF, REPORT) != null);
        // Paul wrote REPORT, so deleting it removes it from under ROOF and from the store, while
        // the top-level comments stay as they were.
        reply(ROOF, REPORT).findViewById(R.id.idea_comment_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> replies(ROOF).isEmpty());
        assertEquals(Arrays.asList(SUN, ROOF), comments());
        assertNull(stored(REPORT));
    }

    @Test
    public void anotherUsersCommentHasNoDeleteButtonAndTheServerRefusesDeletingTheirReply() throws Exception {
        openSolarPanels("dana@acme.example");
        waitFor(() -> reply(ROOF, REPORT) != null);
        assertEquals(View.GONE, row(SUN).findViewById(R.id.idea_comment_delete).getVisibility());
        // Dana's delete button on Paul's reply is clickable, but the server refuses with a toast,
        // and the reply stays both on screen and in the store.
        reply(ROOF, REPORT).findViewById(R.id.idea_comment_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Only the author can delete a comment".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(Arrays.asList(REPORT), replies(ROOF));
        assertFalse(stored(REPORT) == null);
    }

    /** The launcher with a signed-in user, the idea list, and the detail of "Solar panels on the roof" with its comments. */
    private void openSolarPanels(String email) throws Exception {
        synchronized (store()) {
            // Legal acceptance is set in the store before launch, as in MyIdeasTest.
            store().user(store().instances.get("acme"), email).legalAcceptance = true;
        }
        MainActivity main = openMain(email);
        // Waits for more than one row, since Solar panels is not the first idea in the grid.
        waitFor(() -> main.findViewById(R.id.listview) != null && ((GridView) main.findViewById(R.id.listview)).getAdapter() != null
                && ((GridView) main.findViewById(R.id.listview)).getAdapter().getCount() > 1);
        GridView grid = (GridView) main.findViewById(R.id.listview);
        tapIdea(grid, "Solar panels on the roof");
        detail = next(IdeaDetailActivity.class);
        // page() is null until the pager has created i1's page, so it is polled together with the
        // two top-level comments.
        waitFor(() -> page() != null && comments().size() == 2);
    }

    /** Types the text into the open dialog and confirms it. */
    private void answer(String text) {
        // Takes the latest dialog, which must be the comment or reply dialog opened just before,
        // and searches its whole view tree for the text field.
        Dialog d = ShadowDialog.getLatestDialog();
        edit(d.getWindow().getDecorView()).setText(text);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        // Depth-first search returning the first EditText found; a view that is not a ViewGroup
        // ends the loop at once, and null means no field anywhere below.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** The pager's page of "Solar panels on the roof". */
    private View page() {
        // The pager fragment is found by its class name used as tag; its child pages are searched
        // for the one whose idea id is i1.
        Fragment pager = detail.getSupportFragmentManager().findFragmentByTag(IdeaDetailPagerFragment.class.getName());
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof IdeaDetailFragment && ((IdeaDetailFragment) f).getIdea() != null
                    && "i1".equals(((IdeaDetailFragment) f).getIdea().getId())) return f.getView();
        }
        return null;
    }

    private List<View> rows(ViewGroup items) {
        List<View> l = new ArrayList<>();
        // A null container gives an empty list, so a row without a replies container reads as
        // having no replies.
        for (int i = 0; items != null && i < items.getChildCount(); i++) l.add(items.getChildAt(i));
        return l;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.idea_comment_comment)).getText().toString();
    }

    private static String votes(View row) {
        return ((TextView) row.findViewById(R.id.idea_comment_votes)).getText().toString();
    }

    /** The texts of the idea's comments, in their order on screen. */
    private List<String> comments() {
        List<String> l = new ArrayList<>();
        for (View r : rows((ViewGroup) page().findViewById(R.id.idea_comments_items))) l.add(text(r));
        return l;
    }

    private View row(String text) {
        // The first top-level row whose text matches, or null when none does, such as after a
        // deletion.
        for (View r : rows((ViewGroup) page().findViewById(R.id.idea_comments_items))) if (text.equals(text(r))) return r;
        return null;
    }

    /** The texts of the replies shown under the comment. */
    private List<String> replies(String comment) {
        List<String> l = new ArrayList<>();
        // A missing comment row yields an empty list rather than an error, so waitFor can keep
        // polling.
        View r = row(comment);
        if (r != null) for (View s : rows((ViewGroup) r.findViewById(R.id.idea_comments_items))) l.add(text(s));
        return l;
    }

    private View reply(String comment, String text) {
        View r = row(comment);
        // Null when either the comment row or the reply under it is not shown yet.
        if (r != null) for (View s : rows((ViewGroup) r.findViewById(R.id.idea_comments_items))) if (text.equals(text(s))) return s;
        return null;
    }

    private Store.Idea solar() {
        // Takes no lock itself; every caller here already holds the store's lock.
        return store().idea(store().instances.get("acme"), "i1");
    }

    private Store.Comment stored(String text) {
        synchronized (store()) {
            // The first of i1's stored comments with exactly this text, or null once it has been
            // removed, which the delete tests assert.
            for (Store.Comment c : solar().comments) if (text.equals(c.text)) return c;
            return null;
        }
    }
}
