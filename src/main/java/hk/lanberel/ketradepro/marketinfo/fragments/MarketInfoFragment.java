package hk.lanberel.ketradepro.marketinfo.fragments;

/**
 * A page of the market information centre.
 */
public abstract class MarketInfoFragment extends BaseFragment {

    /** The hooks through which a page hears that it is displayed, hidden, refreshed or dropped. */
    public interface PageListener {
        void onDisplay();

        void onHide();

        void onRefresh();

        void onCleanup();
    }
}
