package hk.com.lanberel.xml.model;

/**
 * One bank account of the broker.
 */
public final class bank_master_enq_response_bank {
    public String bank_code;
    public String bank_name;
    public String ccy;
    public String bank_acc;
}
