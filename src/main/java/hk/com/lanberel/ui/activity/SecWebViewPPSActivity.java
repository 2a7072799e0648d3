package hk.com.lanberel.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import hk.com.lanberel.ui.ExtendedActivity;

/**
 * The PPS payment page: a web view on the user setting's PPS address, sent the currency and the
 * amount in hundredths.
 */
public final class SecWebViewPPSActivity extends ExtendedActivity {
    public static final String EXTRA_APICALL_CONTENT_URI = "apicall_content_uri";
    public static final String EXTRA_APICALL_CURRENCY = "apicall_currency";
    public static final String EXTRA_APICALL_AMOUNT = "apicall_amount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Uri.parse(getIntent().getStringExtra(EXTRA_APICALL_CONTENT_URI)).buildUpon()
                .appendQueryParameter("currency", getIntent().getStringExtra(EXTRA_APICALL_CURRENCY))
                .appendQueryParameter("amount", getIntent().getStringExtra(EXTRA_APICALL_AMOUNT))
                .toString());
    }
}
