package hk.com.lanberel.api;

import hk.com.lanberel.xml.model.XMLApiResponseMessage;

/**
 * Receives the trading server's replies from ApiManager, on the main thread. A failed request
 * arrives with a null message and its error code.
 */
public interface ApiCallback {

    default void onResponse(ApiRequest request, XMLApiResponseMessage message, int errorCode) {
    }

    default void onApiResponse(ApiRequest request, XMLApiResponseMessage message, int errorCode) {
        onResponse(request, message, errorCode);
    }

    /**
     * Whether this callback takes the reply to the request with this msgnum.
     */
    default boolean shouldHandle(int msgnum, int errorCode, Object message) {
        return true;
    }

    default void onSessionStart() {
    }

    default void onSessionEnd() {
    }
}
