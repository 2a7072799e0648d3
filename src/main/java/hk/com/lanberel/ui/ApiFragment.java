package hk.com.lanberel.ui;

import android.app.Fragment;

/**
 * A page that talks to the trading API. registerCallback runs when the fragment resumes or is
 * shown again, unregisterCallback when it pauses. With setFragmentLiveCycle(true), resuming and
 * pausing also display and hide the page.
 */
public class ApiFragment extends Fragment {
    private boolean fragmentLiveCycle;

    public void setFragmentLiveCycle(boolean enabled) {
        this.fragmentLiveCycle = enabled;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCallback();
        if (fragmentLiveCycle) {
            onDisplay();
        }
    }

    @Override
    public void onPause() {
        unregisterCallback();
        if (fragmentLiveCycle) {
            onHide();
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerCallback();
        }
    }

    public void registerCallback() {
    }

    public void unregisterCallback() {
    }

    public void clearCallbacks() {
    }

    public void onRefresh() {
    }

    /** The page has come into view. */
    public void onDisplay() {
    }

    /** The page has left the view. */
    public void onHide() {
    }

    public void onCleanup() {
    }

    public boolean onMessage(int type, int what, Object obj) {
        return false;
    }

    public boolean onResult(int result, int apiID, Object object) {
        return onMessage(result, apiID, object);
    }
}
