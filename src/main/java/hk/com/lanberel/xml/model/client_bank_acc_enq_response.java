/*
 * Holds the client's bank accounts, one item per bank_accs element, and turns them into display
 * lines. The list stays null when the reply held no such element.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

/**
 * The client's own bank accounts.
 */
public final class client_bank_acc_enq_response extends XMLApiResponseMessage {
    public List<client_bank_acc_enq_response_acc> bank_accs;

    /**
     * Row i is bank code, currency and account number from bank_accs.get(i), so a chosen index
     * maps back to the same account.
     */
    public String[] getClientBankAccForDisplay() {
        String[] lines = new String[bank_accs.size()];
        for (int i = 0; i < lines.length; i++) {
            client_bank_acc_enq_response_acc acc = bank_accs.get(i);
            lines[i] = acc.payee_bank_code + " " + acc.ccy + " " + acc.payee_bank_acc;
        }
        return lines;
    }
}
