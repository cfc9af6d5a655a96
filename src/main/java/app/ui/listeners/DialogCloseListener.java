/*
 * Closes the dialog a button belongs to, choosing between cancel and dismiss from the mode fixed
 * at construction.
 */
package app.ui.listeners;

import android.content.DialogInterface;

// Mode 0 cancels the dialog, any other mode dismisses it.
public final class DialogCloseListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogCloseListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // cancel() also runs any cancel listener set on the dialog before dismissing it,
                // which dismiss() alone skips.
                dialog.cancel();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
