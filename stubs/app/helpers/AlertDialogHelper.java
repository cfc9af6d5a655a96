package app.helpers;

import android.content.Context;

import app.dialogs.AlertDialogBuilder;
import app.dialogs.PromptDialog;

/** Stand-in for AppCompat's AlertDialog.Builder: collects the parameters, then creates the dialog. */
public final class AlertDialogHelper {
    public final AlertDialogBuilder params = new AlertDialogBuilder();
    public final Context context;
    public final int theme;

    public AlertDialogHelper(Context context) {
        this(context, 0);
    }

    public AlertDialogHelper(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public PromptDialog create() {
        // Unlike AppCompat's create, applies no cancelable flag and no cancel or dismiss
        // listeners.
        return new PromptDialog(context, theme, params);
    }
}
