package hk.lanberel.ketradepro.marketinfo;

/**
 * The kinds of the market information pages.
 */
public final class MarketConstants {

    /** The news lists. */
    public enum TabType {
        HK, GGT, CN, HGT, Latest, Company, None
    }

    public enum Language {
        CHS, CHT, ENG
    }

    /** The tabs of the market information centre. */
    public enum MarketInfoTab {
        Quote
    }

    private MarketConstants() {
    }
}
