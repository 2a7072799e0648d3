/*
 * Builds a tabbed news screen whose tabs are NewsListFragment lists, one per
 * MarketConstants.TabType chosen from the app settings. onCreate fixes the tab order in tabItems
 * and passes the matching fragments to the base class through setTabFragments, so position i in
 * tabItems and tab i of the base class refer to the same list. While the view exists, a receiver
 * listens for the "NewsTabAction" broadcast, switches to the requested tab and can pass a stock
 * code to the selected list. getCurrentTabItem and setCurrentTabItem convert between tab types and
 * the base class's selected index, and rely on onCreate having filled tabItems.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.R;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketConstants;
import hk.lanberel.ketradepro.marketinfo.utils.AppUtils;
import hk.lanberel.ketradepro.marketinfo.utils.StringUtils;
import hk.lanberel.ketradepro.marketinfo.tabbar.BaseTabFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NewsTabsFragment extends BaseTabFragment {
    /**
     * Tab types in display order; index i matches the i-th fragment given to setTabFragments,
     * which getCurrentTabItem and setCurrentTabItem depend on.
     */
    private List<MarketConstants.TabType> tabItems;
    private String token;
    private boolean hasToken = false;
    /** Registered while the view exists: from onViewCreated to onDestroyView. */
    private final BroadcastReceiver newsTabReceiver = new NewsTabReceiver();

    /**
     * With this empty bundle, onCreate finds no "token" key and takes the default passed to
     * getString, so token is not null on that path and hasToken becomes true.
     */
    public static NewsTabsFragment newInstance() {
        NewsTabsFragment fragment = new NewsTabsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            token = getArguments().getString("token", "test");
        }
        if (token != null) {
            hasToken = true;
        }

        // Six tabs (HK, GGT, CN, HGT, Latest, Company) appear only when Chinese is supported, the
        // language is CHS or CHT and showMainlandTabs is set; every other case gets just Latest
        // and Company. For example, with English as the language there are two tabs and index 1 is
        // Company.
        if (AppSettings.getInstance().isChineseSupported() && (AppSettings.getInstance().getLanguage() == MarketConstants.Language.CHS || AppSettings.getInstance().getLanguage() == MarketConstants.Language.CHT)) {
            if (AppSettings.getInstance().showMainlandTabs) {
                MarketConstants.TabType[] tabTypes = new MarketConstants.TabType[]{MarketConstants.TabType.HK, MarketConstants.TabType.GGT, MarketConstants.TabType.CN, MarketConstants.TabType.HGT, MarketConstants.TabType.Latest, MarketConstants.TabType.Company};
                tabItems = new ArrayList<>(Arrays.asList(tabTypes));
            } else {
                MarketConstants.TabType[] tabTypes = new MarketConstants.TabType[]{MarketConstants.TabType.Latest, MarketConstants.TabType.Company};
                tabItems = new ArrayList<>(Arrays.asList(tabTypes));
            }
        } else {
            MarketConstants.TabType[] tabTypes = new MarketConstants.TabType[]{MarketConstants.TabType.Latest, MarketConstants.TabType.Company};
            tabItems = new ArrayList<>(Arrays.asList(tabTypes));
        }

        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // Each type gets its own NewsListFragment, titled from a string resource and told its list
        // type; a type with no case here leaves vc null and is skipped, so adding a type to
        // tabItems without a case would put tabItems and the tabs out of step.
        for (MarketConstants.TabType tabItem : tabItems) {
            NewsListFragment vc = null;
            switch (tabItem) {
                case HK: {
                    vc = NewsListFragment.newInstance();
                    vc.setTabBarItem(new TabBarItem(getActivity().getString(R.string.title_hk)));
                    vc.setListType(tabItem);
                    break;
                }
                case GGT: {
                    vc = NewsListFragment.newInstance();
                    vc.setTabBarItem(new TabBarItem(getActivity().getString(R.string.title_ggt)));
                    vc.setListType(tabItem);
                    break;
                }
                case CN: {
                    vc = NewsListFragment.newInstance();
                    vc.setTabBarItem(new TabBarItem(getActivity().getString(R.string.title_china)));
                    vc.setListType(tabItem);
                    break;
                }
                case HGT: {
                    vc = NewsListFragment.newInstance();
                    vc.setTabBarItem(new TabBarItem(getActivity().getString(R.string.title_hgt)));
                    vc.setListType(tabItem);
                    break;
                }
                case Latest: {
                    vc = NewsListFragment.newInstance();
                    vc.setTabBarItem(new TabBarItem(getActivity().getString(R.string.text_latest)));
                    vc.setListType(tabItem);
                    break;
                }
                case Company: {
                    vc = NewsListFragment.newInstance();
                    vc.setTabBarItem(new TabBarItem(getActivity().getString(R.string.title_company)));
                    vc.setListType(tabItem);
                    break;
                }
            }
            if (vc != null)
                fragments.add(vc);
        }
        // Passes the lists to the base class in the same order as tabItems.
        setTabFragments(fragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabbar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The overload that takes an export flag exists only from TIRAMISU on, so older versions
        // use the two-argument call; both register on the global context, not the activity.
        IntentFilter intentFilter = new IntentFilter("NewsTabAction");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppUtils.getGlobalContext().registerReceiver(newsTabReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppUtils.getGlobalContext().registerReceiver(newsTabReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroyView() {
        // Must use the same global context as the registration in onViewCreated; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        AppUtils.getGlobalContext().unregisterReceiver(newsTabReceiver);
        super.onDestroyView();
    }

    public MarketConstants.TabType getCurrentTabItem() {
        // Falls back to None when the selected index is past the end, e.g. index 2 when only
        // Latest and Company exist.
        if (getSelectedIndex() < tabItems.size()) {
            return tabItems.get(getSelectedIndex());
        }
        return MarketConstants.TabType.None;
    }

    public void setCurrentTabItem(MarketConstants.TabType item) {
        // Ignores types not shown in this layout (indexOf gives -1) and does not reselect the tab
        // already selected; e.g. asking for HK in the two-tab layout does nothing.
        int index = tabItems.indexOf(item);
        if (index != -1 && index != getSelectedIndex())
            selectTab(index);
    }

    private final class NewsTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            switch (action) {
                case "NewsTabAction": {

                    // Switches tab first so that getSelectedFragment below returns the list for
                    // the requested type; a missing or absent type leaves the current tab
                    // selected, and that tab then gets the stock code.
                    setCurrentTabItem((MarketConstants.TabType) intent.getSerializableExtra("TabItemKey"));

                    // Only a non-empty stock code is forwarded; the cast holds because onCreate
                    // builds every tab from a NewsListFragment.
                    String stockCode = intent.getStringExtra("StockCodeKey");
                    if (StringUtils.isNotEmpty(stockCode)) {
                        ((NewsListFragment) getSelectedFragment()).setQueryCompanyNews(stockCode);
                    }

                    break;
                }
            }
        }
    }
}
