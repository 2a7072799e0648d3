/*
 * Reads the theme's primary text colour from the global context once, when getInstance is first
 * called, and then keeps it; a later change of theme is not seen.
 */
package hk.lanberel.ketradepro.marketinfo;

import android.content.res.TypedArray;
import android.graphics.Color;

import hk.lanberel.ketradepro.marketinfo.utils.AppUtils;

/**
 * The colours of the app's theme that the market pages use.
 */
public final class ThemeManager {
    private static ThemeManager instance;

    public final int textColor;

    private ThemeManager() {
        TypedArray values = AppUtils.getGlobalContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        // Black is used when the theme gives no colour. The TypedArray is recycled right after
        // this single read.
        textColor = values.getColor(0, Color.BLACK);
        values.recycle();
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }
}
