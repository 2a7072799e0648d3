/*
 * Hosts up to three child fragments in one shared container and switches between them with tab
 * buttons. onCreateView inflates either the phone or the tablet layout, wires the buttons and
 * creates the child fragments. The first tab's fragment is chosen by hvReceipt, which therefore
 * has to be set before the view is created. onActivityCreated adds the children, or takes back the
 * restored ones, then applies the current selection. Every button click stores its tab in
 * selectedTab and redraws. On phones, updateTabState recolours the buttons and shows the matching
 * fragment. On tablets, updatePanelVisibility also switches the matching pane on. Picking the
 * second tab, and every onDisplay, sends a "callMaximumWithdrawalAPI" broadcast.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.ApiCallback;
import hk.com.lanberel.api.ApiRequest;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.ApiFragment;
import hk.com.lanberel.util.DialogHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

public final class TabFragment extends ApiFragment implements ApiCallback {


    /**
     * Found only in the tablet layout and left null on phones, which is why updatePanelVisibility
     * is only called when isTablet is true.
     */
    private View firstPane, secondPane, thirdPane;

    private Button firstButton, secondButton, thirdButton;
    /**
     * Created in onCreateView. After the activity is recreated, onActivityCreated swaps them for
     * the instances the fragment manager restored. thirdFragment stays null unless hasThirdTab is
     * set.
     */
    private Fragment firstFragment, secondFragment, thirdFragment;
    private Drawable defaultButtonBackground;
    /**
     * Holds one of the Tab constants. Click handlers write it, and both update methods read it to
     * decide which fragment to show.
     */
    private int selectedTab = Tab.FIRST;
    /**
     * Read only in onCreateView, so a later call to sethvReceipt does not replace a first fragment
     * that has already been created.
     */
    Boolean hvReceipt=true;

    public void sethvReceipt(Boolean value) {
        this.hvReceipt = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The phone layout is inflated first. On tablets it is thrown away and the tablet layout,
        // which also has the panes, is used instead.
        View tabFragmentContainer = inflater.inflate(R.layout.fragment_tab, container, false);
        if (ExtendedApplication.isTablet) {
            tabFragmentContainer = inflater.inflate(R.layout.fragment_tab_for_tablet, container, false);
            firstPane = tabFragmentContainer.findViewById(R.id.tab_container);
            secondPane = tabFragmentContainer.findViewById(R.id.tab2_container);
            thirdPane = tabFragmentContainer.findViewById(R.id.tab3_container);
        }
        firstButton = tabFragmentContainer.findViewById(R.id.tab1_button);
        secondButton = tabFragmentContainer.findViewById(R.id.tab2_button);

        try {
            // findViewById returns null when the layout has no such view, so thirdButton can be
            // null. The null checks below, and the try blocks in updateTabState, deal with that
            // case.
            thirdButton = tabFragmentContainer.findViewById(R.id.tab3_button);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (firstButton != null) {
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab = Tab.FIRST;
                    if (ExtendedApplication.isTablet) {
                        // Tablets switch both the pane and the fragment. Phones recolour the
                        // buttons and switch the fragment.
                        updatePanelVisibility();
                    } else {
                        updateTabState();
                    }
                }
            });
        }


        if (secondButton != null) {
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab = Tab.SECOND;
                    if (ExtendedApplication.isTablet) {
                        updatePanelVisibility();
                    } else {
                        updateTabState();
                    }
                    // Sent after the view update on every tap of the second tab. A receiver
                    // registered for this action does the follow-up work.
                    Intent intent = new Intent();
                    intent.setAction("callMaximumWithdrawalAPI");
                    intent.putExtra("callMaximumWithdrawalAPI", "callMaximumWithdrawalAPI");
                    getActivity().sendBroadcast(intent);
                }
            });
        }

        if (thirdButton != null) {
            thirdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab = Tab.THIRD;
                    if (ExtendedApplication.isTablet) {
                        updatePanelVisibility();
                    } else {
                        updateTabState();
                    }
                }
            });
        }

        // true gives the receipt variant of the first tab, and false the variant without receipt.
        if (hvReceipt) {
            firstFragment = new WithReceiptFragment();
        }
        else
        {
            firstFragment = new WithoutReceiptFragment();
        }


        secondFragment = new WithdrawalFragment();
        // Without this flag, thirdFragment stays null, which is why every hide or show of it below
        // is guarded by the same flag.
        if (ExtendedApplication.hasThirdTab) {
            thirdFragment = new ThirdTabFragment();
        }

        if (secondButton != null) {
            if (ExtendedApplication.getSettings().autoClickSecondButton) {
                // Runs the whole click listener during view creation. It sets selectedTab to
                // SECOND and sends the broadcast, so the refresh in onActivityCreated then shows
                // the second tab rather than the first.
                secondButton.performClick();
            }
        }
        if (ExtendedApplication.hasThirdTab) {
            if (thirdButton != null) {
                // Made visible only when the third tab is enabled. Otherwise the button keeps the
                // visibility set in the layout.
                thirdButton.setVisibility(View.VISIBLE);
            }
        }
        return tabFragmentContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Builds a new Drawable from the first button's background state before the update methods
        // overwrite the button colours.
        defaultButtonBackground = firstButton.getBackground().getConstantState().newDrawable();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // All tab fragments go into the same container; which one is seen is decided only by the
        // hide/show that follows, so that update must come after these adds.
        // When the activity is recreated, the fragment manager has brought back the tab fragments
        // under their tags; those are kept instead of adding new ones over them.
        if (savedInstanceState != null && getFragmentManager().findFragmentByTag("first_tab") != null) {
            firstFragment = getFragmentManager().findFragmentByTag("first_tab");
            secondFragment = getFragmentManager().findFragmentByTag("second_tab");
            thirdFragment = getFragmentManager().findFragmentByTag("third_tab");
        } else {
            // The tags must match the findFragmentByTag lookups above, or restoration would miss
            // them and add duplicates. Adding the third fragment before the second one does not
            // affect which one is shown.
            transaction.add(R.id.tab_menu_container, firstFragment, "first_tab");
            if (ExtendedApplication.hasThirdTab) {
                transaction.add(R.id.tab_menu_container, thirdFragment, "third_tab");
            }
            transaction.add(R.id.tab_menu_container, secondFragment, "second_tab");
        }
        // The update below begins and commits its own transaction. Transactions run in commit
        // order, so its hide/show steps apply after these adds.
        transaction.commit();

        if (ExtendedApplication.isTablet) {
            updatePanelVisibility();
        } else {
            updateTabState();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResponse(ApiRequest request, XMLApiResponseMessage responses, int errorCode) {
    }

    @Override
    public void onDisplay() {
        // Sent every time the page is displayed, not only when the second tab is tapped, so the
        // receiver also acts when the user returns to this page.
        Intent intent = new Intent();
        intent.setAction("callMaximumWithdrawalAPI");
        intent.putExtra("callMaximumWithdrawalAPI", "callMaximumWithdrawalAPI");
        getActivity().sendBroadcast(intent);
        if (ExtendedApplication.isTablet) {
            // On tablets the marquee shows a fixed text. Tapping its image opens a dialog with the
            // application's current alert message.
            TextView tv_alertmessage = getView().findViewById(R.id.marqueeLayout).findViewById(R.id.marquee_text);
            tv_alertmessage.setText(R.string.no_alert_message_for_tablet);
            getView().findViewById(R.id.marqueeLayout).findViewById(R.id.marquee_imgaeview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showAlertDialog(getActivity(), ExtendedApplication.getAlertMessage());
                }
            });
        }
    }

    @Override
    public void onHide() {
        // Relax, no op.
    }

    @Override
    public boolean onMessage(int type, int what, Object obj) {

        return true;
    }

    @Override
    public void onCleanup() {
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Phone redraw in three steps: reset all buttons to the default tab colours, override with
     * theme colours if enabled, then style the selected button and show its fragment. For example,
     * with selectedTab SECOND, useAltTabColors false and useThemeColors true, all buttons first
     * get topTabSelectedBackground. The second button then gets tab_selected_background, and that
     * is finally overwritten by topTabBackground.
     */
    private void updateTabState() {

        firstButton.setBackgroundColor(getResources().getColor(R.color.tab_background));
        secondButton.setBackgroundColor(getResources().getColor(R.color.tab_background));

        firstButton.setTextColor(getResources().getColor(R.color.tab_text));
        secondButton.setTextColor(getResources().getColor(R.color.tab_text));

        // Wrapped so that a null thirdButton only prints a stack trace instead of stopping the
        // redraw.
        try {
            thirdButton.setBackgroundColor(getResources().getColor(R.color.tab_background));
            thirdButton.setTextColor(getResources().getColor(R.color.tab_text));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs after the defaults, so theme colours take precedence over the plain colour
        // resources.
        if (ExtendedApplication.useThemeColors) {
            firstButton.setBackgroundColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabSelectedBackground));
            secondButton.setBackgroundColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabSelectedBackground));

            firstButton.setTextColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabSelectedText));
            secondButton.setTextColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabSelectedText));

            try {
                thirdButton.setBackgroundColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabSelectedBackground));
                thirdButton.setTextColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabSelectedText));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Every fragment is hidden and then only the selected one is shown, so after commit no
        // more than one tab's content is visible.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(firstFragment);

        transaction.hide(secondFragment);

        if (ExtendedApplication.hasThirdTab) {
            transaction.hide(thirdFragment);
        }

        switch (selectedTab) {
            case Tab.FIRST: {
                transaction.show(firstFragment);
                // The alt palette sets all three buttons, including the unselected ones, because
                // the reset above used the non-alt colours.
                if (ExtendedApplication.useAltTabColors) {
                    firstButton.setBackgroundColor(getResources().getColor(R.color.alt_first_tab_selected_background));
                    firstButton.setTextColor(getResources().getColor(R.color.alt_first_tab_selected_text));
                    secondButton.setBackgroundColor(getResources().getColor(R.color.alt_tab_background));
                    secondButton.setTextColor(getResources().getColor(R.color.alt_tab_text));

                    try {
                        thirdButton.setBackgroundColor(getResources().getColor(R.color.alt_tab_secondary_background));
                        thirdButton.setTextColor(getResources().getColor(R.color.alt_tab_secondary_text));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    firstButton.setBackgroundColor(getResources().getColor(R.color.tab_selected_background));
                    firstButton.setTextColor(getResources().getColor(R.color.tab_selected_text));
                    // Inside the non-alt branch, a theme colour overrides the selected-state
                    // colour resource that was set just before.
                    if (ExtendedApplication.useThemeColors) {
                        firstButton.setBackgroundColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabBackground));
                        firstButton.setTextColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabText));
                    }
                }
                break;
            }

            case Tab.SECOND: {
                transaction.show(secondFragment);
                if (ExtendedApplication.useAltTabColors) {
                    firstButton.setBackgroundColor(getResources().getColor(R.color.alt_tab_secondary_background));
                    firstButton.setTextColor(getResources().getColor(R.color.alt_tab_secondary_text));

                    secondButton.setBackgroundColor(getResources().getColor(R.color.alt_tab_selected_background));
                    secondButton.setTextColor(getResources().getColor(R.color.alt_tab_selected_text));

                    try {
                        thirdButton.setBackgroundColor(getResources().getColor(R.color.alt_tab_secondary_background));
                        thirdButton.setTextColor(getResources().getColor(R.color.alt_tab_secondary_text));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    secondButton.setBackgroundColor(getResources().getColor(R.color.tab_selected_background));
                    secondButton.setTextColor(getResources().getColor(R.color.tab_selected_text));
                    if (ExtendedApplication.useThemeColors) {
                        secondButton.setBackgroundColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabBackground));
                        secondButton.setTextColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabText));
                    }
                }
                break;
            }
            // If the third tab is disabled, every fragment stays hidden and the buttons keep their
            // reset colours.
            case Tab.THIRD: {
                if (ExtendedApplication.hasThirdTab) {
                    transaction.show(thirdFragment);
                    if (ExtendedApplication.useAltTabColors) {
                        firstButton.setBackgroundColor(getResources().getColor(R.color.alt_tab_background));
                        firstButton.setTextColor(getResources().getColor(R.color.alt_tab_text));

                        secondButton.setBackgroundColor(getResources().getColor(R.color.alt_tab_background));
                        secondButton.setTextColor(getResources().getColor(R.color.alt_tab_text));


                        thirdButton.setBackgroundColor(getResources().getColor(R.color.alt_tab_selected_background));
                        thirdButton.setTextColor(getResources().getColor(R.color.alt_tab_selected_text));
                    } else {

                        thirdButton.setBackgroundColor(getResources().getColor(R.color.tab_selected_background));
                        thirdButton.setTextColor(getResources().getColor(R.color.tab_selected_text));
                        if (ExtendedApplication.useThemeColors) {
                            thirdButton.setBackgroundColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabBackground));
                            thirdButton.setTextColor(resolveThemeColor(ExtendedApplication.getThemeContext(), R.attr.topTabText));
                        }

                    }
                }
                break;
            }
            default:
                break;


        }
        transaction.commit();
    }

    /**
     * Tablet redraw. All panes are made invisible first. Without a third tab, the third pane
     * becomes GONE so that it takes no layout space. Then the fragments are hidden and only the
     * selected one is shown, together with its pane.
     */
    private void updatePanelVisibility() {
        firstPane.setVisibility(View.INVISIBLE);
        secondPane.setVisibility(View.INVISIBLE);
        if (ExtendedApplication.hasThirdTab) {
            thirdPane.setVisibility(View.INVISIBLE);
        } else {
            thirdPane.setVisibility(View.GONE);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(firstFragment);

        transaction.hide(secondFragment);

        if (ExtendedApplication.hasThirdTab) {
            transaction.hide(thirdFragment);
        }

        switch (selectedTab) {
            case Tab.FIRST: {
                transaction.show(firstFragment);

                // Every button gets the same grey in each case, so on tablets the selected tab
                // shows only through the visible pane and fragment.
                firstButton.setBackgroundColor(DialogHelper.resolveColor(ExtendedApplication.getThemeContext(), R.attr.greyColor));
                secondButton.setBackgroundColor(DialogHelper.resolveColor(ExtendedApplication.getThemeContext(), R.attr.greyColor));
                thirdButton.setBackgroundColor(DialogHelper.resolveColor(ExtendedApplication.getThemeContext(), R.attr.greyColor));
                firstPane.setVisibility(View.VISIBLE);
                break;
            }

            case Tab.SECOND: {
                transaction.show(secondFragment);


                firstButton.setBackgroundColor(DialogHelper.resolveColor(ExtendedApplication.getThemeContext(), R.attr.greyColor));
                secondButton.setBackgroundColor(DialogHelper.resolveColor(ExtendedApplication.getThemeContext(), R.attr.greyColor));

                thirdButton.setBackgroundColor(DialogHelper.resolveColor(ExtendedApplication.getThemeContext(), R.attr.greyColor));
                secondPane.setVisibility(View.VISIBLE);
                break;
            }


            // With no third tab, nothing is shown and every pane stays invisible or gone.
            case Tab.THIRD: {
                if (ExtendedApplication.hasThirdTab) {
                    transaction.show(thirdFragment);
                    firstButton.setBackgroundColor(DialogHelper.resolveColor(ExtendedApplication.getThemeContext(), R.attr.greyColor));
                    secondButton.setBackgroundColor(DialogHelper.resolveColor(ExtendedApplication.getThemeContext(), R.attr.greyColor));
                    thirdButton.setBackgroundColor(DialogHelper.resolveColor(ExtendedApplication.getThemeContext(), R.attr.greyColor));
                    thirdPane.setVisibility(View.VISIBLE);
                }
                break;
            }

            default:
                break;
        }
        transaction.commit();


    }

    /**
     * Looks up one attribute in the context's theme. When the attribute is not set, it returns 0,
     * which is a fully transparent colour. The TypedArray is recycled in finally, even if reading
     * it throws.
     */
    private static int resolveThemeColor(Context context, int attribute) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(null,
                new int[]{attribute});
        try {
            return styledAttributes.getColor(0, 0);
        } finally {
            styledAttributes.recycle();
        }
    }

    // Identifiers of the selectable tabs.
    public static final class Tab {
        /**
         * Plain int constants so they can be used as switch cases. selectedTab stores one of these
         * values.
         */
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        private static final int[] ALL = {FIRST, SECOND, THIRD};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return ALL.clone();
        }

        protected Tab() {
        }
    }

}
