/*
 * Tests the deposit form of the cash tab page against the local server: the selectors, the time
 * picker, the amount rules, the keyboard, submission, refusal, currency balances, the PPS page and
 * the history list. openForm starts the app, presses the fourth page button and waits until the
 * receipt fragment has a view, which each test then reads through form. The server side is checked
 * with pendingDeposits, which counts cash records of type DEPOSIT with status PENDING. The
 * server's data already holds one such record, so a count of 2 means one new deposit and a count
 * of 1 means none.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import hk.com.lanberel.AppTest;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ApiManager;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.activity.FundIOListActivity;
import hk.com.lanberel.ui.activity.SecWebViewPPSActivity;
import hk.com.lanberel.ui.fragment.dialog.DepositTimePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DepositTest extends AppTest {
    private View form;

    private void openForm() {
        start();
        page(3, TabFragment.class);
        // Right after the page switch the receipt fragment or its view may not exist yet, so the
        // test waits for both.
        waitFor(() -> fragment(WithReceiptFragment.class) != null && fragment(WithReceiptFragment.class).getView() != null);
        form = fragment(WithReceiptFragment.class).getView();
    }

    private void tapAndChoose(int button, int option) {
        form.findViewById(button).performClick();
        // choose clicks an item in the latest dialog, which the button click has just opened.
        choose(option);
    }

    private long pendingDeposits() {
        // Each record is an array with the type at index 1 and the status at index 2.
        return server.cashIo().stream().filter(io -> io[1].equals("DEPOSIT") && io[2].equals("PENDING")).count();
    }

    @Test
    public void theSelectorsShowTheChoiceFromTheSession() {
        openForm();
        // Option 1 is the second entry of each list, and each button then shows the text of that
        // entry.
        tapAndChoose(R.id.bank_acc_select_button, 1);
        tapAndChoose(R.id.deposit_method_button, 1);
        tapAndChoose(R.id.clientBankAccButton, 1);
        assertEquals("Bank of China HKD 012-875-00012345", text(form, R.id.bank_acc_select_button));
        assertEquals("Telegraphic transfer", text(form, R.id.deposit_method_button));
        assertEquals("004 USD 004-112-7654321", text(form, R.id.clientBankAccButton));
    }

    @Test
    public void thePickedDepositTimeShowsOnItsButton() {
        openForm();
        form.findViewById(R.id.deposit_time_button).performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog dialog = (AlertDialog) ((DepositTimePickerDialog) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2026, 11, 15);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(9);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(5);
        // The date picker was given month 11, and its months count from zero, so the button shows
        // month 12. Hour 9 and minute 5 show as 09:05.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        // The button shows the picked moment in the pattern yyyy-MM-dd HH:mm.
        assertEquals("2026-12-15 09:05", text(form, R.id.deposit_time_button));
    }

    @Test
    public void moreThanTwoDecimalsAreCutToTwo() {
        openForm();
        ((EditText) form.findViewById(R.id.amount_edit_text)).setText("1000.129");
        // Typing 1000.129 leaves 1000.12: the third decimal is dropped, not rounded up.
        assertEquals("1000.12", text(form, R.id.amount_edit_text));
    }

    @Test
    public void doneOnAFieldHidesTheKeyboardAndKeepsABlankFieldsEvent() {
        openForm();
        EditText amount = form.findViewById(R.id.amount_edit_text);
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(amount, 0);
        FundTransferFragment fragment = fragment(WithReceiptFragment.class);
        // With the field blank, Done hides the keyboard and returns true, which consumes the
        // event. Once the field holds 100, Done returns false and the event goes on.
        assertTrue(fragment.onEditorAction(amount, EditorInfo.IME_ACTION_DONE, null));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        amount.setText("100");
        assertFalse(fragment.onEditorAction(amount, EditorInfo.IME_ACTION_DONE, null));
    }

    @Test
    public void aValidDepositIsRecordedAndTheFormResets() {
        openForm();
        tapAndChoose(R.id.bank_acc_select_button, 1);
        ((EditText) form.findViewById(R.id.amount_edit_text)).setText("5000");
        form.findViewById(R.id.ok_send_button).performClick();

        assertEquals(activity.getString(R.string.trx_submit_message), alertMessage());
        // The count rises from 1 to 2, so exactly one deposit was recorded.
        assertEquals(2, pendingDeposits());
        assertEquals("", text(form, R.id.amount_edit_text));
        // After a submission the amount clears and the bank account selector returns to its first
        // entry.
        assertEquals("HSBC HKD 004-500-123456-001", text(form, R.id.bank_acc_select_button));
    }

    @Test
    public void aBlankOrZeroAmountIsAnAlertAndSendsNothing() {
        openForm();
        // The first click sends a blank amount and the second sends 0.00. Both are refused before
        // any request, so the count stays 1.
        form.findViewById(R.id.ok_send_button).performClick();
        assertEquals(activity.getString(R.string.fund_transfer_invalid_input_message), alertMessage());
        ((EditText) form.findViewById(R.id.amount_edit_text)).setText("0.00");
        form.findViewById(R.id.ok_send_button).performClick();
        assertEquals(activity.getString(R.string.fund_transfer_invalid_input_message), alertMessage());
        assertEquals(1, pendingDeposits());
    }

    @Test
    public void aRefusedDepositLeavesTheForm() {
        openForm();
        // Changing the account of the first bank entry makes the server refuse the deposit.
        ApiManager.getInstance().getBankMaster().bank.get(0).bank_acc = "000-unknown";
        ((EditText) form.findViewById(R.id.amount_edit_text)).setText("5000");
        form.findViewById(R.id.ok_send_button).performClick();
        // Waits until the latest dialog closes, so the request is over before counting.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, pendingDeposits());
        // A refused deposit keeps the typed amount in the field.
        assertEquals("5000", text(form, R.id.amount_edit_text));
    }

    @Test
    public void choosingACurrencyShowsItsBalance() {
        openForm();
        // Option 0 of the currency list makes the form request that currency's balance, which
        // arrives later, hence the wait.
        tapAndChoose(R.id.clientCcySelectButton, 0);
        waitFor(() -> !text(form, R.id.current_balance).isEmpty());
        // The raw server values 250000.00 and 245000.00 are shown with thousands separators.
        assertEquals("250,000.00", text(form, R.id.current_balance));
        assertEquals("245,000.00", text(form, R.id.maxAmount));
    }

    @Test
    public void aPpsDepositOpensThePpsPageWithTheAmountInHundredths() throws Exception {
        // After each test the base class resets every static boolean of the application class to
        // false, so this flag stays local to this test.
        ExtendedApplication.Bank_For_All = true;
        openForm();
        tapAndChoose(R.id.deposit_method_button, 2);
        ((EditText) form.findViewById(R.id.amount_edit_text)).setText("19.99");
        form.findViewById(R.id.ok_send_button).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecWebViewPPSActivity.class.getName(), intent.getComponent().getClassName());
        SecWebViewPPSActivity pps = Robolectric.buildActivity(SecWebViewPPSActivity.class, intent).setup().get();
        String url = shadowOf((WebView) ((ViewGroup) pps.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        // 19.99 is sent as 1999, the amount in hundredths, together with the currency HKD.
        assertEquals("http://localhost:" + server.port() + "/pps?currency=HKD&amount=1999", url);
        // The page is also fetched directly, to check that what the server serves contains the
        // amount.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("1999"));
        }
    }

    @Test
    public void theHistoryListsTheDeposits() {
        openForm();
        form.findViewById(R.id.send_history_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The history activity is built from the intent that the button started, because the test
        // runner does not launch it.
        FundIOListActivity history = Robolectric.buildActivity(FundIOListActivity.class, intent).setup().get();
        String lines = lines(history.findViewById(R.id.listView1));
        // Each line shows time, type, currency with the formatted amount, and status, separated by
        // two spaces.
        assertEquals("2026-11-02 10:15  DEPOSIT  HKD 100,000.00  DONE\n2026-12-15 09:05  DEPOSIT  USD 5,000.00  PENDING\n", lines);
    }
}
