/*
 * Wraps one finished request's body in a Runnable, so the thread that fetched it can hand delivery
 * to the main thread.
 */
package androidx.emoji2.text;

import api.ApiRequest;

import okhttp3.Response;

/** Hands a finished request's body to its callback; posted to the main thread by SwitchTask kind 14. */
public final class ResponseDelivery implements Runnable {
    public final ApiRequest request;
    public final String body;
    public final Response response;
    public final int kind;

    public ResponseDelivery(ApiRequest request, String body, Response response, int kind) {
        this.request = request;
        this.body = body;
        this.response = response;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only the body reaches the callback; when responseCallback is null the body is dropped.
        if (request.responseCallback != null) request.responseCallback.onResponse(body);
    }
}
