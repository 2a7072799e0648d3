package hk.com.lanberel.xml.model;

import java.util.List;

/**
 * The account's portfolio. Amounts are in the account's base currency, except the cash positions,
 * which are in their own currency.
 */
public final class portfolio_response extends XMLApiResponseMessage {
    public String client_acc_code;
    public String total_cash;
    public String total_avail_cash;
    public String total_mkt_value;
    public String total_margin_value;
    public String total_portfolio_value;
    public String used_pp;
    public String avail_pp_e;
    public String avail_limit_e;
    public String avail_loan;
    public List<portfolio_response_cash> cash_pos;
    public List<portfolio_response_limit> limits;
    public List<portfolio_response_product> products;
}
