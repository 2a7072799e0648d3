package hk.lanberel.ketradepro.marketinfo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import hk.com.lanberel.ExtendedApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppUtils {

    private AppUtils() {
    }

    /** The current time as "yyyy-MM-dd HH:mm". */
    public static String getDefaultYYYYMMDDHHMMTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Runs a task on the main thread after a delay. */
    public static void runDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    public static Context getGlobalContext() {
        return ExtendedApplication.getAppContext();
    }

    /**
     * A broadcast of this app with the given extras, as pairs of name and value; a value is a
     * String or a Serializable.
     */
    public static Intent createIntent(String action, Object... keysAndValues) {
        Intent intent = new Intent(action).setPackage(getGlobalContext().getPackageName());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] instanceof String) {
                intent.putExtra((String) keysAndValues[i], (String) keysAndValues[i + 1]);
            } else {
                intent.putExtra((String) keysAndValues[i], (Serializable) keysAndValues[i + 1]);
            }
        }
        return intent;
    }
}
