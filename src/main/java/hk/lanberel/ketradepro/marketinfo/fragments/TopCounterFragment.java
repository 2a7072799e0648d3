/*
 * Shows a list of quotes for one market type, with column headers and a footer set up in code.
 * loadQuotes sends an HTTP request through the HttpConnectionManager singleton, with the device id
 * and marketType in the URL. The receiver, registered for the "QUOTE_ENQ_TOP_COUNTER" action for
 * the whole fragment lifetime, then takes the manager's shared resultObj as the quote list. The
 * new adapter is attached to the ListView one second later, so listView must have been found in
 * onViewCreated by then.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.pdfview.HttpConnectionManager;

import hk.lanberel.ketradepro.R;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.ThemeManager;
import hk.lanberel.ketradepro.marketinfo.adapters.QuoteAdapter;
import hk.lanberel.ketradepro.marketinfo.utils.AppUtils;
import hk.lanberel.ketradepro.marketinfo.models.MarketPhillip;

import java.util.ArrayList;

public final class TopCounterFragment extends BaseFragment {

    /**
     * Read from the arguments under AppSettings.MARKET_TYPE_KEY and sent as the type query
     * parameter; stays 0 when the key is absent, as with newInstance's empty bundle.
     */
    private int marketType = 0;
    private ArrayList<MarketPhillip> quotes = new ArrayList<>();
    private QuoteAdapter adapter;
    private ListView listView;
    /** Registered in onCreate and unregistered in onDestroy. */
    private final BroadcastReceiver quoteCounterReceiver = new QuoteCounterReceiver();

    public static TopCounterFragment newInstance() {
        TopCounterFragment fragment = new TopCounterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            marketType = args.getInt(AppSettings.MARKET_TYPE_KEY, 0);
        }

        // Registered on the activity in onCreate rather than with the view, so broadcasts can
        // arrive while no view exists; onDestroy undoes it on the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("QUOTE_ENQ_TOP_COUNTER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(quoteCounterReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(quoteCounterReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // getActivity() must return the activity used in onCreate, or unregisterReceiver throws
        // IllegalArgumentException for an unknown receiver.
        getActivity().unregisterReceiver(quoteCounterReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_counter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View rootView = getView();
        if (rootView != null) {
            TextView lblTicker = rootView.findViewById(R.id.title_ticker);
            TextView lblBid = rootView.findViewById(R.id.bid);
            TextView lblAsk = rootView.findViewById(R.id.ask);
            TextView lblLast = rootView.findViewById(R.id.last);
            TextView lblChg = rootView.findViewById(R.id.chg);
            TextView lblChgPer = rootView.findViewById(R.id.chg_per);
            TextView lblMarket = rootView.findViewById(R.id.market);

            // Every header label takes the theme's text colour before its text is set.
            int textColor = ThemeManager.getInstance().textColor;
            lblTicker.setTextColor(textColor);
            lblBid.setTextColor(textColor);
            lblAsk.setTextColor(textColor);
            lblLast.setTextColor(textColor);
            lblChg.setTextColor(textColor);
            lblChgPer.setTextColor(textColor);
            lblMarket.setTextColor(textColor);

            //listHeader
            rootView.findViewById(R.id.header).setBackground(null);
            lblTicker.setText(R.string.text_ticker);
            lblBid.setText(R.string.text_bid);
            lblAsk.setText(R.string.text_ask);
            lblLast.setText(R.string.text_last);
            lblChg.setText(R.string.text_chg);
            lblChgPer.setText(R.string.text_chgPer);
            // Hides the separate lblMarket view and shows the market column label in its place.
            rootView.findViewById(R.id.lblMarket).setVisibility(View.GONE);
            lblMarket.setVisibility(View.VISIBLE);
            lblMarket.setText(R.string.text_market);
        }

        View currentView = getView();
        if (currentView != null) {
            TextView lblFooter = currentView.findViewById(R.id.lblFooter);
            lblFooter.setText(R.string.title_gain);
        }

        // Kept in a field because the receiver's delayed runnable sets its adapter.
        listView = view.findViewById(R.id.list);
    }

    @Override
    public final void loadQuotes() {
        super.loadQuotes();
        // Appends parameters with "&", so the base URL must already hold a query string; e.g.
        // marketType 0 ends the URL with "&type=0".
        String url = AppSettings.getBaseUrl() + "&device_id=" + AppSettings.getInstance().getDevice_id() + "&type=" + marketType;

        try {
            // Any exception while sending is printed and otherwise ignored, leaving the current
            // list on screen.
            HttpConnectionManager.getInstance().sendHttpRequest(getActivity(), url, HttpConnectionManager.getInstance().QUOTE_ENQ_TOP_COUNTER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final class QuoteCounterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            try {

                // The intent's extras are not read; the quotes come from the manager's shared
                // resultObj, and a value that is not an ArrayList throws ClassCastException, which
                // is caught below.
                quotes = (ArrayList<MarketPhillip>) HttpConnectionManager.getInstance().resultObj;
                adapter = new QuoteAdapter(quotes);

                // Attaches the adapter after 1000 ms; the runnable reads the adapter field when it
                // runs, so if a second broadcast arrives within that second, both runs attach the
                // newer adapter.
                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }, 1000L);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
