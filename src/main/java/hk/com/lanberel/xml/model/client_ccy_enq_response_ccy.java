package hk.com.lanberel.xml.model;

/**
 * One currency of the client, with the rate that converts an amount in the base currency into it.
 */
public final class client_ccy_enq_response_ccy {
    public String ccy;
    public String rate;
}
