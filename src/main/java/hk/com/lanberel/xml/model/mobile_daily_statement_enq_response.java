package hk.com.lanberel.xml.model;

/**
 * The account's daily statements: dates (yyyyMMdd) and paths, each list joined by "%%" in the same
 * order. Both are absent when there is no statement.
 */
public final class mobile_daily_statement_enq_response extends XMLApiResponseMessage {
    public String daily_statement_dateStr;
    public String daily_statement_pathStr;
}
