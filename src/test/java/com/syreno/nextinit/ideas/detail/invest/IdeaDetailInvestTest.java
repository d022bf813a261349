/*
 * Drives the invest flow of an idea under Robolectric. Each test opens the idea's detail screen
 * for a signed-in user, presses its invest button and works the invest screen that opens next.
 * Every read or write of the shared store sits inside a synchronized block on store(). The tests
 * cover four cases: a successful investment moving the balance, the pledged sum and the investor
 * list; the amount field being clamped between a minimum and a maximum that the seek bar mirrors;
 * the server refusing when the balance has dropped; and a resumed invest screen keeping one form.
 */
package com.syreno.nextinit.ideas.detail.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/** Investing in an idea from its detail screen, within the limits InvestHelper keeps. */
public class IdeaDetailInvestTest extends AppTestBase {

    @Test
    public void investingMovesTheBalanceThePledgedAmountAndTheInvestors() throws Exception {
        // openIdea returns only once the invest button is shown, so the click below reaches a
        // visible button.
        ActivityController<IdeaDetailActivity> detail = openIdea("dana@acme.example", "i2");
        click(detail.get(), R.id.button_invest_idea);
        IdeaDetailInvestActivity invest = next(IdeaDetailInvestActivity.class);

        ((EditText) invest.findViewById(R.id.invest_amount_textview)).setText("250");
        // The invest screen has its own button with the same id, and clicking it sends the 250
        // typed above.
        click(invest, R.id.button_invest_idea);
        // Waiting until the invest screen finishes puts the checks below after the investment has
        // gone through.
        waitFor(invest::isFinishing);

        assertEquals(invest.getString(R.string.info_success), ShadowToast.getTextOfLatestToast());
        synchronized (store()) {
            Store.Instance acme = store().instances.get("acme");
            // 9350 after spending 250 means the balance was 9600 before, and pledged goes from 150
            // to 150 + 250 = 400.
            assertEquals(9350, store().user(acme, "dana@acme.example").balance, 0.001);
            Store.Idea idea = store().idea(acme, "i2");
            assertEquals(400, idea.pledged, 0.001);
            // New investments are appended, so the last element must carry this user.
            assertEquals("dana@acme.example", idea.investments.get(idea.investments.size() - 1).user);
        }
        // The app fetches the user's data again after investing, with the new balance.
        waitFor(() -> SharedPreferencesManager.getUserBalance() == 9350);
        // Back on the detail screen, the idea is loaded again.
        detail.pause().resume();
        // The reload is waited for through the investor count, and once that shows, the pledged
        // label is read directly.
        waitFor(() -> text(detail.get(), R.id.idea_investors_count).equals("3 investors"));
        assertEquals("$ 400", text(detail.get(), R.id.idea_pledged));
    }

    /**
     * Checks the client-side clamping while typing, then checks that the store refuses an amount
     * above the balance even though the field accepted it.
     */
    @Test
    public void theAmountIsKeptBetweenTheMinimumAndTheMaximumAndTheServerHasTheLastWord() throws Exception {
        ActivityController<IdeaDetailActivity> detail = openIdea("dana@acme.example", "i2");
        click(detail.get(), R.id.button_invest_idea);
        IdeaDetailInvestActivity invest = next(IdeaDetailInvestActivity.class);
        EditText amount = (EditText) invest.findViewById(R.id.invest_amount_textview);
        SeekBar bar = (SeekBar) invest.findViewById(R.id.seekbar_amount);

        // Goal 1000 times maxInvestMult 2, less the 150 pledged: at most 1850; at least minimunInvest 10.
        // Steps of 100, so the bar puts 700 on the seventh, which reads back as 700.
        amount.setText("700");
        assertEquals(7, bar.getProgress());
        assertEquals("700", amount.getText().toString());
        // 5000 is over the 1850 maximum, so the field is rewritten to 1850 and the bar sits at its
        // end.
        amount.setText("5000");
        assertEquals("1850", amount.getText().toString());
        assertEquals(bar.getMax(), bar.getProgress());
        // 3 is under the minimum, so the field is raised to 10.
        amount.setText("3");
        assertEquals("10", amount.getText().toString());

        // Meanwhile Dana spent her money elsewhere: the server refuses and the screen stays.
        synchronized (store()) {
            // The balance drops after the screen was opened, so the request below goes out with
            // 250 and the store decides.
            store().user(store().instances.get("acme"), "dana@acme.example").balance = 5;
        }
        amount.setText("250");
        click(invest, R.id.button_invest_idea);
        waitFor(() -> "You do not have that much to invest".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal keeps the invest screen open, and pledged stays at its earlier 150.
        assertFalse(invest.isFinishing());
        synchronized (store()) {
            assertEquals(150, store().idea(store().instances.get("acme"), "i2").pledged, 0.001);
        }
    }

    /**
     * Lowers the balance before the invest screen is opened, so the upper bound it computes falls
     * under the lower bound.
     */
    @Test
    public void withLessThanTheMinimumToSpendATypedAmountStaysAtTheMinimum() throws Exception {
        synchronized (store()) {
            store().user(store().instances.get("acme"), "dana@acme.example").balance = 5;
        }
        ActivityController<IdeaDetailActivity> detail = openIdea("dana@acme.example", "i2");
        click(detail.get(), R.id.button_invest_idea);
        IdeaDetailInvestActivity invest = next(IdeaDetailInvestActivity.class);
        EditText amount = (EditText) invest.findViewById(R.id.invest_amount_textview);

        // At most 5, below minimunInvest 10.
        amount.setText("3");
        // When the bounds cross, the minimum wins: 3 becomes 10, not 5.
        assertEquals("10", amount.getText().toString());
    }

    /**
     * Pausing and resuming the invest screen must not add a second invest form fragment beside the
     * first.
     */
    @Test
    public void comingBackToTheInvestScreenKeepsASingleForm() throws Exception {
        ActivityController<IdeaDetailActivity> detail = openIdea("dana@acme.example", "i2");
        click(detail.get(), R.id.button_invest_idea);
        ActivityController<IdeaDetailInvestActivity> invest = nextController(IdeaDetailInvestActivity.class);

        invest.pause().resume();
        int forms = 0;
        // Counting by type ignores any other fragment the manager holds.
        for (Fragment f : invest.get().getSupportFragmentManager().getFragments())
            if (f instanceof IdeaDetailInvestFragment) forms++;
        assertEquals(1, forms);
    }

    /** The idea opened from the user's main screen, once its invest button is in. */
    private ActivityController<IdeaDetailActivity> openIdea(String email, String ideaId) throws Exception {
        ActivityController<IdeaDetailActivity> detail = openIdeaDetail(email, ideaId);
        // Waits until the invest button is shown, which every caller needs before clicking it.
        waitFor(() -> detail.get().findViewById(R.id.button_invest_idea).isShown());
        return detail;
    }

    /**
     * Returns the view's text as a String, and throws a ClassCastException if the id names a view
     * that is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
