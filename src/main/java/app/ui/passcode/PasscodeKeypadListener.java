/*
 * Drives every button of the passcode dialog, with the mode fixed at construction picking the
 * button. Digit modes append to the dialog's enteredPin, mode 8 deletes the last digit, mode 9
 * cancels, and mode 4 opens the debug key prompt. Mode 0 is the confirm button, and what it does
 * depends on the dialog's own mode. All state lives on the dialog and is shared with it:
 * enteredPin, firstPin, mode, attempts, prefs and callback. After a success, or after too many
 * failures, the dialog closes through SwitchTask 13, posted 250 ms later on the dialog's handler.
 */
package app.ui.passcode;

import app.helpers.AlertDialogHelper;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.tasks.SwitchTask;
import app.util.AppUtils;

import app.dialogs.PromptDialog;

import app.ui.listeners.DialogDismissListener;
import app.ui.listeners.StatusPasscodeCallback;

import com.fennetix.androidapp.R;

public final class PasscodeKeypadListener implements View.OnClickListener {
    public final PasscodeDialog dialog;
    public final int mode;

    public PasscodeKeypadListener(PasscodeDialog passcodeDialog, int mode) {
        this.mode = mode;
        this.dialog = passcodeDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Dialog mode: 0 = first entry of a new passcode, 1 = confirm it, 3 = remove it, otherwise verify.
                int i = this.dialog.mode;
                Handler handler = this.dialog.handler;
                Context context = this.dialog.context;
                if (i != 0) {
                    if (i != 1) {
                        if (i != 3) {
                            // On a match the callback hears true and the dialog closes after the
                            // delay. The early return keeps a success from being counted as an
                            // attempt.
                            if (AppUtils.verifyPin(this.dialog.prefs, this.dialog.enteredPin)) {
                                StatusPasscodeCallback callback = this.dialog.callback;
                                if (callback != null) {
                                    callback.onPasscodeResult(true);
                                }
                                handler.postDelayed(new SwitchTask(this.dialog, 13), 250L);
                                return;
                            } else {
                                Toast.makeText(context, "Please enter the correct passcode again.", Toast.LENGTH_SHORT).show();
                                // Clearing the entry and redrawing lets the user retype, and
                                // control then falls through to the attempts counter below.
                                this.dialog.enteredPin = "";
                                this.dialog.refreshPinView();
                            }
                        } else {
                            // Removal mode checks the current passcode before savePin is given
                            // null.
                            if (AppUtils.verifyPin(this.dialog.prefs, this.dialog.enteredPin)) {
                                AppUtils.savePin(this.dialog.prefs, null);
                                Toast.makeText(context, "Passcode has been released.", Toast.LENGTH_SHORT).show();
                                StatusPasscodeCallback callback = this.dialog.callback;
                                if (callback != null) {
                                    callback.onPasscodeResult(true);
                                }
                                handler.postDelayed(new SwitchTask(this.dialog, 13), 250L);
                                return;
                            } else {
                                Toast.makeText(context, "Please enter the correct passcode again.", Toast.LENGTH_SHORT).show();
                                this.dialog.enteredPin = "";
                                this.dialog.refreshPinView();
                            }
                        }
                    } else if (this.dialog.firstPin.equals(this.dialog.enteredPin)) {
                        AppUtils.savePin(this.dialog.prefs, this.dialog.enteredPin);
                        Toast.makeText(context, "Passcode has been installed.", Toast.LENGTH_SHORT).show();
                        StatusPasscodeCallback callback = this.dialog.callback;
                        if (callback != null) {
                            callback.onPasscodeResult(true);
                        }
                        handler.postDelayed(new SwitchTask(this.dialog, 13), 250L);
                        return;
                    } else {
                        Toast.makeText(context, "Please enter the correct passcode again.", Toast.LENGTH_SHORT).show();
                        this.dialog.enteredPin = "";
                        this.dialog.refreshPinView();
                    }
                } else if (!this.dialog.enteredPin.isEmpty()) {
                    this.dialog.firstPin = this.dialog.enteredPin;
                    this.dialog.mode = 1;
                    this.dialog.binding.titleText.setText(R.string.dialog_pin_confirm);
                    this.dialog.binding.confirmButton.setText(R.string.button_confirm);
                    this.dialog.enteredPin = "";
                    // Attempts is reset to 0 and then raised to 1 by the counter below. So the
                    // confirm step fails on its second wrong try: 1 becomes 2, then 3, which
                    // exceeds 2.
                    this.dialog.attempts = 0;
                    this.dialog.refreshPinView();
                }
                // Counts every confirm press except a successful one. For example, three wrong tries in
                // verify mode take attempts to 3, which exceeds 2, so the callback gets false and
                // SwitchTask 13 is posted.
                if (++this.dialog.attempts > 2) {
                    StatusPasscodeCallback callback = this.dialog.callback;
                    if (callback != null) {
                        callback.onPasscodeResult(false);
                    }
                    Toast.makeText(context, "Failed enter passcode", Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new SwitchTask(this.dialog, 13), 250L);
                    return;
                }
                return;
            case 1:
                // Modes map to digits out of order. Modes 10, 11 and 12 type 1 to 3, default types
                // 4, modes 1, 2 and 3 type 5 to 7, and modes 5, 6 and 7 type 8, 9 and 0.
                this.dialog.appendDigit("5");
                return;
            case 2:
                this.dialog.appendDigit("6");
                return;
            case 3:
                this.dialog.appendDigit("7");
                return;
            case 4:
                PasscodeDialog passcodeDialog = this.dialog;
                Context dialogContext = passcodeDialog.getContext();
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(dialogContext, R.style.AlertDialogStyle);
                // The prompt inflates its own layout. Cancel closes only the prompt through
                // DialogDismissListener mode 1, while Verify gets both the prompt and this
                // passcode dialog so that a success can close both.
                View dialogView = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_backdoor_debug, null);
                alertDialogHelper.params.view = dialogView;
                PromptDialog prompt = alertDialogHelper.create();
                prompt.show();
                EditText editText = (EditText) dialogView.findViewById(R.id.debug_key_input);
                Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_debug_button);
                Button verifyButton = (Button) dialogView.findViewById(R.id.verify_debug_button);
                cancelButton.setOnClickListener(new DialogDismissListener(prompt, 1));
                verifyButton.setOnClickListener(new DebugKeyVerifyListener(dialogContext, editText, prompt, passcodeDialog));
                return;
            case 5:
                this.dialog.appendDigit("8");
                return;
            case 6:
                this.dialog.appendDigit("9");
                return;
            case 7:
                this.dialog.appendDigit("0");
                return;
            case 8:
                String pin = this.dialog.enteredPin;
                // Backspace on an empty entry does nothing.
                if (pin.length() > 0) {
                    this.dialog.enteredPin = pin.substring(0, pin.length() - 1);
                    this.dialog.refreshPinView();
                    return;
                }
                return;
            case 9:
                // Cancel reports false so the caller opens no screen, then dismisses at once
                // without the 250 ms delay.
                StatusPasscodeCallback callback = this.dialog.callback;
                if (callback != null) {
                    callback.onPasscodeResult(false);
                }
                this.dialog.dismiss();
                return;
            case 10:
                this.dialog.appendDigit("1");
                return;
            case 11:
                this.dialog.appendDigit("2");
                return;
            case 12:
                this.dialog.appendDigit("3");
                return;
            default:
                // Any mode above 12 also lands here and types 4.
                this.dialog.appendDigit("4");
                return;
        }
    }
}
