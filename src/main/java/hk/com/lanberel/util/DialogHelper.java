package hk.com.lanberel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.View;

/**
 * The app's alert and selection dialogs, and its theme colours.
 */
public final class DialogHelper {
    private static final DialogHelper instance = new DialogHelper();

    public static DialogHelper getInstance() {
        return instance;
    }

    public static void showAlertDialog(Activity activity, int messageId) {
        showAlertDialog(activity, activity.getString(messageId));
    }

    public static void showAlertDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** A list of options; the listener gets the index of the one chosen. */
    public static void showListSelectionDialog(Activity activity, String[] options, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setItems(options, listener).show();
    }

    public static void showSelectionDialog(Activity activity, String[] options, DialogInterface.OnClickListener listener) {
        showListSelectionDialog(activity, options, listener);
    }

    /** Turns an input of the fund transfer form on or off. */
    public void firstLoadFundTransfer(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    /** The colour that the context's theme gives a colour attribute, 0 when it gives none. */
    public static int resolveColor(Context context, int attribute) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attribute});
        try {
            return values.getColor(0, 0);
        } finally {
            values.recycle();
        }
    }

    public static int getThemeColor(Context context, int attribute) {
        return resolveColor(context, attribute);
    }
}
