/*
 * Shows nothing: the tab's view is a new, empty FrameLayout.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tab of TabFragment that shows an empty page.
 */
public final class ThirdTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh FrameLayout is built on each call, so the page has no layout resource and no
        // state.
        return new FrameLayout(getActivity());
    }
}
