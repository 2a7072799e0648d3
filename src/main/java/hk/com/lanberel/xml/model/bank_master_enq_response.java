/*
 * Holds the broker bank accounts as a list that parse fills, one item per bank element. The list
 * stays null when the reply held no such element.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

/**
 * The broker's bank accounts that a client can deposit into.
 */
public final class bank_master_enq_response extends XMLApiResponseMessage {
    public List<bank_master_enq_response_bank> bank;

    /**
     * Row i is built from bank.get(i), so a chosen index maps back to the same bank.
     */
    public String[] getBankMasterForDisplay() {
        String[] lines = new String[bank.size()];
        for (int i = 0; i < lines.length; i++) {
            bank_master_enq_response_bank b = bank.get(i);
            lines[i] = b.bank_name + " " + b.ccy + " " + b.bank_acc;
        }
        return lines;
    }
}
