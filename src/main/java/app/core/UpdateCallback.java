/*
 * A one-method hook that ResponseDelivery calls with the raw body text.
 */
package app.core;

/** Receives the body of a finished request on the main thread. */
public interface UpdateCallback {
    void onResponse(String response);
}
