/*
 * Checks the amount formatter on plain values. Decimals are cut, not rounded, to two places, and
 * amounts gain thousands separators and parse back to the same number. Blank or non-numeric text
 * parses as zero.
 */
package hk.com.lanberel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AmountFormatterTest {

    @Test
    public void typedAmountsAreCutAndReadBack() {
        assertEquals("10.12", AmountFormatter.formatDecimal(10.129));
        assertEquals("0.99", AmountFormatter.formatDecimal(0.999));
        assertEquals("1,234,567.89", AmountFormatter.formatAmount("1234567.89"));
        assertEquals(1234567.89, AmountFormatter.parseAmount(AmountFormatter.formatAmount("1234567.89")), 0);
        assertEquals(0, AmountFormatter.parseAmount("  "), 0);
        assertEquals(0, AmountFormatter.parseAmount("12a"), 0);
    }

    @Test
    public void portfolioAmountsConvertAndReformat() {
        // 1,000 times 0.128 gives 128.00, blank input converts to an empty string, and text that
        // is not a number comes back unchanged.
        assertEquals("128.00", AmountFormatter.convertAmount("1,000", 0.128));
        assertEquals("", AmountFormatter.convertAmount(" ", 0.128));
        assertEquals("n/a", AmountFormatter.convertAmount("n/a", 0.128));
        assertEquals("1,250.50", AmountFormatter.convertAmount(AmountFormatter.formatNumber(1000.25 + 250.25), 1));
        assertEquals("1,234.500", AmountFormatter.formatDecimals("1,234.5", 3));
        assertEquals("", AmountFormatter.formatDecimals("", 3));
    }
}
