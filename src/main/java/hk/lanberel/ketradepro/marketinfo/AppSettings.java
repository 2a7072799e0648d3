package hk.lanberel.ketradepro.marketinfo;

import android.content.Context;
import android.content.SharedPreferences;

import hk.lanberel.ketradepro.R;
import hk.lanberel.ketradepro.marketinfo.utils.AppUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * The market information settings.
 */
public final class AppSettings {
    /** The argument that names a page's market type. */
    public static final String MARKET_TYPE_KEY = "market_type";

    private static AppSettings instance;

    /** Whether the Chinese news tabs may be offered. */
    public boolean chineseSupported = true;
    public boolean showMainlandTabs = false;
    /** The market server's address; its top-counter and news addresses lie below it. */
    public String marketServerUrl;

    private AppSettings(Context context) {
        marketServerUrl = context.getString(R.string.market_server_url);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(AppUtils.getGlobalContext());
        }
        return instance;
    }

    public boolean isChineseSupported() {
        return chineseSupported;
    }

    /** The device's language: Simplified or Traditional Chinese, else English. */
    public MarketConstants.Language getLanguage() {
        Locale locale = Locale.getDefault();
        if (!locale.getLanguage().equals("zh")) {
            return MarketConstants.Language.ENG;
        }
        if (locale.getScript().equals("Hans") || locale.getCountry().equals("CN") || locale.getCountry().equals("SG")) {
            return MarketConstants.Language.CHS;
        }
        return MarketConstants.Language.CHT;
    }

    /** The top-counter address, with its query part begun. */
    public static String getBaseUrl() {
        return getInstance().marketServerUrl + "/top_counter?lang=" + getInstance().getLanguage();
    }

    /** An id made once for this install. */
    public String getDevice_id() {
        SharedPreferences preferences = AppUtils.getGlobalContext().getSharedPreferences("market_info", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
