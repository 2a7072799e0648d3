/*
 * Drives the app's tabbed funds page under Robolectric and checks the withdrawal form against the
 * server's replies. Each test calls openTabs, which opens page 3 as a TabFragment and waits until
 * the WithdrawalFragment has a view; form, background and send then work on that live fragment.
 * Some tests set a static ExtendedApplication flag first. Results are checked both on screen and
 * in the server's list of cash records, read through server.cashIo().
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import hk.com.lanberel.AppTest;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.activity.FundIOListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WithdrawalTest extends AppTest {
    /**
     * Set by openTabs and fetched again after a recreate, because the fragment of a destroyed
     * activity no longer holds the shown views.
     */
    private TabFragment tabs;

    private void openTabs() {
        start();
        tabs = page(3, TabFragment.class);
        // Both checks are needed because the fragment can be found before its view exists, and
        // form() would then return null.
        waitFor(() -> fragment(WithdrawalFragment.class) != null && fragment(WithdrawalFragment.class).getView() != null);
    }

    private View form() {
        return fragment(WithdrawalFragment.class).getView();
    }

    /**
     * This works only while the button's background is a plain ColorDrawable; any other drawable
     * makes the cast throw.
     */
    private int background(int id) {
        return ((ColorDrawable) tabs.getView().findViewById(id).getBackground()).getColor();
    }

    /**
     * Types the amount as a user would, so the form parses the text itself; the reply is not
     * awaited here, so callers wait for the change they expect.
     */
    private void send(String amount) {
        ((EditText) form().findViewById(R.id.amount_edit_text)).setText(amount);
        form().findViewById(R.id.ok_send_button).performClick();
    }

    @Test
    public void theTabButtonsSwitchTheTabsAndTheirColours() {
        // The flag is set before openTabs starts the app, so the page is built with it on.
        ExtendedApplication.hasThirdTab = true;
        openTabs();
        assertTrue(fragment(WithReceiptFragment.class).isVisible());
        assertEquals(activity.getColor(R.color.tab_selected_background), background(R.id.tab1_button));

        tabs.getView().findViewById(R.id.tab2_button).performClick();
        // The colours are read only after the switch has been waited for.
        waitFor(() -> fragment(WithdrawalFragment.class).isVisible());
        assertFalse(fragment(WithReceiptFragment.class).isVisible());
        assertEquals(activity.getColor(R.color.tab_selected_background), background(R.id.tab2_button));
        assertEquals(activity.getColor(R.color.tab_background), background(R.id.tab1_button));

        tabs.getView().findViewById(R.id.tab3_button).performClick();
        waitFor(() -> fragment(ThirdTabFragment.class).isVisible());
        assertFalse(fragment(WithdrawalFragment.class).isVisible());
    }

    @Test
    public void aRecreatedActivityKeepsOneOfEachTabAndSwitchesThem() {
        openTabs();
        // recreate() replaces the activity, so activity and tabs must be fetched again; the old
        // references would point at the destroyed instance.
        controller.recreate();
        activity = controller.get();
        tabs = fragment(TabFragment.class);
        waitFor(() -> tabs.isResumed());
        // Counting FundTransferFragment instances catches tab fragments that are restored from
        // saved state and then added again; exactly 2 are expected.
        assertEquals(2, activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof FundTransferFragment).count());

        tabs.getView().findViewById(R.id.tab2_button).performClick();
        waitFor(() -> fragment(WithdrawalFragment.class).isVisible());
        assertFalse(fragment(WithReceiptFragment.class).isVisible());
    }

    @Test
    public void onATabletTheMarqueeImageShowsTheAlertMessage() {
        ExtendedApplication.isTablet = true;
        openTabs();
        tabs.getView().findViewById(R.id.marquee_imgaeview).performClick();
        assertEquals("Markets close at noon on 24 and 31 December.", alertMessage());
    }

    @Test
    public void choosingACurrencyShowsItsBalances() {
        openTabs();
        tabs.getView().findViewById(R.id.tab2_button).performClick();
        form().findViewById(R.id.clientCcySelectButton).performClick();
        choose(0);
        // The balances arrive after the choice, so the test waits for the ledger text before
        // reading both values.
        waitFor(() -> !text(form(), R.id.ledger_balance_text).isEmpty());
        assertEquals("250,000.00", text(form(), R.id.ledger_balance_text));
        // The maximum is 5,000.00 below the ledger balance, which is the pending HKD 5,000.00
        // withdrawal in the history test.
        assertEquals("245,000.00", text(form(), R.id.max_withdrawal_text));
    }

    @Test
    public void showingTheTabsAsksForTheMaximumWithdrawalAndAutoFillCopiesIt() {
        ExtendedApplication.enableMaxWithdrawalApi = true;
        openTabs();
        waitFor(() -> !text(form(), R.id.max_withdrawal_text).isEmpty());
        assertEquals("245,000.00", text(form(), R.id.max_withdrawal_text));
        assertEquals(View.VISIBLE, form().findViewById(R.id.fee_layout).getVisibility());

        tabs.getView().findViewById(R.id.tab2_button).performClick();

        // Auto fill copies the shown maximum, separators included, into the amount field.
        form().findViewById(R.id.withdraw_max_auto_fill_amount).performClick();
        waitFor(() -> !text(form(), R.id.amount_edit_text).isEmpty());
        assertEquals("245,000.00", text(form(), R.id.amount_edit_text));
    }

    @Test
    public void anAmountAboveTheMaximumIsRefusedAndLeavesTheForm() {
        openTabs();
        tabs.getView().findViewById(R.id.tab2_button).performClick();
        // 250000.01 is one cent above the 250,000.00 ledger balance, so it is also above the
        // 245,000.00 maximum.
        send("250000.01");
        waitFor(() -> !text(form(), R.id.max_withdrawal_text).isEmpty());
        assertEquals("250000.01", text(form(), R.id.amount_edit_text));
        // One pending withdrawal is the one already in the history, so the refused request added
        // no record.
        assertEquals(1, server.cashIo().stream().filter(io -> io[1].equals("WITHDRAWAL") && io[2].equals("PENDING")).count());
    }

    @Test
    public void aValidWithdrawalIsPendingAndLowersTheMaximum() {
        openTabs();
        tabs.getView().findViewById(R.id.tab2_button).performClick();
        send("1000");
        assertEquals(activity.getString(R.string.trx_submit_message), alertMessage());
        waitFor(() -> !text(form(), R.id.max_withdrawal_text).isEmpty());
        // A valid send clears the amount and leaves the ledger balance alone, while the maximum
        // drops by 1,000, from 245,000.00 to 244,000.00.
        assertEquals("", text(form(), R.id.amount_edit_text));
        assertEquals("250,000.00", text(form(), R.id.ledger_balance_text));
        assertEquals("244,000.00", text(form(), R.id.max_withdrawal_text));
        // The newest record is last; fields 1 to 4 are type, status, currency and amount, with two
        // decimals even though 1000 was typed.
        String[] pending = server.cashIo().get(server.cashIo().size() - 1);
        assertEquals("WITHDRAWAL PENDING HKD 1000.00", String.join(" ", pending[1], pending[2], pending[3], pending[4]));
    }

    @Test
    public void theHistoryListsWithdrawalsAndOtherPendingRecords() {
        openTabs();
        form().findViewById(R.id.send_history_button).performClick();
        // The history opens as a new activity, so the started intent is taken from the shadow and
        // used to build that activity by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FundIOListActivity history = Robolectric.buildActivity(FundIOListActivity.class, intent).setup().get();
        assertEquals("2026-11-20 14:40  WITHDRAWAL  HKD 20,000.00  DONE\n2026-12-15 09:05  DEPOSIT  USD 5,000.00  PENDING\n"
                + "2026-12-15 11:30  WITHDRAWAL  HKD 5,000.00  PENDING\n",
                lines(history.findViewById(R.id.listView1)));
    }
}
