/*
 * Holds only the key names that screens and their callers share as extras; the private constructor
 * keeps the class from being instantiated. The INCLUDE_ keys are read as booleans, so a key that
 * is not present means false.
 */
package hk.com.lanberel.ui.fragment;

/**
 * The names of the extras that a screen is opened with.
 */
public final class ActionBarFragment {
    public static final String FRAGMENT_ACTIONBAR_SHOW_BACK_BUTTON = "actionbar_show_back_button";
    public static final String FRAGMENT_ACTIONBAR_SHOW_MENU_BUTTON = "actionbar_show_menu_button";
    public static final String FRAGMENT_ACTIONBAR_SHOW_REFRESH_BUTTON = "actionbar_show_refresh_button";
    public static final String INCLUDE_WITHDRAWAL = "include_withdrawal";
    public static final String INCLUDE_OTHER_PENDING_IO = "include_other_pending_io";
    public static final String INCLUDE_DEPOSIT = "include_deposit";

    private ActionBarFragment() {
    }
}
