package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ApiCallback;
import hk.com.lanberel.api.ApiManager;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.ApiFragment;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.FundTabFragment;
import hk.com.lanberel.ui.fragment.PortfolioFragment;
import hk.com.lanberel.ui.fragment.TabFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.NewsTabsFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.TopCounterFragment;

/**
 * The start. It opens the trading session, then shows one page at a time, chosen by the row of
 * page buttons. A page is added the first time it is shown and only hidden afterwards.
 */
public final class BeforeLoginMainActivity extends ExtendedActivity implements ApiCallback {
    private Fragment[] pages;
    private int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showProgressDialog();
        ApiManager.getInstance().setUIContext(this);
        ApiManager.getInstance().setCallback(this);
        ApiManager.getInstance().openSession();
    }

    @Override
    public void onSessionStart() {
        dismissProgressDialog();
        if (pages != null) {
            return;
        }
        pages = new Fragment[]{new PortfolioFragment(), TopCounterFragment.newInstance(),
                NewsTabsFragment.newInstance(), new TabFragment(), new FundTabFragment()};
        ExtendedApplication.getInstance().quotePage = 1;
        String[] titles = getResources().getStringArray(R.array.page_titles);
        LinearLayout buttons = findViewById(R.id.page_buttons);
        for (int i = 0; i < pages.length; i++) {
            final int page = i;
            Button button = new Button(this);
            button.setText(titles[i]);
            button.setOnClickListener(v -> goToPage(page));
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        goToPage(0);
    }

    /**
     * Shows one page and hides the others; the page left is told it is hidden, the page shown that
     * it is displayed.
     */
    public void goToPage(int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i == index) {
                if (pages[i].isAdded()) {
                    transaction.show(pages[i]);
                } else {
                    transaction.add(R.id.page_container, pages[i]);
                }
            } else if (pages[i].isAdded()) {
                transaction.hide(pages[i]);
            }
        }
        transaction.commitNow();
        // A page such as TabFragment adds its own fragments when created; they hear onDisplay too.
        getFragmentManager().executePendingTransactions();
        if (currentPage != index && currentPage >= 0 && pages[currentPage] instanceof ApiFragment) {
            ((ApiFragment) pages[currentPage]).onHide();
        }
        currentPage = index;
        if (pages[index] instanceof ApiFragment) {
            ((ApiFragment) pages[index]).onDisplay();
        }
    }
}
