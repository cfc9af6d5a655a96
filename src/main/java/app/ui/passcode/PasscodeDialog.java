/*
 * Builds a passcode keypad dialog in code and keeps the digits typed so far. Each key gets a
 * PasscodeKeypadListener that carries the key's mode number. The listener works through this
 * dialog and its Binding to change enteredPin, mode and the title. The callback hears of every
 * close, however the dialog was closed.
 */
package app.ui.passcode;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.listeners.StatusPasscodeCallback;

/**
 * Keypad dialog for the passcode, driven by PasscodeKeypadListener. Mode 0 = first entry of a new
 * passcode, 1 = confirm it, 3 = remove it, any other = verify. Tells the callback when it closes.
 */
public final class PasscodeDialog extends Dialog {
    // Keypad listener modes in screen order, and the label of each key.
    private static final int[] KEYS = {10, 11, 12, 13, 1, 2, 3, 5, 6, 8, 7, 9, 4, 0};
    /**
     * Both arrays must keep the same length and order. Otherwise keys get the wrong handler, or
     * the loop runs past the end of LABELS.
     */
    private static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Del", "0", "Cancel", "Admin key", "OK"};

    public final Binding binding;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Context context;
    public final SharedPreferences prefs;
    public final TextView pinText;
    /**
     * Starts at 2, which means verify, unless a caller sets another mode.
     */
    public int mode = 2;
    public int attempts;
    public String enteredPin = "";
    public String firstPin;
    public StatusPasscodeCallback callback;

    public PasscodeDialog(Context context) {
        super(context);
        this.context = context;
        this.prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(48, 48, 48, 48);
        TextView title = new TextView(context);
        title.setText("Enter your passcode");
        pinText = new TextView(context);
        pinText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        root.addView(title);
        root.addView(pinText);
        GridLayout keypad = new GridLayout(context);
        // Three columns lay the 14 keys out as four rows of three, followed by a last row holding
        // Admin key and OK.
        keypad.setColumnCount(3);
        // Declared outside the loop, so it still holds the last key built once the loop ends.
        Button key = null;
        for (int i = 0; i < KEYS.length; i++) {
            key = new Button(context);
            key.setText(LABELS[i]);
            key.setOnClickListener(new PasscodeKeypadListener(this, KEYS[i]));
            keypad.addView(key);
        }
        root.addView(keypad);
        // The last key, OK, is the confirm button.
        binding = new Binding(title, key);
        setContentView(root);
        // Runs on every dismissal, whether from code or from back or an outside touch. Nothing
        // happens when no callback is set.
        setOnDismissListener(d -> {
            if (callback != null) callback.onDismiss();
        });
    }

    public void appendDigit(String digit) {
        enteredPin = enteredPin + digit;
        refreshPinView();
    }

    // Shows one dot per entered digit.
    public void refreshPinView() {
        pinText.setText(enteredPin);
    }

    public static final class Binding {
        public final TextView titleText;
        public final Button confirmButton;

        public Binding(TextView titleText, Button confirmButton) {
            this.titleText = titleText;
            this.confirmButton = confirmButton;
        }
    }
}
