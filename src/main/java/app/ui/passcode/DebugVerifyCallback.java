/*
 * Handles the server's reply to a debug key check by parsing the body as JSON and reading its
 * status. A "success" status closes the prompt and the passcode dialog, clears every "prefs"
 * entry, including the passcode that AppUtils.hasPin checks, and relaunches at the get-started
 * screen. Any other status puts an error on the key field. A body that is not JSON or has no
 * status shows a toast with the parse message instead.
 */
package app.ui.passcode;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetix.androidapp.Activities.GetStartedActivity;

import app.dialogs.PromptDialog;

import app.core.UpdateCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class DebugVerifyCallback implements UpdateCallback {
    public final PromptDialog alertDialog;
    public final Context context;
    public final PasscodeDialog dialog;
    public final EditText keyInput;

    public DebugVerifyCallback(Context context, EditText editText, PromptDialog alertDialog, PasscodeDialog passcodeDialog) {
        this.dialog = passcodeDialog;
        this.alertDialog = alertDialog;
        this.context = context;
        this.keyInput = editText;
    }

    @Override // app.core.UpdateCallback
    public final void onResponse(String body) {
        PromptDialog alertDialog = this.alertDialog;
        Context context = this.context;
        TextView textView = this.keyInput;
        this.dialog.getClass();
        try {
            // An accepted key wipes all settings and restarts at the get-started screen.
            if ("success".equals(new JSONObject(body).getString("status"))) {
                // Both dialogs close before the task is cleared, so neither window outlives the
                // activity that showed it.
                alertDialog.dismiss();
                this.dialog.dismiss();
                // apply() writes to disk in the background, but the cleared values are already in
                // memory for the screen that starts next.
                context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().clear().apply();
                Intent intent = new Intent(context, GetStartedActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else {
                // The dialogs stay open, so the user can correct the key and press Verify again.
                textView.setError("Wrong admin key");
            }
        } catch (JSONException e) {
            Toast.makeText(context, "JSONError: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
