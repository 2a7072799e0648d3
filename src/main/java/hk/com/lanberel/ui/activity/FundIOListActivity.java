/*
 * Hosts a FundIOListFragment over the whole screen and passes the activity's intent extras on as
 * the fragment's arguments.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.FundIOListFragment;

/**
 * The cash in/out history; its extras say which records FundIOListFragment lists.
 */
public final class FundIOListActivity extends ExtendedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When re-created, the fragment manager restores the fragment itself; adding another would
        // stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new FundIOListFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
