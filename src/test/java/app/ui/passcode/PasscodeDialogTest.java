/*
 * Robolectric tests for PasscodeDialog that drive its keypad by button label and check the stored
 * PIN through AppUtils and the prefs store. Mode 0 sets a PIN and moves to mode 1 to confirm it.
 * Mode 3 removes the PIN after the right entry. Mode 2 offers an admin key prompt, whose server
 * reply DebugVerifyCallback checks.
 */
package app.ui.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.dialogs.PromptDialog;
import app.util.AppUtils;
import com.fennetix.androidapp.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasscodeDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("prefs", 0);

    /** Clicks the keypad keys with these labels. */
    public static void press(Dialog dialog, String... labels) {
        for (String label : labels) {
            ArrayList<View> found = new ArrayList<>();
            // Matching text can also find non-button views, so only the first Button is clicked;
            // get() fails the test if no button carries the label.
            dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            found.stream().filter(v -> v instanceof Button).findFirst().get().performClick();
        }
    }

    private PasscodeDialog show(int mode) {
        PasscodeDialog dialog = new PasscodeDialog(activity);
        dialog.mode = mode;
        dialog.show();
        return dialog;
    }

    @Test
    public void setConfirmAndRemoveStoreOrClearHashedPin() {
        PasscodeDialog set = show(0);
        // OK with no digits entered leaves the dialog in mode 0.
        press(set, "OK");
        assertEquals(0, set.mode);
        press(set, "4", "3", "2", "1", "OK");
        assertEquals(1, set.mode);
        assertEquals("Confirm", set.binding.confirmButton.getText().toString());
        press(set, "4", "3", "2", "1", "Confirm");
        // The stored value must equal hashPin of the PIN with the salt saved beside it, so the
        // plain PIN is never what gets stored.
        assertEquals(AppUtils.hashPin("4321", prefs.getString("pinCode_salt", "")), prefs.getString("pinCode_hash", null));
        PasscodeDialog remove = show(3);
        // A wrong one-digit entry keeps the PIN in place.
        press(remove, "1", "OK");
        assertTrue(AppUtils.hasPin(prefs));
        press(remove, "4", "3", "2", "1", "OK");
        assertFalse(AppUtils.hasPin(prefs));
    }

    @Test
    public void adminKeyPrompt() {
        PasscodeDialog dialog = show(2);
        press(dialog, "Admin key");
        PromptDialog prompt = (PromptDialog) ShadowDialog.getLatestDialog();
        EditText key = prompt.findViewById(R.id.debug_key_input);
        // Verifying with the key field still empty puts an error on that field.
        prompt.findViewById(R.id.verify_debug_button).performClick();
        assertEquals("Please enter passcode", key.getError().toString());
        // The callback is fed a server reply directly, so no network is involved; a status of
        // error maps to the wrong-key message.
        DebugVerifyCallback verify = new DebugVerifyCallback(activity, key, prompt, dialog);
        verify.onResponse("{\"status\":\"error\"}");
        assertEquals("Wrong admin key", key.getError().toString());
    }
}
