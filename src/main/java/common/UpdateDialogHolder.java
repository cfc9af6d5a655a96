/*
 * The three outcome hooks of an update check, implemented by the screens' callbacks.
 */
package common;

/** The screen that started an update check and shows its outcome. */
public interface UpdateDialogHolder {
    void onUpToDate();

    void onUpdateFound();

    void onUpdateCheckFailed();
}
