/*
 * parse fills records with one item per records element, and leaves it null when there are none.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

/**
 * The account's cash in/out records.
 */
public final class cash_io_enq_response extends XMLApiResponseMessage {

    public enum FundIOType {
        DEPOSIT, WITHDRAWAL
    }

    public List<cash_io_enq_response_record> records;
}
