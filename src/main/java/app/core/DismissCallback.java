/*
 * A single notification with no arguments; DnsStatusListener implements it.
 */
package app.core;

/** Told when the status screen has to show its state again. */
public interface DismissCallback {
    void onDismiss();
}
