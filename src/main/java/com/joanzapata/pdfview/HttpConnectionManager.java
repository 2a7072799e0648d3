package com.joanzapata.pdfview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import hk.lanberel.ketradepro.marketinfo.models.MarketPhillip;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Fetches from the market server, one request at a time on a worker thread.
 */
public final class HttpConnectionManager {
    /** The top-counter quote list; its result is broadcast as "QUOTE_ENQ_TOP_COUNTER". */
    public static final int QUOTE_ENQ_TOP_COUNTER = 1;

    private static final HttpConnectionManager instance = new HttpConnectionManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** The result of the last top-counter request: an ArrayList of MarketPhillip. */
    public volatile Object resultObj;

    public static HttpConnectionManager getInstance() {
        return instance;
    }

    /**
     * Fetches the quote list at this address into resultObj, then tells the app by broadcast.
     */
    public void sendHttpRequest(Context context, String url, int type) {
        final Context app = context.getApplicationContext();
        sendHttpRequest(url, reply -> {
            if (reply == null) {
                return;
            }
            try {
                JSONArray quotes = new JSONArray(reply);
                ArrayList<MarketPhillip> list = new ArrayList<>();
                for (int i = 0; i < quotes.length(); i++) {
                    list.add(new MarketPhillip(quotes.getJSONObject(i)));
                }
                resultObj = list;
                app.sendBroadcast(new Intent("QUOTE_ENQ_TOP_COUNTER").setPackage(app.getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches an address and hands its text to the listener on the main thread; null when it
     * could not be read.
     */
    public void sendHttpRequest(String url, Consumer<String> listener) {
        worker.execute(() -> {
            String reply = null;
            try {
                reply = get(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final String result = reply;
            new Handler(Looper.getMainLooper()).post(() -> listener.accept(result));
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
