/*
 * Handles the Verify button of the debug key prompt that the passcode keypad opens. It reads the
 * typed key, flags an empty one on the field, and otherwise posts it to the debug-verify endpoint.
 * The reply goes to DebugVerifyCallback, which gets the same field, prompt and passcode dialog so
 * it can show an error or close both dialogs.
 */
package app.ui.passcode;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.dialogs.PromptDialog;

import api.ApiRequest;
import core.AppLog;

import refs.ContextRef;

import org.json.JSONException;

public final class DebugKeyVerifyListener implements View.OnClickListener {
    public final PromptDialog alertDialog;
    public final Context context;
    public final PasscodeDialog dialog;
    public final EditText keyInput;

    public DebugKeyVerifyListener(Context context, EditText editText, PromptDialog alertDialog, PasscodeDialog passcodeDialog) {
        this.dialog = passcodeDialog;
        this.keyInput = editText;
        this.alertDialog = alertDialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.getClass();
        EditText editText = this.keyInput;
        String debugKey = editText.getText().toString();
        if (debugKey.isEmpty()) {
            // Returning here sends no request for an empty key.
            editText.setError("Please enter passcode");
            return;
        }
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.baseUrl = "https://my.filterly.example/apis/devices/debug-verify";
        // The key is put both into the JSON body and into the form builder, and ApiRequest decides
        // which one it sends.
        apiRequest.method = 2;
        apiRequest.useForm = true;
        try {
            apiRequest.json.put("debug_key", debugKey);
        } catch (JSONException e) {
            // A failed JSON put is only logged, and the request still goes out with the form
            // field.
            AppLog.log("APIUtils", "Failed to add body param: " + e.getMessage());
        }
        // Always true here, since useForm is set just above.
        if (apiRequest.useForm) {
            apiRequest.formBuilder.add("debug_key", debugKey);
        }
        apiRequest.responseCallback = new DebugVerifyCallback(this.context, editText, this.alertDialog, this.dialog);
        apiRequest.contextRef = new ContextRef(this.context);
        apiRequest.send();
    }
}
