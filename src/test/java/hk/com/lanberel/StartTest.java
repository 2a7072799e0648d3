/*
 * Starts the app and checks that its first page shows and that a page button switches to another
 * page. A second test starts the app with the server stopped and expects the server error alert.
 */
package hk.com.lanberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.fragment.PortfolioFragment;
import hk.com.lanberel.ui.fragment.TabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void theSessionOpensOnTheFirstPageAndAButtonReachesAnother() {
        start();
        PortfolioFragment portfolio = (PortfolioFragment) activity.getFragmentManager().findFragmentById(R.id.page_container);
        assertTrue(portfolio.isVisible());

        // The fourth button in the page row opens a tab page and hides the first page.
        TabFragment cash = page(3, TabFragment.class);
        assertTrue(cash.isVisible());
        assertFalse(portfolio.isVisible());
    }

    @Test
    public void aSessionThatCannotOpenIsAnAlert() {
        // With the server stopped before the activity is built, the requests made at start fail.
        server.stop();
        activity = Robolectric.buildActivity(BeforeLoginMainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.server_error_message), alertMessage());
    }
}
