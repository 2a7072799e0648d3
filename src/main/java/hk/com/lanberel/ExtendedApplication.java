package hk.com.lanberel;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;

import hk.com.lanberel.api.ApiManager;
import hk.com.lanberel.res.R;
import hk.com.lanberel.xml.model.user_setting_enq_response;

/**
 * The application. The static flags switch the features that some brokers' builds use; all are off
 * here. The settings hold what can point the app elsewhere, such as the trading server.
 */
public class ExtendedApplication extends Application {
    public static boolean useTabIndicators;
    public static boolean Bank_For_All;
    public static boolean Detailed_Submit_Message;
    public static boolean withdrawal_nv;
    public static boolean isTablet;
    public static boolean showCreditPledgedStock;
    public static boolean clientAccountMode;
    public static boolean enableMaxWithdrawalApi;
    public static boolean hideMaxWithdrawalBalance;
    public static boolean hasThirdTab;
    public static boolean useThemeColors;
    public static boolean useAltTabColors;

    private static ExtendedApplication instance;

    public boolean multiCurrencyEnabled;
    public boolean useThreeDecimals;
    public int decimalPlaces;
    /** The index of the top-counter quote page in the start's pages. */
    public int quotePage;

    private final Settings settings = new Settings();

    public static final class Settings {
        /** Opens the tab host on its second tab. */
        public boolean autoClickSecondButton;
        /** The address that the trading API posts its requests to. */
        public String serverUrl;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        setTheme(R.style.AppTheme);
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        settings.serverUrl = getString(R.string.trading_server_url);
    }

    public static ExtendedApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /** The application, which carries the app's theme. */
    public static Context getThemeContext() {
        return instance;
    }

    public static Context getContextOf(Fragment fragment) {
        return fragment.getActivity();
    }

    public static Settings getSettings() {
        return instance.settings;
    }

    /** The alert message of the session, or a note that there is none. */
    public static String getAlertMessage() {
        user_setting_enq_response setting = ApiManager.getInstance().getUserSetting();
        if (setting == null || setting.alert_message == null || setting.alert_message.isEmpty()) {
            return instance.getString(R.string.no_alert_message_for_tablet);
        }
        return setting.alert_message;
    }

    /** Whether this is the build of one broker, whose package is hk.com.lanberel.<name>.trade. */
    public boolean isFlavor(String name) {
        return getPackageName().equalsIgnoreCase("hk.com.lanberel." + name + ".trade");
    }
}
