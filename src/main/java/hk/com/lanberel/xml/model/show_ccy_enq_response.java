package hk.com.lanberel.xml.model;

/**
 * Balance of one currency: the ledger balance and the maximum that can be withdrawn.
 */
public final class show_ccy_enq_response extends XMLApiResponseMessage {
    public String ccy;
    public String ledger_bal;
    public String max_withdrawal_bal;
}
