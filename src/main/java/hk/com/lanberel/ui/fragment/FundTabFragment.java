/*
 * Hosts two child fragments in one content area and switches between them when one of two buttons
 * is tapped. onCreateView inflates one of two layouts depending on
 * ExtendedApplication.useTabIndicators, wires the buttons and creates both child fragments.
 * onActivityCreated copies the first button's background and then draws the selected tab. Each tap
 * clears both ApiManager callbacks, stores the new selectedTab and calls the update method that
 * matches the layout. That method resets both buttons, highlights the selected one and swaps the
 * content through a child fragment transaction.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.R;
import hk.com.lanberel.util.DialogHelper;
import hk.com.lanberel.api.ApiManager;
import hk.com.lanberel.ui.ApiFragment;

public final class FundTabFragment extends ApiFragment {
	private Fragment mFirstFragment;
	private Fragment mSecondFragment;
	private Button mFirstButton, mSecondButton;
	// only present in the indicator tab layout
	private View firstIndicator, secondIndicator;

	/**
	 * Copy of the first button's starting background, taken in onActivityCreated;
	 * updateTabsWithIndicators rebuilds each button's unselected background from it.
	 */
	private Drawable mWhiteFlatGrayBorderBg;

	/**
	 * Only the two Tab constants are meaningful; any other value matches no case in either update
	 * method, so neither button is highlighted and the committed transaction is empty.
	 */
	private int selectedTab = Tab.FIRST_TAB;

	public static final class Tab {
		public static final int FIRST_TAB = 1;
		public static final int SECOND_TAB = 2;

	}

	@Override
	public void onRefresh() {
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
		View view;
		// In the indicator layout both indicator views are looked up here; in the plain layout
		// they stay null.
		if(ExtendedApplication.useTabIndicators)
		{
			view = inflater.inflate(R.layout.fragment_fund_tabs_indicator, container, false);
			firstIndicator = view.findViewById(R.id.first_tab_indicator);
			secondIndicator = view.findViewById(R.id.second_tab_indicator);
		}
		else
			view = inflater.inflate(R.layout.fragment_fund_tabs, container, false);

		mFirstButton = view.findViewById(R.id.first_tab_button);
		mSecondButton = view.findViewById(R.id.second_tab_button);

		if (mFirstButton != null) {
			mFirstButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Both callbacks held by ApiManager are set to null before the shown tab
					// changes.
					ApiManager.getInstance().setCallback(null);
					ApiManager.getInstance().setSecondCallback(null);
					selectedTab = Tab.FIRST_TAB;

					if(ExtendedApplication.useTabIndicators)
						updateTabsWithIndicators();
					else
						updateTabs();
				}
			});
		}

		if (mSecondButton != null) {
			mSecondButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ApiManager.getInstance().setCallback(null);
					ApiManager.getInstance().setSecondCallback(null);
					selectedTab = Tab.SECOND_TAB;

					if(ExtendedApplication.useTabIndicators)
						updateTabsWithIndicators();
					else
						updateTabs();
				}
			});
		}

		// Both child fragments are created once per view and reused by every replace, so switching
		// back to a tab shows the same instance again.
		mFirstFragment = new ReceiptDateListFragment();
		mSecondFragment = new SecondTabFragment();

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The copy must be taken before the first update call below, because selecting a tab
		// replaces that button's background with a flat colour.
		mWhiteFlatGrayBorderBg = mFirstButton.getBackground().getConstantState().newDrawable();

		if(ExtendedApplication.useTabIndicators)
			updateTabsWithIndicators();
		else
			updateTabs();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onHide()
	{
		
	}

	@Override
	public boolean onResult(int result, int apiID, Object object)
	{
		// Returns true for every result without looking at its arguments.
		return true;
	}

	@Override
	public void clearCallbacks()
	{
		// Unlike the tab taps, this clears the UI context rather than the second callback.
		ApiManager.getInstance().setCallback(null);
		ApiManager.getInstance().setUIContext(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
	}

	private void updateTabs() {

		// Both buttons are reset to the unselected colours first, so the previously selected one
		// loses its highlight before the new one is coloured.
		mFirstButton.setBackgroundColor(getResources().getColor(R.color.tab_background));
		mSecondButton.setBackgroundColor(getResources().getColor(R.color.tab_background));
		mFirstButton.setTextColor(getResources().getColor(R.color.tab_text));
		mSecondButton.setTextColor(getResources().getColor(R.color.tab_text));

		// replace removes whatever child fragment is in tab_content and adds the chosen one; for
		// selectedTab == SECOND_TAB, mSecondFragment goes in and mSecondButton gets the selected
		// colours.
		FragmentTransaction transc = getChildFragmentManager()
				.beginTransaction();
		switch (selectedTab) {
			case Tab.FIRST_TAB: {
				transc.replace(R.id.tab_content, mFirstFragment);
				mFirstButton.setBackgroundColor(getResources().getColor(
						R.color.tab_selected_background));
				mFirstButton.setTextColor(getResources()
						.getColor(R.color.tab_selected_text));
				break;
			}

			case Tab.SECOND_TAB: {
				transc.replace(R.id.tab_content, mSecondFragment);
				mSecondButton.setBackgroundColor(getResources().getColor(
						R.color.tab_selected_background));
				mSecondButton.setTextColor(getResources().getColor(
						R.color.tab_selected_text));
				break;
			}
		}

		transc.commit();
	}

	/**
	 * Colours come from theme attributes here. Both buttons first get back the first button's own
	 * background and the theme's text colour, so the previously selected button loses its highlight.
	 * The indicator views show which tab is active: exactly one is VISIBLE.
	 */
	private void updateTabsWithIndicators() {

		// Each button gets its own Drawable built from the saved copy.
		mFirstButton.setBackground(mWhiteFlatGrayBorderBg.getConstantState().newDrawable());
		mSecondButton.setBackground(mWhiteFlatGrayBorderBg.getConstantState().newDrawable());
		mFirstButton.setTextColor(DialogHelper.getThemeColor(ExtendedApplication.getAppContext(), R.attr.contentText));
		mSecondButton.setTextColor(DialogHelper.getThemeColor(ExtendedApplication.getAppContext(), R.attr.contentText));

		FragmentTransaction transc = getChildFragmentManager().beginTransaction();

		switch (selectedTab) {
			case Tab.FIRST_TAB: {
				transc.replace(R.id.tab_content, mFirstFragment);
				// setBackgroundColor overwrites the drawable that was just restored, so only the
				// unselected button keeps the original background.
				mFirstButton.setBackgroundColor(DialogHelper.getThemeColor(ExtendedApplication.getAppContext(), R.attr.tabSelectedBackgroundColor));
				mFirstButton.setTextColor(DialogHelper.getThemeColor(ExtendedApplication.getAppContext(), R.attr.tabSelectedTextColor));
				firstIndicator.setVisibility(View.VISIBLE);
				secondIndicator.setVisibility(View.INVISIBLE);
				break;
			}

			case Tab.SECOND_TAB: {
				transc.replace(R.id.tab_content, mSecondFragment);
				mSecondButton.setBackgroundColor(DialogHelper.getThemeColor(ExtendedApplication.getAppContext(), R.attr.tabSelectedBackgroundColor));
				mSecondButton.setTextColor(DialogHelper.getThemeColor(ExtendedApplication.getAppContext(), R.attr.tabSelectedTextColor));
				firstIndicator.setVisibility(View.INVISIBLE);
				secondIndicator.setVisibility(View.VISIBLE);
				break;
			}
		}

		transc.commit();
	}

}
