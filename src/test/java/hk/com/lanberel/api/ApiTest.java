/*
 * Sends requests through the API singleton and records each reply in replies, keyed by the
 * request's type, as an array of the message and the error code. One test reads a currency reply
 * from the running server. The other stops the server first and expects a null message, the
 * unreachable error code, an alert, and no progress dialog still showing.
 */
package hk.com.lanberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.ProgressDialog;

import hk.com.lanberel.AppTest;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.show_ccy_enq_response;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class ApiTest extends AppTest {
    private final Map<String, Object[]> replies = new HashMap<>();

    private void listen() {
        ApiManager.getInstance().setCallback(new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request, XMLApiResponseMessage message, int errorCode) {
                // A later reply of the same type overwrites the earlier one.
                replies.put(request.type, new Object[]{message, errorCode});
            }
        });
    }

    @Test
    public void aReplyArrivesOnTheCallbackAsItsModel() {
        start();
        // The bank list and exchange rate are read right after start, with no request made by this
        // test.
        assertEquals("Bank of China HKD 012-875-00012345", ApiManager.getInstance().getBankMaster().getBankMasterForDisplay()[1]);
        assertEquals(0.128, ApiManager.getInstance().getExchangeRate("USD"), 0);
        listen();

        CashTransferApi.getInstance().requestShowCcy("HKD");
        // Replies arrive asynchronously, so the main thread runs until a reply of this type has
        // been recorded.
        waitFor(() -> replies.containsKey("show_ccy_enq"));

        show_ccy_enq_response reply = (show_ccy_enq_response) replies.get("show_ccy_enq")[0];
        assertEquals("250000.00", reply.ledger_bal);
        assertEquals("245000.00", reply.max_withdrawal_bal);
        // A good reply comes with error code 0.
        assertEquals(0, replies.get("show_ccy_enq")[1]);
    }

    @Test
    public void anUnreachableServerGivesANullMessageAndAnAlert() {
        start();
        server.stop();
        listen();
        // A progress dialog is opened first, so the last assertion can check that the failed
        // request closes it.
        activity.showProgressDialog();

        CashTransferApi.getInstance().requestCashIO();

        waitFor(() -> replies.containsKey("cash_io_enq"));
        assertEquals(activity.getString(hk.com.lanberel.res.R.string.server_error_message), alertMessage());
        assertNull(replies.get("cash_io_enq")[0]);
        assertEquals(ApiManager.ERROR_UNREACHABLE, replies.get("cash_io_enq")[1]);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
