/*
 * Holds one quote built from a JSON object. Each field is read with optString, so a missing key
 * gives an empty string rather than null or an exception, and every value, prices included, stays
 * text.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import org.json.JSONObject;

/**
 * One quote of the market server.
 */
public final class MarketPhillip {
    public final String ticker;
    public final String bid;
    public final String ask;
    public final String last;
    public final String change;
    public final String changePercent;
    public final String market;

    public MarketPhillip(JSONObject quote) {
        ticker = quote.optString("ticker");
        bid = quote.optString("bid");
        ask = quote.optString("ask");
        last = quote.optString("last");
        change = quote.optString("change");
        changePercent = quote.optString("change_percent");
        market = quote.optString("market");
    }
}
