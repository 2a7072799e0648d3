package hk.com.lanberel.api;

import android.os.Handler;
import android.os.Looper;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.DialogHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.bank_master_enq_response;
import hk.com.lanberel.xml.model.client_bank_acc_enq_response;
import hk.com.lanberel.xml.model.client_ccy_enq_response;
import hk.com.lanberel.xml.model.client_ccy_enq_response_ccy;
import hk.com.lanberel.xml.model.user_setting_enq_response;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client of the trading server. Each request is posted as XML to the address in the settings,
 * one at a time on a worker thread, and its reply reaches the two callbacks on the main thread. The
 * session data, read once by openSession, is kept here for the screens.
 */
public final class ApiManager {
    /** The error code of a request that got no readable reply. */
    public static final int ERROR_UNREACHABLE = -1;

    private static final ApiManager instance = new ApiManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicInteger msgnumCounter = new AtomicInteger();
    private ApiCallback callback;
    private ApiCallback secondCallback;
    private ExtendedActivity uiContext;

    private volatile user_setting_enq_response userSetting;
    private volatile bank_master_enq_response bankMaster;
    private volatile client_bank_acc_enq_response clientBankAccount;
    private volatile client_ccy_enq_response clientCcy;

    public static ApiManager getInstance() {
        return instance;
    }

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    public void setSecondCallback(ApiCallback callback) {
        this.secondCallback = callback;
    }

    public void setUIContext(ExtendedActivity activity) {
        this.uiContext = activity;
    }

    /**
     * Reads the session data, then calls onSessionStart on the callbacks; a failure takes the error
     * path of its request.
     */
    public void openSession() {
        worker.execute(() -> {
            ApiRequest request = null;
            try {
                userSetting = (user_setting_enq_response) exchange(request = newRequest("user_setting_enq"));
                bankMaster = (bank_master_enq_response) exchange(request = newRequest("bank_master_enq"));
                clientBankAccount = (client_bank_acc_enq_response) exchange(request = newRequest("client_bank_acc_enq"));
                clientCcy = (client_ccy_enq_response) exchange(request = newRequest("client_ccy_enq"));
                onMainThread(() -> {
                    for (ApiCallback each : new ApiCallback[]{callback, secondCallback}) {
                        if (each != null) {
                            each.onSessionStart();
                        }
                    }
                });
            } catch (Exception e) {
                failed(request, e);
            }
        });
    }

    /**
     * Sends one request; the parameters are pairs of name and value.
     *
     * @return the msgnum of the request, which its reply echoes.
     */
    String send(String type, String... keysAndValues) {
        ApiRequest request = newRequest(type, keysAndValues);
        worker.execute(() -> {
            try {
                XMLApiResponseMessage message = exchange(request);
                onMainThread(() -> {
                    if (uiContext != null) {
                        uiContext.dismissProgressDialog();
                    }
                    deliver(request, message, 0);
                });
            } catch (Exception e) {
                failed(request, e);
            }
        });
        return request.msgnum;
    }

    private ApiRequest newRequest(String type, String... keysAndValues) {
        return new ApiRequest(type, msgnumCounter.incrementAndGet(), keysAndValues);
    }

    private static XMLApiResponseMessage exchange(ApiRequest request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ExtendedApplication.getSettings().serverUrl).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toXml().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ServerError(connection.getResponseCode());
            }
            return XMLApiResponseMessage.parse(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The callbacks get a null message with the error code, and the screen that sent the request
     * drops its progress dialog and says that the server could not answer.
     */
    private void failed(ApiRequest request, Exception e) {
        e.printStackTrace();
        int errorCode = e instanceof ServerError ? ((ServerError) e).code : ERROR_UNREACHABLE;
        onMainThread(() -> {
            deliver(request, null, errorCode);
            if (uiContext != null) {
                uiContext.dismissProgressDialog();
                DialogHelper.showAlertDialog(uiContext, R.string.server_error_message);
            }
        });
    }

    private void deliver(ApiRequest request, XMLApiResponseMessage message, int errorCode) {
        for (ApiCallback each : new ApiCallback[]{callback, secondCallback}) {
            if (each != null && each.shouldHandle(Integer.parseInt(request.msgnum), errorCode, message)) {
                each.onApiResponse(request, message, errorCode);
            }
        }
    }

    private static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public bank_master_enq_response getBankMaster() {
        return bankMaster;
    }

    public client_bank_acc_enq_response getClientBankAccount() {
        return clientBankAccount;
    }

    public client_ccy_enq_response getClientCCY() {
        return clientCcy;
    }

    public user_setting_enq_response getUserSetting() {
        return userSetting;
    }

    public boolean hasExchange(String exchange) {
        return userSetting != null && userSetting.hasExchange(exchange);
    }

    public String[] getCurrencyTitleArray() {
        return clientCcy.getCCYForDisplay();
    }

    /**
     * The rate from the base currency to the currency of this title, 1 for an unknown title.
     */
    public double getExchangeRate(String title) {
        for (client_ccy_enq_response_ccy each : clientCcy.ccys) {
            if (each.ccy.equals(title)) {
                return Double.parseDouble(each.rate);
            }
        }
        return 1.0;
    }

    private static final class ServerError extends IOException {
        final int code;

        ServerError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
