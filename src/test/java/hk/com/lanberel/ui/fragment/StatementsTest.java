/*
 * Checks the statements page opened by the fifth page button: its date list, opening a statement
 * as a PDF file, an account with no statements, and the tab buttons with and without indicators.
 * openList starts the app, opens that page and waits for its list view, keeping the page fragment
 * in tabs for later steps.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ListView;

import hk.com.lanberel.AppTest;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.R;
import hk.com.lanberel.util.DialogHelper;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StatementsTest extends AppTest {
    private FundTabFragment tabs;

    private ListView openList() {
        start();
        tabs = page(4, FundTabFragment.class);
        waitFor(() -> tabs.getView().findViewById(R.id.listView1) != null);
        return tabs.getView().findViewById(R.id.listView1);
    }

    @Test
    public void theListShowsTheStatementDates() {
        // The dates are listed newest first, one per line.
        assertEquals("2026-12-15\n2026-12-14\n2026-12-11\n", lines(openList()));
    }

    @Test
    public void aTappedDateOpensItsStatement() throws Exception {
        ListView list = openList();
        lines(list);
        // The test goes to the cash page, waits for its withdrawal fragment to resume, and comes
        // back, so the tap lands on a list whose page was hidden and shown again.
        page(3, TabFragment.class);
        waitFor(() -> fragment(WithdrawalFragment.class) != null && fragment(WithdrawalFragment.class).isResumed());
        page(4, FundTabFragment.class);
        // Position 2 is the third and oldest date in the list.
        list.performItemClick(null, 2, 2);
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertTrue(intent.getData().getPath().endsWith("2026-12-11.pdf"));
        // The file saved under the cache's statements folder must match the server's file byte for
        // byte, although the server's name drops the dashes of the shown name.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/statements/20261211.pdf")),
                Files.readAllBytes(new File(activity.getCacheDir(), "statements/" + intent.getData().getLastPathSegment()).toPath()));
    }

    @Test
    public void anAccountWithoutStatementsShowsNoItem() throws Exception {
        // A folder holding only the account file gives a server with no statements. serve stops
        // the server the base class started and replaces it.
        Path folder = Files.createTempDirectory("account");
        Files.copy(Paths.get("stubs/server/account.txt"), folder.resolve("account.txt"));
        serve(folder);
        String lines = lines(openList());
        // With no dates, the list shows one row with the no-item text.
        assertEquals(activity.getString(R.string.no_item) + "\n", lines);
    }

    @Test
    public void theButtonsSwitchTheTabs() {
        openList();
        tabs.getView().findViewById(R.id.second_tab_button).performClick();
        // A tab switch replaces the fragment in the tab content container, so the test waits for
        // the new fragment.
        waitFor(() -> tabs.getChildFragmentManager().findFragmentById(R.id.tab_content) instanceof SecondTabFragment);
        assertEquals(activity.getColor(R.color.tab_selected_background),
                ((ColorDrawable) tabs.getView().findViewById(R.id.second_tab_button).getBackground()).getColor());

        tabs.getView().findViewById(R.id.first_tab_button).performClick();
        waitFor(() -> tabs.getChildFragmentManager().findFragmentById(R.id.tab_content) instanceof ReceiptDateListFragment);
        // Switching back returns the second button to the plain background colour.
        assertEquals(activity.getColor(R.color.tab_background),
                ((ColorDrawable) tabs.getView().findViewById(R.id.second_tab_button).getBackground()).getColor());
    }

    @Test
    public void withIndicatorsTheTabLeftLosesItsSelectedColours() {
        // This static flag is reset to false by the base class after the test.
        ExtendedApplication.useTabIndicators = true;
        openList();
        Button second = tabs.getView().findViewById(R.id.second_tab_button);
        second.performClick();
        waitFor(() -> tabs.getChildFragmentManager().findFragmentById(R.id.tab_content) instanceof SecondTabFragment);
        tabs.getView().findViewById(R.id.first_tab_button).performClick();
        waitFor(() -> tabs.getChildFragmentManager().findFragmentById(R.id.tab_content) instanceof ReceiptDateListFragment);
        // With indicators on, a deselected button has no plain colour background and takes the
        // theme's content text colour.
        assertFalse(second.getBackground() instanceof ColorDrawable);
        assertEquals(DialogHelper.resolveColor(activity, R.attr.contentText), second.getCurrentTextColor());
    }
}
