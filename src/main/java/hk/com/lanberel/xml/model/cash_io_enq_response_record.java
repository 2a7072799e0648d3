package hk.com.lanberel.xml.model;

/**
 * One cash in/out record. io_type is a FundIOType name; status is PENDING until the broker settles
 * it.
 */
public final class cash_io_enq_response_record {
    public String io_type;
    public String status;
    public String ccy;
    public String amount;
    public String time;

    public boolean isPending() {
        return "PENDING".equals(status);
    }
}
