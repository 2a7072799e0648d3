package hk.com.lanberel.xml.model;

/**
 * The maximum that can be withdrawn in one currency.
 */
public final class maximum_withdraw_balance_response extends XMLApiResponseMessage {
    public String ccy;
    public String balance;
}
