/*
 * Covers an idea's team: another user asking to join, the checks on that request, an anonymous
 * idea keeping its owner's name out of the join dialog, and the owner adding a member found by
 * search, removing a member and inviting by address through the chips field, with the errors for
 * bad addresses and unknown users. Results are checked both on screen, through names() and
 * member(), which walk the team lists' views, and in the store, including the notifications the
 * server records. notification() fails when none matches, while notificationOrNull() only reports
 * the absence; both look only at notifications created within the last ten minutes. Store reads
 * and changes hold the store's monitor.
 */
package com.syreno.nextinit.ideas.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;
import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import replacement.Store;

/** The team of an idea: asking to join, the owner adding and removing members, inviting by e-mail. */
public class IdeaTeamTest extends AppTestBase {

    @Test
    public void aUserAsksToJoinTheTeam() throws Exception {
        // The requester is not yet in this idea's team.
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i2");
        click(detail, R.id.idea_idea_team_members_join_button);
        // The latest dialog is the join dialog the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_join_team_text)).setText("I can help with the invoices");
        dialog.findViewById(R.id.dialog_join_team_send_button).performClick();
        // The dialog closing is the sign that the request was sent.
        waitFor(() -> !dialog.isShowing());

        // The owner receives the join request, with the requester as its subject and the typed
        // text in its title.
        Store.Notification request = notification("ines@acme.example", "TEAM_REQUEST");
        assertEquals("dana@acme.example", request.subject);
        assertTrue(request.title.contains("I can help with the invoices"));
    }

    @Test
    public void aJoinRequestNeedsATextAndIsRefusedToAMember() throws Exception {
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i2");
        click(detail, R.id.idea_idea_team_members_join_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextInputLayout field = (TextInputLayout) dialog.findViewById(R.id.dialog_join_team_search_textinput);
        // Sending with empty text sets the field error at once, with no wait, since nothing
        // reaches the server.
        dialog.findViewById(R.id.dialog_join_team_send_button).performClick();
        assertEquals(detail.getString(R.string.not_empty), String.valueOf(field.getError()));

        synchronized (store()) {
            // The requester is added to the team while the dialog is open, so the server refuses
            // the next request.
            store().idea(acme(), "i2").team.add("dana@acme.example");
        }
        ((EditText) dialog.findViewById(R.id.dialog_join_team_text)).setText("Let me in");
        dialog.findViewById(R.id.dialog_join_team_send_button).performClick();
        waitFor(() -> "You are already in the team".equals(String.valueOf(field.getError())));
        // After the refusal the dialog stays open and no join request reaches the owner.
        assertTrue(dialog.isShowing());
        assertEquals(null, notificationOrNull("ines@acme.example", "TEAM_REQUEST"));
    }

    @Test
    public void theJoinDialogOfAnAnonymousIdeaDoesNotNameItsOwner() throws Exception {
        synchronized (store()) {
            // The idea is made anonymous before it is opened, so the dialog is built with that
            // flag set.
            store().idea(acme(), "i2").anonymous = true;
        }
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i2");
        click(detail, R.id.idea_idea_team_members_join_button);
        String description = ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_join_team_description_textview)).getText().toString();
        // The description is passed as the assertion message so a failure shows it; it must not
        // contain the owner's first name.
        assertFalse(description, description.contains("Ines"));
        assertTrue(description, description.contains("Anonymous"));
    }

    @Test
    public void theOwnerAddsAMemberFoundBySearch() throws Exception {
        IdeaDetailActivity detail = openIdea("ines@acme.example", "i2");
        click(detail, R.id.idea_idea_team_members_add_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Add a team member to Paperless invoices",
                ((TextView) dialog.findViewById(R.id.dialog_add_member_title_textview)).getText().toString());
        AutoCompleteTextView search = (AutoCompleteTextView) dialog.findViewById(R.id.dialog_add_member_search);
        // Typing a fragment starts the search; the wait polls until exactly one suggestion is
        // offered.
        search.append("dan");
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        search.setListSelection(0);
        // Selecting the suggestion and completing it puts the user's full address in the field.
        search.performCompletion();
        assertEquals("dana@acme.example", search.getText().toString());
        dialog.findViewById(R.id.dialog_add_member_send_button).performClick();
        waitFor(() -> !dialog.isShowing());

        // The added user appears in the invited list rather than the members list, and the store
        // records the address as invited.
        waitFor(() -> names(detail, R.id.idea_idea_team_members_invited_items).contains("Dana Double"));
        synchronized (store()) {
            assertTrue(store().idea(acme(), "i2").teamInvited.contains("dana@acme.example"));
        }
        // The invite notification names the owner as its sender.
        assertEquals("ines@acme.example", notification("dana@acme.example", "TEAM_INVITE").sender);
    }

    @Test
    public void theOwnerRemovesAMember() throws Exception {
        synchronized (store()) {
            // The user joins the team before the idea is opened, so the members list shows them
            // with a delete button.
            store().idea(acme(), "i2").team.add("dana@acme.example");
        }
        IdeaDetailActivity detail = openIdea("ines@acme.example", "i2");
        waitFor(() -> names(detail, R.id.idea_idea_team_members_items).contains("Dana Double"));
        View dana = member(detail, R.id.idea_idea_team_members_items, "Dana Double");
        dana.findViewById(R.id.layout_idea_detail_data_team_member_item_delete).performClick();
        // Pressing accept in the removal confirmation dialog removes the member.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_member_accept_button).performClick();

        // The lambda holds the store's monitor while checking, as every other store access does.
        waitFor(() -> {
            synchronized (store()) {
                return !store().idea(acme(), "i2").team.contains("dana@acme.example");
            }
        });
        // The settle lets the list refresh before its names are read; the owner must remain
        // listed.
        settle(1000);
        assertFalse(names(detail, R.id.idea_idea_team_members_items).contains("Dana Double"));
        assertTrue(names(detail, R.id.idea_idea_team_members_items).contains("Ines Innovator"));
    }

    @Test
    public void theOwnerInvitesByEmailThroughTheChipsField() throws Exception {
        IdeaDetailActivity detail = openIdea("ines@acme.example", "i2");
        RecipientEditTextView mail = (RecipientEditTextView) detail.findViewById(R.id.idea_invite_mail);
        assertTrue(mail.isShown());
        mail.requestFocus();
        mail.append("dan");
        waitFor(() -> mail.getAdapter().getCount() == 1);
        // The single suggestion carries the full address as its destination.
        assertEquals("dana@acme.example", ((RecipientEntry) mail.getAdapter().getItem(0)).getDestination());
        // The address typed to its end becomes a chip.
        mail.append("a@acme.example, ");
        assertEquals(1, mail.getSortedRecipients().length);
        assertEquals("dana@acme.example", mail.getSortedRecipients()[0].getValue().toString());
        click(detail, R.id.button_invite_user);

        waitFor(() -> detail.getString(R.string._invitation_sent_ok).equals(ShadowToast.getTextOfLatestToast()));
        // A successful invite empties the chips field.
        assertEquals("", mail.getText().toString());
        synchronized (store()) {
            assertTrue(store().idea(acme(), "i2").teamInvited.contains("dana@acme.example"));
        }
    }

    @Test
    public void theOwnerGetsToldWhatIsWrongWithAnAddressOrAUser() throws Exception {
        IdeaDetailActivity detail = openIdea("ines@acme.example", "i2");
        // The chips field sends nothing without a chip.
        RecipientEditTextView mail = (RecipientEditTextView) detail.findViewById(R.id.idea_invite_mail);
        // Plain text with no chip is refused on the field itself with the send error.
        mail.setText("dana");
        click(detail, R.id.button_invite_user);
        assertEquals(detail.getString(R.string._invitation_sent_err), String.valueOf(mail.getError()));

        // The add dialog checks the address, and the server the user.
        click(detail, R.id.idea_idea_team_members_add_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextInputLayout field = (TextInputLayout) dialog.findViewById(R.id.dialog_add_member_search_textinput);
        AutoCompleteTextView search = (AutoCompleteTextView) dialog.findViewById(R.id.dialog_add_member_search);
        // A value that is not an e-mail address is refused at once with the invalid-address error.
        search.setText("nobody");
        dialog.findViewById(R.id.dialog_add_member_send_button).performClick();
        assertEquals(detail.getString(R.string.invalid_email), String.valueOf(field.getError()));
        search.setText("nobody@acme.example");
        settle(1000); // the search for what was typed has answered
        dialog.findViewById(R.id.dialog_add_member_send_button).performClick();
        // A well-formed address of an unknown user is refused by the server; the dialog stays open
        // and the invited set keeps its one earlier entry.
        waitFor(() -> "No such user in this nextinit".equals(String.valueOf(field.getError())));
        assertTrue(dialog.isShowing());
        synchronized (store()) {
            assertEquals(1, store().idea(acme(), "i2").teamInvited.size());
        }
    }

    /** The idea opened from the user's main screen, once its section is in. */
    private IdeaDetailActivity openIdea(String email, String ideaId) throws Exception {
        IdeaDetailActivity detail = openIdeaDetail(email, ideaId).get();
        // The team container showing is the sign that the section has loaded; the settle lets its
        // lists fill.
        waitFor(() -> detail.findViewById(R.id.idea_idea_team_members_container).isShown());
        settle(1000);
        return detail;
    }

    private Store.Instance acme() {
        return store().instances.get("acme");
    }

    private Store.Notification notification(String to, String action) {
        Store.Notification n = notificationOrNull(to, action);
        // Fails with a message naming the action and the recipient when no matching notification
        // exists.
        assertTrue("no " + action + " for " + to, n != null);
        return n;
    }

    private Store.Notification notificationOrNull(String to, String action) {
        synchronized (store()) {
            for (Store.Notification n : acme().notifications)
                if (to.equals(n.to) && action.equals(n.action) && n.created > System.currentTimeMillis() - 600000) return n;
        }
        return null;
    }

    /** The names of the shown members in a team list. */
    private static List<String> names(Activity a, int listId) {
        List<String> names = new ArrayList<>();
        collect(a.findViewById(listId), names);
        return names;
    }

    private static void collect(View v, List<String> names) {
        // A hidden view ends the walk for its whole subtree; each visible member_name view is read
        // as a text view.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == R.id.member_name) names.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), names);
    }

    private static View member(Activity a, int listId, String name) {
        // Each row of the list is a group of member items; the item whose name matches is
        // returned, and an AssertionError is thrown when none does.
        ViewGroup rows = (ViewGroup) a.findViewById(listId);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView n = (TextView) row.getChildAt(i).findViewById(R.id.member_name);
                // contentEquals compares the name with the view's text without converting it to a
                // String.
                if (n != null && name.contentEquals(n.getText())) return row.getChildAt(i);
            }
        }
        throw new AssertionError("no member " + name);
    }
}
