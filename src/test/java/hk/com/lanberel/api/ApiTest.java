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

import java.util.ArrayList;
import java.util.List;

public class ApiTest extends AppTest {
    private final List<Object[]> replies = new ArrayList<>();

    private void listen() {
        ApiManager.getInstance().setCallback(new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request, XMLApiResponseMessage message, int errorCode) {
                replies.add(new Object[]{message, errorCode});
            }
        });
    }

    @Test
    public void aReplyArrivesOnTheCallbackAsItsModel() {
        start();
        assertEquals("Bank of China HKD 012-875-00012345", ApiManager.getInstance().getBankMaster().getBankMasterForDisplay()[1]);
        assertEquals(0.128, ApiManager.getInstance().getExchangeRate("USD"), 0);
        listen();

        CashTransferApi.getInstance().requestShowCcy("USD");
        waitFor(() -> !replies.isEmpty());

        show_ccy_enq_response reply = (show_ccy_enq_response) replies.get(0)[0];
        assertEquals("12000.00", reply.ledger_bal);
        assertEquals("12000.00", reply.max_withdrawal_bal);
        assertEquals(0, replies.get(0)[1]);
    }

    @Test
    public void anUnreachableServerGivesANullMessageAndAnAlert() {
        start();
        server.stop();
        listen();
        activity.showProgressDialog();

        CashTransferApi.getInstance().requestPortfolio();

        assertEquals(activity.getString(hk.com.lanberel.res.R.string.server_error_message), alertMessage());
        assertNull(replies.get(0)[0]);
        assertEquals(ApiManager.ERROR_UNREACHABLE, replies.get(0)[1]);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
