package hk.com.lanberel.xml.model;

import java.util.List;

/**
 * The client's currencies, the base currency first.
 */
public final class client_ccy_enq_response extends XMLApiResponseMessage {
    public List<client_ccy_enq_response_ccy> ccys;

    /**
     * The currency codes, which the forms also send as the currency of a request.
     */
    public String[] getCCYForDisplay() {
        String[] codes = new String[ccys.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = ccys.get(i).ccy;
        }
        return codes;
    }
}
