/*
 * Builds a row of equally wide buttons, one per child fragment given to setTabFragments, and adds
 * every one of those fragments to one container where only the selected one shows. setTabFragments
 * has to be called before the view is created, because onViewCreated reads the list once to make
 * the buttons and add the fragments. A button click goes through selectTab, which stores
 * selectedIndex, shows that fragment, hides the rest and then recolours every button from the
 * stored index.
 */
package hk.lanberel.ketradepro.marketinfo.tabbar;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import hk.lanberel.ketradepro.R;
import hk.lanberel.ketradepro.marketinfo.fragments.BaseFragment;

import java.util.ArrayList;

/**
 * A page of tabs: one button per fragment, titled by its TabBarItem, above the fragment selected.
 * The view is fragment_tabbar.
 */
public class BaseTabFragment extends BaseFragment {
    private ArrayList<BaseFragment> tabFragments = new ArrayList<>();
    private final ArrayList<Button> tabButtons = new ArrayList<>();
    private int selectedIndex = 0;

    public void setTabFragments(ArrayList<BaseFragment> fragments) {
        this.tabFragments = fragments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout tabBar = view.findViewById(R.id.tab_bar);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.size(); i++) {
            final int index = i;
            Button button = new Button(getActivity());
            button.setText(tabFragments.get(i).getTabBarItem().getTitle());
            button.setOnClickListener(v -> selectTab(index));
            // Width 0 with weight 1 shares the bar evenly, so four tabs get a quarter each.
            tabBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabButtons.add(button);
            transaction.add(R.id.tab_bar_content, tabFragments.get(i));
            // All fragments go in one transaction, but every one except the fragment at
            // selectedIndex is hidden straight away, so only that one appears when the view opens.
            if (i != selectedIndex) {
                transaction.hide(tabFragments.get(i));
            }
        }
        transaction.commit();
        colourButtons();
    }

    /** Shows the fragment at this index and hides the others. */
    public void selectTab(int index) {
        // No bounds check is made: an index outside the list hides every fragment, and no button
        // gets the selected colours.
        selectedIndex = index;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.size(); i++) {
            if (i == index) {
                transaction.show(tabFragments.get(i));
            } else {
                transaction.hide(tabFragments.get(i));
            }
        }
        transaction.commit();
        colourButtons();
    }

    private void colourButtons() {
        for (int i = 0; i < tabButtons.size(); i++) {
            boolean selected = i == selectedIndex;
            tabButtons.get(i).setBackgroundColor(getResources().getColor(selected ? R.color.tab_selected_background : R.color.tab_background));
            tabButtons.get(i).setTextColor(getResources().getColor(selected ? R.color.tab_selected_text : R.color.tab_text));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public BaseFragment getSelectedFragment() {
        // With an empty list this throws, since selectedIndex starts at 0.
        return tabFragments.get(selectedIndex);
    }
}
