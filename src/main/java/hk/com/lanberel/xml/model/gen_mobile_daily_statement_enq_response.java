package hk.com.lanberel.xml.model;

/**
 * One daily statement: the bytes of its PDF file as hexadecimal text.
 */
public final class gen_mobile_daily_statement_enq_response extends XMLApiResponseMessage {
    public String hexStr;
}
