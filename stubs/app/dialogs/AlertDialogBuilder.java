package app.dialogs;

import android.content.DialogInterface;
import android.view.View;

/** Stand-in for AppCompat's AlertDialog parameters (AlertController.AlertParams): what the builder puts in the dialog. */
public final class AlertDialogBuilder {
    public View view;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public CharSequence neutralText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener neutralListener;
}
