package hk.com.lanberel;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * How amounts are shown and read back, and the other helpers of the money screens.
 */
public final class AmountFormatter {

    private AmountFormatter() {
    }

    /** Cuts an amount to two decimals, never rounding up: 10.129 gives "10.12". */
    public static String formatDecimal(double amount) {
        return new BigDecimal(Double.toString(amount)).setScale(2, RoundingMode.DOWN).toPlainString();
    }

    /** An amount with thousands separators and two decimals: "1234.5" gives "1,234.50". */
    public static String formatAmount(String amount) {
        return formatDecimals(amount, 2);
    }

    public static String formatCashAmount(String amount) {
        return formatAmount(amount);
    }

    /**
     * Reads an amount as formatAmount writes it, or as typed; blank or unreadable text gives 0.
     */
    public static double parseAmount(String text) {
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Shows an amount with thousands separators and this many decimals; blank or unreadable text
     * is given back as it is.
     */
    public static String formatDecimals(String amount, int scale) {
        BigDecimal value;
        try {
            value = new BigDecimal(amount.replace(",", "").trim());
        } catch (RuntimeException e) {
            return amount;
        }
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        format.setMinimumFractionDigits(scale);
        format.setMaximumFractionDigits(scale);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * An amount times a rate, as formatAmount shows it; "" for a null or blank amount, and
     * unreadable text is given back as it is.
     */
    public static String convertAmount(String amount, double rate) {
        if (amount == null || amount.trim().isEmpty()) {
            return "";
        }
        try {
            return formatAmount(formatNumber(Double.parseDouble(amount.replace(",", "")) * rate));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /** Plain digits, such as "1250.5", that convertAmount reads. */
    public static String formatNumber(double number) {
        return BigDecimal.valueOf(number).toPlainString();
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Saves a daily statement, sent as hexadecimal text, in a PDF file named by its date, and opens
     * it in the device's PDF viewer.
     */
    public static void openDailyStatement(Context context, String date, String hexStr) {
        byte[] pdf = new byte[hexStr.length() / 2];
        for (int i = 0; i < pdf.length; i++) {
            pdf[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
        }
        File file = StatementProvider.fileOf(context, date + ".pdf");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(StatementProvider.uriOf(context, file.getName()), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
