package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Fragment;

import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;

/**
 * A market information page. loadQuotes runs each time the page shows: when it resumes unhidden,
 * and when it is shown again, as a tab or as a page.
 */
public class BaseFragment extends Fragment {
    private TabBarItem tabBarItem;

    public void setTabBarItem(TabBarItem tabBarItem) {
        this.tabBarItem = tabBarItem;
    }

    public TabBarItem getTabBarItem() {
        return tabBarItem;
    }

    /** Loads the page's data. */
    public void loadQuotes() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            loadQuotes();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadQuotes();
        }
    }
}
