package hk.com.lanberel.api;

/**
 * The cash, statement and portfolio requests of the trading API. Replies arrive through the
 * ApiManager callbacks.
 */
public final class CashTransferApi {
    private static final CashTransferApi instance = new CashTransferApi();

    public static CashTransferApi getInstance() {
        return instance;
    }

    /** Asks for the ledger balance and the maximum withdrawal of a currency (show_ccy_enq_response). */
    public void requestCcyBalance(String ccy) {
        ApiManager.getInstance().send("show_ccy_enq", "ccy", ccy);
    }

    public void requestShowCcy(String ccy) {
        requestCcyBalance(ccy);
    }

    /** Asks for the maximum withdrawal of a currency (maximum_withdraw_balance_response). */
    public void requestMaximumWithdrawBalance(String ccy) {
        ApiManager.getInstance().send("maximum_withdraw_balance_enq", "ccy", ccy);
    }

    public void requestMaxWithdrawal(String ccy) {
        requestMaximumWithdrawBalance(ccy);
    }

    /**
     * Submits a deposit into the broker's bank account given as code:currency:account.
     *
     * @return the msgnum that the reply echoes.
     */
    public String submitCashTransfer(String ccy, String amount, String remark, String bankInfo, String marker, int methodIndex) {
        return ApiManager.getInstance().send("cash_transfer", "ccy", ccy, "amount", amount, "remark", remark,
                "bank_info", bankInfo, "marker", marker, "method", String.valueOf(methodIndex));
    }

    /**
     * Submits a withdrawal.
     *
     * @return the msgnum that the reply echoes.
     */
    public String requestWithdrawal(String ccy, String amount, String remark, String payeeBankCode, String payeeBankAcc, int method) {
        return ApiManager.getInstance().send("withdrawal", "ccy", ccy, "amount", amount, "remark", remark,
                "payee_bank_code", payeeBankCode, "payee_bank_acc", payeeBankAcc, "method", String.valueOf(method));
    }

    /** Asks for the account's cash in/out records (cash_io_enq_response). */
    public void requestCashIO() {
        ApiManager.getInstance().send("cash_io_enq");
    }

    /** Asks for the account's portfolio (portfolio_response). */
    public void requestPortfolio() {
        ApiManager.getInstance().send("portfolio_enq");
    }

    /** Asks for the daily statement list (mobile_daily_statement_enq_response). */
    public static void requestDailyStatementList() {
        ApiManager.getInstance().send("mobile_daily_statement_enq");
    }

    /** Asks for one daily statement (gen_mobile_daily_statement_enq_response). */
    public static void requestDailyStatement(String path) {
        ApiManager.getInstance().send("gen_mobile_daily_statement_enq", "path", path);
    }
}
