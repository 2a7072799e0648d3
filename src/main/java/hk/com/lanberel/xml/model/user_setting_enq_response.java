package hk.com.lanberel.xml.model;

import java.util.Arrays;

/**
 * The user's settings, read when the session opens: the PPS payment address, the securities mode
 * (Y or N), the credit limit code, the exchanges the client trades on (comma separated) and the
 * broker's alert message.
 */
public final class user_setting_enq_response extends XMLApiResponseMessage {
    public String UrlMobilePPS;
    public String securities_mode;
    public String credit_limit_code;
    public String exchanges;
    public String alert_message;

    public boolean isSecuritiesMode() {
        return "Y".equals(securities_mode);
    }

    public String CreditLimitCode() {
        return credit_limit_code;
    }

    public boolean hasExchange(String exchange) {
        return exchanges != null && Arrays.asList(exchanges.split(",")).contains(exchange);
    }
}
