/*
 * Checks the app's market pages under Robolectric: the top-counter quote list, the news tabs and
 * the broadcasts they listen for. openNews starts the app, opens page 2 as a NewsTabsFragment and
 * waits for its view, and tabTitles reads that fragment's tab bar. One test calls openNews three
 * times to rebuild the tabs after changing the locale and a setting.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import hk.com.lanberel.AppTest;
import hk.lanberel.ketradepro.R;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketConstants;
import hk.lanberel.ketradepro.marketinfo.models.MarketPhillip;

import org.junit.Test;

import java.util.Locale;

public class MarketTest extends AppTest {

    private NewsTabsFragment openNews() {
        start();
        NewsTabsFragment news = page(2, NewsTabsFragment.class);
        waitFor(() -> news.getView() != null);
        return news;
    }

    private static String tabTitles(NewsTabsFragment news) {
        ViewGroup bar = news.getView().findViewById(R.id.tab_bar);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child of the bar must be a Button or the cast throws; titles are joined by
            // single spaces and trimmed, so an empty bar gives an empty string.
            titles.append(((Button) bar.getChildAt(i)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void theTopCounterListsTheTopGainersFirst() {
        start();
        TopCounterFragment quotes = page(1, TopCounterFragment.class);
        ListView list = quotes.getView().findViewById(R.id.list);
        // The list fills later, and waiting for a non-empty adapter keeps the loop from reading
        // zero rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StringBuilder tickers = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MarketPhillip quote = (MarketPhillip) list.getAdapter().getItem(i);
            tickers.append(quote.ticker).append(' ').append(quote.changePercent).append(' ');
        }
        // Change percents run 6.20, 3.52, 2.65, -0.61, so the highest change comes first and the
        // negative one last.
        assertEquals("09988 6.20 00700 3.52 01810 2.65 00005 -0.61", tickers.toString().trim());
    }

    @Test
    public void theNewsTabsFollowTheLanguageAndTheMainlandSetting() {
        assertEquals("Latest Company", tabTitles(openNews()));
        // The finally block puts the default locale back to US, so a failed assertion does not
        // leave it changed for later tests.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            assertEquals(MarketConstants.Language.CHS, AppSettings.getInstance().getLanguage());
            assertEquals("Latest Company", tabTitles(openNews()));
            AppSettings.getInstance().showMainlandTabs = true;
            // The language alone adds no tabs; only with showMainlandTabs set do four more come
            // before Latest and Company.
            assertEquals("HK Southbound China Northbound Latest Company", tabTitles(openNews()));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void aNewsTabActionSelectsTheCompanyTabWithTheStocksNews() {
        NewsTabsFragment news = openNews();
        assertEquals(5, lines((ListView) news.getSelectedFragment().getView()).split("\n").length);

        // setPackage limits the broadcast to the app's own package; the extras name the Company
        // tab and the stock 00700.
        activity.sendBroadcast(new Intent("NewsTabAction").setPackage(activity.getPackageName())
                .putExtra("TabItemKey", MarketConstants.TabType.Company).putExtra("StockCodeKey", "00700"));
        // Company is index 1, the second of the two default tabs; its list then shrinks to the one
        // headline for 00700.
        waitFor(() -> news.getSelectedIndex() == 1);
        ListView company = (ListView) news.getSelectedFragment().getView();
        waitFor(() -> lines(company).split("\n").length == 1);
        assertEquals("2026-12-16 09:40  Tencent shares rise after games approval\n", lines(company));
    }

    @Test
    public void closedMarketPagesLeaveNoReceiverBehind() {
        openNews();
        page(1, TopCounterFragment.class);
        // Destroying the activity must leave no receiver for either action, whichever page
        // registered it.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("NewsTabAction") || r.intentFilter.hasAction("QUOTE_ENQ_TOP_COUNTER")).count());
    }
}
