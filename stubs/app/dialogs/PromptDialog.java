package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for AppCompat's AlertDialog, on the framework's AlertDialog. */
public class PromptDialog extends AlertDialog {
    public PromptDialog(Context context, int themeResId, AlertDialogBuilder params) {
        super(context, themeResId);
        if (params.title != null) setTitle(params.title);
        if (params.message != null) setMessage(params.message);
        if (params.view != null) setView(params.view);
        addButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        addButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
        addButton(DialogInterface.BUTTON_NEUTRAL, params.neutralText, params.neutralListener);
    }

    private void addButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) setButton(which, text, listener);
    }
}
