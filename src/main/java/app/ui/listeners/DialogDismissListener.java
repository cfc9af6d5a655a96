/*
 * Click listener that closes a PromptDialog; modes 0, 1 and 2, the last set by the holder
 * constructor, all reach the same dismiss call.
 */
package app.ui.listeners;

import android.view.View;

import app.dialogs.PromptDialog;

import common.UpdateDialogHolder;

public final class DialogDismissListener implements View.OnClickListener {
    public final int mode;
    public final PromptDialog dialog;

    public DialogDismissListener(PromptDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    /**
     * The holder is not kept; only the dialog is stored, and the mode is fixed at 2.
     */
    public DialogDismissListener(UpdateDialogHolder holder, PromptDialog dialog) {
        this.mode = 2;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        PromptDialog dialog = this.dialog;
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
