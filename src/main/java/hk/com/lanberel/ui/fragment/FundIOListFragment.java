/*
 * Shows the account's cash in/out records as text rows. Once the activity exists, the page shows
 * the loading indicator and asks CashTransferApi for the records. The reply reaches onResponse
 * through the callback and UI context that registerCallback sets on the shared ApiManager and
 * unregisterCallback clears. onResponse keeps the records that the fragment arguments select and
 * gives the list view one formatted line for each of them.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.com.lanberel.AmountFormatter;
import hk.com.lanberel.api.ApiCallback;
import hk.com.lanberel.api.ApiManager;
import hk.com.lanberel.api.ApiRequest;
import hk.com.lanberel.api.CashTransferApi;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.ApiFragment;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.adapter.TextListAdapter;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.cash_io_enq_response_record;

import java.util.ArrayList;

/**
 * Lists the account's cash in/out records of the type in EXTRA_TYPE, and the withdrawals, other
 * pending records or deposits that the INCLUDE_ extras ask for.
 */
public final class FundIOListFragment extends ApiFragment implements ApiCallback {
    public static final String EXTRA_TYPE = "fund_io_type";
    /**
     * This is the same key as EXTRA_TYPE, so a caller may put the type under either name.
     */
    public static final String IO_TYPE = EXTRA_TYPE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ramdom, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ExtendedActivity) getActivity()).showLoading();
        CashTransferApi.getInstance().requestCashIO();
    }

    @Override
    public void registerCallback() {
        ApiManager.getInstance().setCallback(this);
        ApiManager.getInstance().setUIContext((ExtendedActivity) getActivity());
    }

    @Override
    public void unregisterCallback() {
        // This clears both settings this page made, so a later reply is no longer handed to it
        // through them.
        ApiManager.getInstance().setCallback(null);
        ApiManager.getInstance().setUIContext(null);
    }

    @Override
    public void onResponse(ApiRequest request, XMLApiResponseMessage message, int errorCode) {
        // Any other reply that reaches the shared callback is ignored, and errorCode is not
        // consulted.
        if (!(message instanceof cash_io_enq_response)) {
            return;
        }
        // Missing arguments act as an empty Bundle: there is no type, and every INCLUDE_ flag is
        // false because getBoolean defaults to false.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // This is compared by identity with each record's enum constant. When it is absent it is
        // null and matches no record, so only the INCLUDE_ flags select records.
        Object type = args.getSerializable(EXTRA_TYPE);
        ArrayList<String> lines = new ArrayList<>();
        if (((cash_io_enq_response) message).records != null) {
            for (cash_io_enq_response_record record : ((cash_io_enq_response) message).records) {
                // io_type must be exactly DEPOSIT or WITHDRAWAL, because valueOf accepts no other
                // name.
                cash_io_enq_response.FundIOType recordType = cash_io_enq_response.FundIOType.valueOf(record.io_type);
                // Each record is tested once, so a record that meets several conditions is still
                // listed only once. Example: with type WITHDRAWAL and INCLUDE_OTHER_PENDING_IO
                // set, the page lists every withdrawal plus any pending deposit.
                if (recordType == type
                        || (recordType == cash_io_enq_response.FundIOType.WITHDRAWAL && args.getBoolean(ActionBarFragment.INCLUDE_WITHDRAWAL))
                        || (recordType == cash_io_enq_response.FundIOType.DEPOSIT && args.getBoolean(ActionBarFragment.INCLUDE_DEPOSIT))
                        || (record.isPending() && args.getBoolean(ActionBarFragment.INCLUDE_OTHER_PENDING_IO))) {
                    lines.add(record.time + "  " + record.io_type + "  " + record.ccy + " "
                            + AmountFormatter.formatAmount(record.amount) + "  " + record.status);
                }
            }
        }
        // An empty result still gives the list one row, showing the no_item text.
        if (lines.isEmpty()) {
            lines.add(getString(R.string.no_item));
        }
        ((ListView) getView().findViewById(R.id.listView1)).setAdapter(new TextListAdapter(getActivity(), lines));
    }
}
