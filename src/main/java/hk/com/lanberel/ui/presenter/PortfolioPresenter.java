/*
 * Loads the portfolio for the PortfolioFragmentBase that attachView set, and hands the
 * portfolio_response reply to that page's displayPortfolio. attachView must therefore run before
 * load.
 */
package hk.com.lanberel.ui.presenter;

import hk.com.lanberel.api.ApiCallback;
import hk.com.lanberel.api.ApiManager;
import hk.com.lanberel.api.ApiRequest;
import hk.com.lanberel.api.CashTransferApi;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.PortfolioFragmentBase;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.portfolio_response;

/**
 * Asks the trading server for the portfolio and hands the reply to its page.
 */
public final class PortfolioPresenter extends PresenterBase<PortfolioFragmentBase> implements ApiCallback {

    @Override
    public void load() {
        // This routes the shared ApiManager's replies and UI context to this presenter before the
        // request is sent.
        ApiManager.getInstance().setCallback(this);
        ApiManager.getInstance().setUIContext((ExtendedActivity) view.getActivity());
        CashTransferApi.getInstance().requestPortfolio();
    }

    @Override
    public void onResponse(ApiRequest request, XMLApiResponseMessage message, int errorCode) {
        // isAdded skips pages that have left their activity, because displayPortfolio needs the
        // page's view and activity; other replies are ignored.
        if (message instanceof portfolio_response && view.isAdded()) {
            view.displayPortfolio((portfolio_response) message);
        }
    }
}
