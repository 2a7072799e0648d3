package hk.com.lanberel.xml.model;

/**
 * One credit limit of the account.
 */
public final class portfolio_response_limit {
    public String limit_code;
    public String limit_value;
}
