package hk.com.lanberel.ui.fragment;

import android.app.Fragment;

/**
 * A tab of FundTabFragment that shows an empty page.
 */
public final class SecondTabFragment extends Fragment {
}
