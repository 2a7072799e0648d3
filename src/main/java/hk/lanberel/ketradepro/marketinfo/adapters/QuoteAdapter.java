/*
 * Feeds a list view from a list of MarketPhillip quotes, inflating quote_row for each row and
 * filling its seven cells. The adapter holds the caller's list itself, so changes to that list
 * show after the data set is reported as changed. Row ids are simply positions.
 */
package hk.lanberel.ketradepro.marketinfo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.lanberel.ketradepro.R;
import hk.lanberel.ketradepro.marketinfo.ThemeManager;
import hk.lanberel.ketradepro.marketinfo.models.MarketPhillip;

import java.util.ArrayList;

/**
 * One row per quote, in the columns of the quote list's header.
 */
public final class QuoteAdapter extends BaseAdapter {
    private final ArrayList<MarketPhillip> quotes;

    public QuoteAdapter(ArrayList<MarketPhillip> quotes) {
        // The list is kept as given, not copied.
        this.quotes = quotes;
    }

    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public MarketPhillip getItem(int position) {
        return quotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a new row while the list scrolls.
        View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_row, parent, false);
        MarketPhillip quote = quotes.get(position);
        // Each column id pairs with the value at the same index in the next array, so the two
        // arrays must keep the same order and length.
        int[] columns = {R.id.title_ticker, R.id.bid, R.id.ask, R.id.last, R.id.chg, R.id.chg_per, R.id.market};
        String[] values = {quote.ticker, quote.bid, quote.ask, quote.last, quote.change, quote.changePercent, quote.market};
        for (int i = 0; i < columns.length; i++) {
            TextView cell = row.findViewById(columns[i]);
            cell.setText(values[i]);
            cell.setTextColor(ThemeManager.getInstance().textColor);
        }
        return row;
    }
}
