package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.widget.ListView;

import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.ApiFragment;
import hk.com.lanberel.ui.adapter.TextListAdapter;
import hk.com.lanberel.ui.presenter.PresenterBase;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.util.ArrayList;
import java.util.List;

/**
 * A portfolio page. Its presenter loads the portfolio each time the page is displayed; the
 * holdings show in the holdings list, and a tap on one is the quote action on it.
 */
public abstract class PortfolioFragmentBase extends ApiFragment {
    /** The item action that opens the quote page of a holding. */
    public static final int ACTION_QUOTE = 3;

    private PresenterBase presenter;
    private List<portfolio_response_product> products = new ArrayList<>();

    public abstract PresenterBase createPresenter();

    protected abstract void showPortfolio(portfolio_response pr);

    /** Called with the page's onHide. */
    public void onPageHidden() {
    }

    public boolean onItemAction(int tag, int section, Object data) {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(this);
        ((ListView) getView().findViewById(R.id.holdings_list)).setOnItemClickListener(
                (parent, view, position, id) -> onItemAction(ACTION_QUOTE, 0, products.get(position)));
    }

    @Override
    public void onDisplay() {
        presenter.load();
    }

    @Override
    public void onHide() {
        onPageHidden();
    }

    /** Shows a portfolio that the presenter brought. */
    public final void displayPortfolio(portfolio_response pr) {
        products = pr.products == null ? new ArrayList<>() : pr.products;
        ArrayList<String> lines = new ArrayList<>();
        for (portfolio_response_product product : products) {
            lines.add(product.getProductNameInCurrentLanguage() + " (" + product.product_code + ")  " + product.qty);
        }
        ((ListView) getView().findViewById(R.id.holdings_list)).setAdapter(new TextListAdapter(getActivity(), lines));
        showPortfolio(pr);
    }
}
