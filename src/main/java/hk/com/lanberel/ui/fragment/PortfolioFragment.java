/*
 * Shows an account's portfolio summary: cash, margin, market value, credit limit and totals, plus
 * up to ten rows of cash per currency. onCreateView inflates the layout once, reuses it, and
 * collects the cash row TextViews. showPortfolio blanks the screen, stores the response, renders
 * the summary through refreshValues, then fills the cash rows. refreshValues converts amounts with
 * the rate for the selected currency, and that currency can change from a selector dialog without
 * fetching new data. Per-package and per-mode overrides run in a fixed order, so a later step
 * overwrites what an earlier one wrote. onItemAction turns a tapped product into a jump to the
 * quote page plus timed broadcasts.
 */
package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.MarketConstants;
import hk.lanberel.ketradepro.marketinfo.utils.AppUtils;
import hk.com.lanberel.AmountFormatter;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.util.DialogHelper;
import hk.com.lanberel.api.ApiManager;
import hk.com.lanberel.res.R;
import hk.com.lanberel.res.R.id;
import hk.com.lanberel.res.R.string;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.presenter.PortfolioPresenter;
import hk.com.lanberel.ui.presenter.PresenterBase;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_cash;
import hk.com.lanberel.xml.model.portfolio_response_limit;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.util.ArrayList;

/**
 * Holds the last portfolio response and the chosen display currency, so the summary can be redrawn
 * from memory when only the currency changes.
 */
public final class PortfolioFragment extends PortfolioFragmentBase {

    // Portfolio fragment holds overall portfolio information
    private String currency = "HKD";


    /**
     * Kept across onCreateView calls so the inflated layout and the values written into it survive
     * when the view is recreated.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        // A View can have only one parent, so a reused root is first detached from its old
        // container; adding it to a new one while still attached throws IllegalStateException.
        if(rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        else{
         rootView =  inflater.inflate(R.layout.fragment_portfolio, container, false);
         // Runs only on the first inflation. The cash row lists are still empty at this point, so
         // only the summary fields and the currency label are reset.
         this.clearValues();
        }
        try {
            // In securities mode the title gets one of two suffixes, chosen by whether the HKEX
            // exchange is available.
            if (ApiManager.getInstance().getUserSetting().isSecuritiesMode()) {
                String portfolioTitle = getString(string.portfolio_title);
                if (ApiManager.getInstance().hasExchange("HKEX")) {
                    String st = String.format("%s (%s)",portfolioTitle, getString(string.title_suffix_hkex));
                    ((TextView) rootView.findViewById(id.portfolio_title_label)).setText(st);
                }
                else{
                    String st = String.format("%s (%s)",portfolioTitle, getString(string.title_suffix_default));
                    ((TextView) rootView.findViewById(id.portfolio_title_label)).setText(st);

                }
            }

            // Index i in valueViews and ccyViews is the same cash row, and showPortfolio writes
            // cash position i into that row.
            for (int i= 0; i < this.valueViewIds.length; i ++){
                valueViews.add(rootView.findViewById(valueViewIds[i]));
            }

            for (int j= 0; j < this.ccyViewIds.length; j ++){
                ccyViews.add(rootView.findViewById(ccyViewIds[j]));
            }
        } catch (Throwable e) {
        }

        // MultCurrency
        if (ExtendedApplication.getInstance().multiCurrencyEnabled) {
            // The listener is attached only when multi-currency is enabled, so otherwise the
            // selector does nothing.
            rootView.findViewById(id.currency_selector).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String[] titles = ApiManager.getInstance().getCurrencyTitleArray();
                    DialogHelper.showSelectionDialog(getActivity(), titles, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen title itself becomes the currency. It is later shown in
                            // the selector and used for the exchange rate lookup.
                            final String selectedTitle = titles[which];

                            currency = selectedTitle;
                            // Redraws only the summary from the stored response. Cash rows are
                            // written only in showPortfolio, unconverted, so they keep their text.
                            refreshValues();
                        }

                    });
                }

            });
        }
        if(ExtendedApplication.showCreditPledgedStock){
            try{
                TextView	credit_pledged_stock		= rootView.findViewById(id.credit_pledged_stock);
                credit_pledged_stock.setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(ExtendedApplication.getInstance().isFlavor("igbsc")){
            // The view and string ids are looked up by name at run time. star_remark2 is always
            // shown, and star_remark1 goes on a line above it when HKEX is not available.
            int star_remark_id = AmountFormatter.getViewId(getContext(),"bottomRemarks") ;
            TextView tv_remark = rootView.findViewById(star_remark_id) ;

            String txt = getString(AmountFormatter.getStringId(getContext(),"star_remark2")) ;
            if(! ApiManager.getInstance().hasExchange("HKEX") )
                txt = getString(AmountFormatter.getStringId(getContext(),"star_remark1")) + "\n" + txt ;
            tv_remark.setText(txt);

        }
        return this.rootView;
    }

    /**
     * Blanks every summary field and every collected cash row. With multi-currency on, it puts the
     * current currency back into the selector rather than leaving it empty.
     */
    private void clearValues() {
        try {
            TextView tvTotalCashBalance = rootView.findViewById(id.total_cash_balance);
            TextView tvCashMargin = rootView.findViewById(id.cash_margin);
            TextView tvAvailableCashMargin = rootView.findViewById(id.available_cash_margin);
            TextView tvMarketValue = rootView.findViewById(id.market_value);
            TextView tvCreditLimit = rootView.findViewById(id.credit_limit);
            TextView tv_total_portfolio_value = rootView.findViewById(id.total_portfolio_value);
            TextView tvUsedCashBalance = rootView.findViewById(id.used_cash_balance);
            TextView tv_total_margin_value = rootView.findViewById(id.total_margin_value);
            for(int i =0 ; i < this.valueViews.size(); i++){

                this.valueViews.get(i).setText("");

            }
            for(int i =0 ; i < this.ccyViews.size(); i++){

                this.ccyViews.get(i).setText("");

            }

            tvTotalCashBalance.setText("");
        tvCashMargin.setText("");
        tvAvailableCashMargin.setText("");
        tvMarketValue.setText("");
        tvCreditLimit.setText("");
        tv_total_portfolio_value.setText("");
        tvUsedCashBalance.setText("");
        tv_total_margin_value.setText("");
            if (ExtendedApplication.getInstance().multiCurrencyEnabled) {
                TextView tvCurrency = rootView.findViewById(id.currency_selector);
                tvCurrency.setText(this.currency);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Parallel to valueViews; both are filled in onCreateView in the order of the id arrays below.
     */
    ArrayList<TextView> ccyViews = new ArrayList<TextView>();
    ArrayList<TextView> valueViews = new ArrayList<TextView>();

    /**
     * Ten ids give at most ten cash rows. In showPortfolio a position at index 10 or higher makes
     * get(i) throw, and the catch there skips every remaining row.
     */
    int[] valueViewIds = {
            id.cash_value1,
            id.cash_value2,
            id.cash_value3,
            id.cash_value4,
            id.cash_value5,
            id.cash_value6,
            id.cash_value7,
            id.cash_value8,
            id.cash_value9,
            id.cash_value10};
    int[] ccyViewIds = { id.cash_ccy1,
            id.cash_ccy2,
            id.cash_ccy3,
            id.cash_ccy4,
            id.cash_ccy5,
            id.cash_ccy6,
            id.cash_ccy7,
            id.cash_ccy8,
            id.cash_ccy9,
            id.cash_ccy10};



    /**
     * Steps run in this order: currency label, an early return, the rate, base values, package
     * overrides, client account mode, three-decimal formatting, a final package override, then
     * decimal places. Each later step overwrites or reformats what an earlier one left.
     */
    protected final void refreshValues(){

        if (ExtendedApplication.getInstance().multiCurrencyEnabled) {
            TextView tvCurrency = rootView.findViewById(id.currency_selector);
            tvCurrency.setText(this.currency);
        }

        // Without a stored response only the currency label is updated, so a currency can be
        // picked before any data arrives.
        if (this.portfolio == null)
            return;

        // Stays 1.0 when multi-currency is off; otherwise it is the rate for the selected
        // currency.
        double rate = 1.0;
        if (ExtendedApplication.getInstance().multiCurrencyEnabled) {
            rate = ApiManager.getInstance().getExchangeRate(this.currency);
        }

        portfolio_response pr = this.portfolio;

        String creditLimitString = "";

        // init textviews
        TextView tvTotalCashBalance = getView().findViewById(R.id.total_cash_balance);
        TextView tvCashMargin = getView().findViewById(R.id.cash_margin);
        TextView tvAvailableCashMargin = getView().findViewById(R.id.available_cash_margin);
        TextView tvMarketValue = getView().findViewById(R.id.market_value);
        TextView tvCreditLimit = getView().findViewById(R.id.credit_limit);
        TextView tv_total_portfolio_value = getView().findViewById(id.total_portfolio_value);
        TextView tvUsedCashBalance = getView().findViewById(R.id.used_cash_balance);
        TextView tv_total_margin_value = getView().findViewById(R.id.total_margin_value);



        // The user's credit limit code selects which entry of pr.limits becomes the credit limit,
        // as traced in the loop below.
        String creditLimitCode = ApiManager.getInstance().getUserSetting().CreditLimitCode();

        // The loop does not stop at a match, so the last entry whose code equals the user's credit
        // limit code wins. Entries missing a code are skipped, and outside the ajsec package so are
        // entries missing a value.
        if (pr.limits != null) {
            for (int i = 0; i < pr.limits.size(); i++) {
                portfolio_response_limit prl = pr.limits.get(i);
                if (this.getActivity().getPackageName().contains("hk.com.lanberel.ajsec.trade")
                        ||
                        (prl.limit_code != null && prl.limit_value != null)) {
                    if (prl.limit_code != null && prl.limit_code.equals(creditLimitCode)) {
                        if (prl.limit_value != null) {
                            creditLimitString = AmountFormatter.convertAmount(prl.limit_value,rate);
                        }
                        else {
                            creditLimitString = "";
                        }
                    }
                }
            }
        }
        // init outputs
        String totalCashBalanceString = "";
        String cashMarginString = "";
        String availableCashMarginString = "";
        // Market value, used purchasing power and total margin value come straight from the
        // response, with no case selection.
        String marketValueString = AmountFormatter.convertAmount(pr.total_mkt_value,rate);

        String used_pp = AmountFormatter.convertAmount(pr.used_pp,rate);


        String total_margin_value = AmountFormatter.convertAmount(pr.total_margin_value,rate);

        // Calculate outputs from inputs
        totalCashBalanceString = AmountFormatter.convertAmount(pr.total_cash,rate);
        // Cash margin precedence: the GCNS flavor uses avail_loan. Otherwise a non-empty
        // avail_limit_e is used, except that one package takes the smaller of avail_pp_e and
        // avail_limit_e. For 5000 and 8000 that gives 5000. If avail_pp_e is null or not numeric,
        // parseDouble throws and avail_limit_e is used instead. With no avail_limit_e at all,
        // avail_pp_e is used.
        if(ExtendedApplication.getInstance().isFlavor("GCNS")){
            cashMarginString = AmountFormatter.convertAmount(pr.avail_loan,rate);
        }
        else if(pr.avail_limit_e!= null && !pr.avail_limit_e.equals("")){
            if (this.getActivity().getPackageName().equals("hk.com.lanberel.igbsc.trade"))
            {
                try{
                    cashMarginString = AmountFormatter.convertAmount(
                            Double.parseDouble(pr.avail_pp_e)<Double.parseDouble(pr.avail_limit_e)?
                                    pr.avail_pp_e: pr.avail_limit_e,rate);
                }
                catch (Exception e){
                    cashMarginString = AmountFormatter.convertAmount(pr.avail_limit_e,rate);
                }
            }
            else{
                cashMarginString = AmountFormatter.convertAmount(pr.avail_limit_e,rate);
            }
        }
        else{
            cashMarginString = AmountFormatter.convertAmount(pr.avail_pp_e,rate);
        }
        availableCashMarginString = AmountFormatter.convertAmount(pr.total_avail_cash,rate);


        // now set views
        tvTotalCashBalance.setText(totalCashBalanceString);
        tvCashMargin.setText(cashMarginString);
        tvAvailableCashMargin.setText(availableCashMarginString);
        tvUsedCashBalance.setText(used_pp);
        tvCreditLimit.setText(creditLimitString);
        tv_total_margin_value.setText(total_margin_value);
        tvMarketValue.setText(marketValueString);

        // Market value and cash are summed before conversion, e.g. 1000 + 250 gives 1250, which is
        // then converted. A null or non-numeric field counts as 0.
        String total_portfolio_value = AmountFormatter
                .convertAmount(AmountFormatter.formatNumber(
                        AmountFormatter.parseAmount(pr.total_mkt_value) + AmountFormatter.parseAmount(pr.total_cash)
                ),rate);
        tv_total_portfolio_value.setText(total_portfolio_value);

        // For this package the credit limit box shows avail_pp_e instead of the value from
        // pr.limits. The reassignment also changes the empty check made before three-decimal
        // formatting.
        if (this.getActivity().getPackageName().equals("hk.com.lanberel.cps.trade"))
        {
            creditLimitString = AmountFormatter.convertAmount(pr.avail_pp_e,rate);
            tvCreditLimit.setText(creditLimitString);
        }



        // For this package the available cash margin is left blank.
        if(this.getActivity().getPackageName().equals("hk.com.lanberel.casfh.trade"))
        {
            tvAvailableCashMargin.setText("");
        }
        // Shows the smaller of avail_pp_e and avail_limit_e. For "3000" and "1200", Math.min gives
        // 1200.0, and Double.toString makes it "1200.0" before conversion. If one value is null
        // the other is used; if both are null, an empty string is passed in.
        if(this.getActivity().getPackageName().equals("hk.com.lanberel.huafu.trade"))
        {
            String avail_margin_pp = "";
            if (pr.avail_pp_e != null && pr.avail_limit_e!= null){
                avail_margin_pp = Double.toString(Math.min(Double.parseDouble(pr.avail_pp_e),Double.parseDouble(pr.avail_limit_e)));
            }
            else if (pr.avail_pp_e != null){
                avail_margin_pp  = pr.avail_pp_e;

            }
            else if (pr.avail_limit_e != null){
                avail_margin_pp = pr.avail_limit_e;

            }
            tvAvailableCashMargin.setText(AmountFormatter.convertAmount(avail_margin_pp,rate));

        }
        // Reuses four boxes for other data: the cash balance box shows the account code, credit
        // limit shows the total portfolio value, and used cash shows market value. These replace
        // the values set above.
        if (ExtendedApplication.clientAccountMode) {
            tvTotalCashBalance.setText(pr.client_acc_code);
            tvAvailableCashMargin.setText(AmountFormatter.convertAmount(pr.total_avail_cash,rate));
            tvCreditLimit.setText(AmountFormatter.convertAmount(pr.total_portfolio_value,rate));
            tvUsedCashBalance.setText(AmountFormatter.convertAmount(pr.total_mkt_value,rate));
        }
        // Reformats whatever text the views hold now. Credit limit is skipped when
        // creditLimitString is empty, so a blank limit stays blank.
        if (ExtendedApplication.getInstance().useThreeDecimals) {
            formatView(tvTotalCashBalance, 3);
            formatView(tvCashMargin, 3);
            formatView(tvAvailableCashMargin, 3);
            formatView(tvMarketValue, 3);
            formatView(tv_total_portfolio_value, 3);
            formatView(tvUsedCashBalance, 3);
            formatView(tv_total_margin_value, 3);
            if(!creditLimitString.isEmpty())
                formatView(tvCreditLimit, 3);

        }
        // Runs after three-decimal formatting, so the values it rearranges are not reformatted to
        // three places. Only the decimalPlaces step below can still format them.
        if(this.getActivity().getPackageName().equals("hk.com.lanberel.pchk.trade"))
        {
            tvTotalCashBalance.setText(AmountFormatter.convertAmount(pr.total_avail_cash,rate));
            tvAvailableCashMargin.setText(creditLimitString);
            tvCreditLimit.setText(AmountFormatter.convertAmount(pr.used_pp,rate));
            tvUsedCashBalance.setText(AmountFormatter.convertAmount(pr.avail_pp_e,rate));
            tvCashMargin.setText(AmountFormatter.convertAmount(pr.total_cash,rate));
        }


        //hardcode  decimal format begin
        if(ExtendedApplication.getInstance().decimalPlaces > 0){
            int dp = ExtendedApplication.getInstance().decimalPlaces;
            formatView(tvTotalCashBalance,dp);
            formatView(tvCashMargin, dp);
            formatView(tvAvailableCashMargin,dp);
            formatView(tvMarketValue, dp);
            formatView(tvCreditLimit, dp);
            formatView(tv_total_portfolio_value, dp);
            formatView(tvUsedCashBalance,dp);
            formatView(tv_total_margin_value, dp);
        }
        //hardcode  decimal format end
    }
    /**
     * Formats the view's current text, not the source amount, so it depends on an earlier step
     * having written a value.
     */
    private static void formatView(TextView tv,  int scale) {
        String amt = tv.getText().toString();
        tv.setText(AmountFormatter.formatDecimals(amt,scale));
    }

    @Override
    protected void showPortfolio(portfolio_response pr){
        try {

            // The response is stored before refreshValues because refreshValues returns early when
            // portfolio is null.
            this.clearValues();
            this.portfolio = pr;
            refreshValues();

            // Position i goes to row i. Any exception, including a row index past the ten
            // collected views, ends the loop through the catch below.
            if (pr.cash_pos != null) {
                for (int i = 0; i < pr.cash_pos.size(); i++) {
                    portfolio_response_cash ppcp = pr.cash_pos.get(i);

                    if (ppcp.ccy != null && ppcp != null ) {
                        // In client account mode only HKD, CNY and USD with a non-zero amount are
                        // shown. Other positions leave their row blank, so gaps can appear. A
                        // non-numeric amt throws NumberFormatException and stops the remaining
                        // rows.
                        if (ExtendedApplication.clientAccountMode) {
                            if ((ppcp.ccy.equals("HKD") || ppcp.ccy.equals("CNY") || ppcp.ccy.equals("USD")) &&
                                    Double
                                            .parseDouble(ppcp.amt) != 0)
                            {
                                this.valueViews.get(i).setText(AmountFormatter.formatCashAmount(ppcp.amt));
                                this.ccyViews.get(i).setText(ppcp.ccy);
                            }
                        }
                        else {

                            this.valueViews.get(i).setText(AmountFormatter.formatCashAmount(ppcp.amt));
                            this.ccyViews.get(i).setText(ppcp.ccy);
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    @Override
    public PresenterBase createPresenter() {
        // Supplies the presenter the base fragment works with.
        return new PortfolioPresenter();
    }

    private portfolio_response portfolio = null;


    @Override
    public void onPageHidden() {
    }

    @Override
    public boolean onItemAction(int tag, final int section, final Object data) {
        // For this package every item action is reported as handled, and nothing happens.
        if(this.getActivity().getPackageName().equals("hk.com.lanberel.posang.trade") ){
            return true;
        }
        switch (tag) {
            // Switches to the quote page, then sends three broadcasts 150, 300 and 450 ms later:
            // select the Quote tab, open an order for the product, then reload its quote.
            case ACTION_QUOTE:
                ((BeforeLoginMainActivity) this.getActivity()).goToPage(ExtendedApplication.getInstance().quotePage);

                AppUtils.runDelayed(new Runnable(){
                    @Override
                    public void run(){
                        AppUtils.getGlobalContext().sendBroadcast(
                                AppUtils.createIntent("CenterTabAction", "TabItemKey", MarketConstants.MarketInfoTab.Quote));
                    }
                }, 150L);



                // data must be a portfolio_response_product, or this cast throws
                // ClassCastException.
                portfolio_response_product product = (portfolio_response_product) data;

                // Copied into final locals so the delayed runnables can use them after this method
                // returns.
                final String productCode = product.product_code;
                final String exchangeCode = product.exchange_code;
                final String productName = product.getProductNameInCurrentLanguage();
                final String qty = product.qty;

                AppUtils.runDelayed(new Runnable(){
                    @Override
                    public void run(){


                        // Carries the product code, exchange, name and held quantity, along with a
                        // fixed action-enabled value.
                        AppUtils.getGlobalContext().sendBroadcast(AppUtils.createIntent(
                                "AYQuoteOrderAction", "AYStockCode", productCode,"AYExchangeCode", exchangeCode
                                ,"AYProductName", productName ,"AYQty", qty
                                ,"AYOrderActionEnabled", "12"
                        ));

                    }
                }, 300L);
                AppUtils.runDelayed(new Runnable(){
                    @Override
                    public void run(){
                        AppUtils.getGlobalContext().sendBroadcast( AppUtils.createIntent(
                                "AYQuoteReload", "AYStockCode", productCode,"AYExchangeCode", exchangeCode
                                ,"AYProductName", productName
                        ));
                    }
                }, 450L);
                return true;

        }





        // Unmatched tags also return true, so every action is reported as handled.
        return true;
    }

}
