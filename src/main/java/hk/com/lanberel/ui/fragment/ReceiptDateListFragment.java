/*
 * Fetches the user's list of daily statement dates, shows them in a list, and on a tap requests
 * and opens the statement for that date. onActivityCreated shows the loading indicator and sends
 * the list request. The shared onResponse handles both replies, telling them apart by the response
 * type. The list reply fills dateList and wires the item click. The statement reply is opened
 * together with the static selectedDate, which the click stores just before it sends the statement
 * request. onDisplay registers this fragment with ApiManager as the UI context and callback, so
 * replies are delivered here.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.AmountFormatter;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ApiCallback;
import hk.com.lanberel.api.ApiManager;
import hk.com.lanberel.api.ApiRequest;
import hk.com.lanberel.api.CashTransferApi;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.ApiFragment;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.adapter.TextListAdapter;
import hk.com.lanberel.util.DialogHelper;
import hk.com.lanberel.util.UsageTracker;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.gen_mobile_daily_statement_enq_response;
import hk.com.lanberel.xml.model.mobile_daily_statement_enq_response;

import java.util.ArrayList;

public final class ReceiptDateListFragment extends ApiFragment implements MarketInfoFragment.PageListener, ApiCallback {
    /**
     * Static, so it outlives the click handler. It is written on each item tap and read when the
     * statement reply arrives. It holds the yyyy-MM-dd display form, not the raw date.
     */
    public static String selectedDate;
    protected TextListAdapter adapter = null;
    protected ListView listView = null;
    /**
     * Display strings only. Index i here matches index i of the path array built in onResponse,
     * and the click handler relies on that to pick a path.
     */
    private ArrayList<String> dateList = new ArrayList<>();
    private String dateStr;
    private String pathStr;
    public TextView messageView;

    public ReceiptDateListFragment() {
        setFragmentLiveCycle(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View messageViewContainer = inflater.inflate(R.layout.fragment_ramdom, container, false);
        // Hidden by default; onDisplay makes it visible and sets its colour only on tablets.
        messageView = messageViewContainer.findViewById(R.id.message);
        return messageViewContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((ExtendedActivity) getActivity()).showLoading();
        // The matching hideLoading happens in onResponse.
        CashTransferApi.requestDailyStatementList();

    }

    @Override
    public void onResponse(ApiRequest request, XMLApiResponseMessage responses, int errorCode) {

        ((ExtendedActivity) getActivity()).hideLoading();
        if (responses != null) {
            if (responses instanceof mobile_daily_statement_enq_response) {
                mobile_daily_statement_enq_response res = (mobile_daily_statement_enq_response) responses;
                dateStr = res.daily_statement_dateStr;
                pathStr = res.daily_statement_pathStr;

                // A missing date string gives a single "no item" row with no click listener, so
                // the placeholder row cannot send a statement request.
                if (dateStr == null) {
                    dateList.clear();
                    dateList.add(getActivity().getResources().getString(R.string.no_item));
                    adapter = new TextListAdapter(getActivity(), dateList);
                    listView = getView().findViewById(R.id.listView1);
                    listView.setAdapter(adapter);
                    return;
                }

                // Entries are joined by "%%"; dates come as yyyyMMdd and are shown as yyyy-MM-dd.
                final String[] dateArray = dateStr.split("%%");
                // Split on the same separator as the dates, so the path for the date at position i
                // is pathArray[i].
                final String[] pathArray = pathStr.split("%%");
                dateList.clear();
                for (int i = 0; i < dateArray.length; i++) {
                    // Each entry must have at least 8 characters, or substring throws. For
                    // example, "12345678" becomes "1234-56-78".
                    dateList.add(dateArray[i].substring(0, 4) + "-" + dateArray[i].substring(4, 6) + "-" + dateArray[i].substring(6, 8));
                }

                adapter = new TextListAdapter(getActivity(), dateList);
                listView = getView().findViewById(R.id.listView1);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((ExtendedActivity) getActivity()).showLoading();
                        selectedDate = dateList.get(position);
                        // The callback is set again before sending, so the statement reply comes
                        // back to this fragment even if another screen took the callback in the
                        // meantime.
                        ApiManager.getInstance().setCallback(ReceiptDateListFragment.this);
                        CashTransferApi.requestDailyStatement(pathArray[position]);
                    }
                });
            } else if (responses instanceof gen_mobile_daily_statement_enq_response) {
                gen_mobile_daily_statement_enq_response tempResponse = (gen_mobile_daily_statement_enq_response) responses;
                // hexStr is the statement content from the reply. The date label comes from the
                // tap that started the request.
                AmountFormatter.openDailyStatement(getContext(), selectedDate, tempResponse.hexStr);
            }
        }
    }

    @Override
    public void onDisplay() {
        if (ExtendedApplication.isTablet) {
            final int color = DialogHelper.resolveColor(ExtendedApplication.getContextOf(this), R.attr.pageItemBackground);
            getView().setBackgroundColor(color);
            messageView.setVisibility(View.VISIBLE);
            messageView.setTextColor(DialogHelper.resolveColor(ExtendedApplication.getContextOf(this), R.attr.contentText));
        }


        // Done on every display, because ApiManager keeps one UI context and one callback, which
        // other screens replace.
        ApiManager.getInstance().setUIContext((ExtendedActivity) getActivity());
        ApiManager.getInstance().setCallback(this);

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onHide() {
        // Clears the usage callback whenever this page is hidden.
        UsageTracker.getInstance().setUsageCallback(null);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCleanup() {


    }
}
