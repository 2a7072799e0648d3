package hk.com.lanberel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.com.lanberel.ui.fragment.PortfolioFragment;
import hk.com.lanberel.ui.fragment.TabFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void theSessionOpensOnTheFirstPageAndAButtonReachesAnother() {
        start();
        PortfolioFragment portfolio = (PortfolioFragment) activity.getFragmentManager().findFragmentById(hk.com.lanberel.res.R.id.page_container);
        assertTrue(portfolio.isVisible());

        TabFragment cash = page(3, TabFragment.class);
        assertTrue(cash.isVisible());
        assertFalse(portfolio.isVisible());
    }
}
