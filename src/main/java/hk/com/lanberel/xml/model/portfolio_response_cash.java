package hk.com.lanberel.xml.model;

/**
 * The cash balance in one currency.
 */
public final class portfolio_response_cash {
    public String ccy;
    public String amt;
}
