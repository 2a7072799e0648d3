package hk.com.lanberel.xml.model;

/**
 * One bank account of the client.
 */
public final class client_bank_acc_enq_response_acc {
    public String payee_bank_code;
    public String payee_bank_acc;
    public String ccy;
}
