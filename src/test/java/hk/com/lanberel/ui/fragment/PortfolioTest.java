/*
 * Checks the first page, the portfolio, against the server's account data: totals, cash rows and
 * holdings, holding names in the default locale, currency conversion, a portfolio with no market
 * value, and the broadcasts sent when a holding is tapped. openPortfolio starts the app and waits
 * until the total cash balance has text, because the page fills in only after the reply arrives.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import hk.com.lanberel.AppTest;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.R;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_cash;
import hk.lanberel.ketradepro.marketinfo.MarketConstants;
import hk.lanberel.ketradepro.marketinfo.fragments.TopCounterFragment;

import org.junit.Test;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class PortfolioTest extends AppTest {
    private View page;

    private void openPortfolio() {
        start();
        page = activity.getFragmentManager().findFragmentById(R.id.page_container).getView();
        waitFor(() -> !text(page, R.id.total_cash_balance).isEmpty());
    }

    @Test
    public void thePageShowsTheTotalsAndCashRows() {
        openPortfolio();
        assertEquals("Portfolio (HKEX)", text(page, R.id.portfolio_title_label));
        assertEquals("343,750.00", text(page, R.id.total_cash_balance));
        assertEquals("136,000.00", text(page, R.id.market_value));
        // Total portfolio value is cash plus market value: 343,750 + 136,000 = 479,750.
        assertEquals("479,750.00", text(page, R.id.total_portfolio_value));
        assertEquals("500,000.00", text(page, R.id.credit_limit));
        assertEquals("415,770.00", text(page, R.id.cash_margin));
        assertEquals("USD 12,000.00", text(page, R.id.cash_ccy2) + " " + text(page, R.id.cash_value2));
        assertEquals("HSBC HOLDINGS (00005)  400\nTENCENT (00700)  200\nKWEICHOW MOUTAI (600519)  10\n",
                lines(page.findViewById(R.id.holdings_list)));
    }

    @Test
    public void holdingsAreNamedInTheDevicesLanguage() {
        // The default locale is set before the app starts, and the finally block restores US so
        // later tests get English names.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        try {
            openPortfolio();
            assertTrue(lines(page.findViewById(R.id.holdings_list)).startsWith("滙豐控股 (00005)"));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void anotherCurrencyConvertsTheSummary() {
        // Multi-currency is turned on before start, so the page is built with it.
        ExtendedApplication.getInstance().multiCurrencyEnabled = true;
        openPortfolio();
        page.findViewById(R.id.currency_selector).performClick();
        choose(1);
        assertEquals("USD", text(page, R.id.currency_selector));
        // USD figures are the HKD ones times the rate 0.128: 343,750 × 0.128 = 44,000, 136,000 ×
        // 0.128 = 17,408, and 500,000 × 0.128 = 64,000.
        assertEquals("44,000.00", text(page, R.id.total_cash_balance));
        assertEquals("17,408.00", text(page, R.id.market_value));
        assertEquals("64,000.00", text(page, R.id.credit_limit));
    }

    @Test
    public void aPortfolioWithoutAMarketValueShowsItsCashAndConverts() {
        ExtendedApplication.getInstance().multiCurrencyEnabled = true;
        openPortfolio();
        // The portfolio has only a total cash and one HKD cash row, with no market value set.
        portfolio_response pr = new portfolio_response();
        pr.total_cash = "1000";
        portfolio_response_cash hkd = new portfolio_response_cash();
        hkd.ccy = "HKD";
        hkd.amt = "1000";
        pr.cash_pos = List.of(hkd);
        fragment(PortfolioFragment.class).displayPortfolio(pr);
        // With no market value, the total equals the cash alone.
        assertEquals("1,000.00", text(page, R.id.total_portfolio_value));
        assertEquals("HKD 1,000.00", text(page, R.id.cash_ccy1) + " " + text(page, R.id.cash_value1));

        page.findViewById(R.id.currency_selector).performClick();
        choose(1);
        // After the switch to USD the total becomes 1,000 × 0.128 = 128.00.
        assertEquals("128.00", text(page, R.id.total_portfolio_value));
    }

    @Test
    public void aTappedHoldingOpensTheQuotePageAndTellsIt() {
        openPortfolio();
        ListView holdings = page.findViewById(R.id.holdings_list);
        // lines waits until the list has rows, so the click has an item to hit.
        lines(holdings);
        holdings.performItemClick(null, 0, 0);

        TopCounterFragment quotes = fragment(TopCounterFragment.class);
        assertTrue(quotes.isVisible());
        // The broadcasts follow the click, so the test waits for the reload broadcast before
        // reading all of them in order.
        waitFor(() -> shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("AYQuoteReload")));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().startsWith("AY") || i.getAction().equals("CenterTabAction")).collect(Collectors.toList());
        assertEquals(MarketConstants.MarketInfoTab.Quote, sent.get(0).getSerializableExtra("TabItemKey"));
        assertEquals("AYQuoteOrderAction 00005 HKEX HSBC HOLDINGS 400", String.join(" ", sent.get(1).getAction(),
                sent.get(1).getStringExtra("AYStockCode"), sent.get(1).getStringExtra("AYExchangeCode"),
                sent.get(1).getStringExtra("AYProductName"), sent.get(1).getStringExtra("AYQty")));
        assertEquals("AYQuoteReload 00005", sent.get(2).getAction() + " " + sent.get(2).getStringExtra("AYStockCode"));
    }
}
