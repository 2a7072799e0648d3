package hk.com.lanberel.ui.fragment;

import android.app.Fragment;

/**
 * A tab of TabFragment that shows an empty page.
 */
public final class ThirdTabFragment extends Fragment {
}
