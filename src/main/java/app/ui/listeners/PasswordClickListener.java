/*
 * Drives the two-step password setup in PasswordActivity. Mode 0 reads the input and rejects empty
 * input, a confirmation mismatch, or fewer than 4 characters. On first entry it then opens a
 * second PasswordActivity to confirm; on the confirm screen it saves the PIN and goes to
 * StatusActivity. Any other mode skips the password: it sets isFirstTime, clears lku and restarts
 * at StatusActivity in a fresh task.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.fennetix.androidapp.Activities.PasswordActivity;
import com.fennetix.androidapp.Activities.StatusActivity;

import app.util.AppUtils;

public final class PasswordClickListener implements View.OnClickListener {
    public final int mode;
    public final PasswordActivity activity;

    public PasswordClickListener(PasswordActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PasswordActivity act = this.activity;
        switch (this.mode) {
            case 0:
                act.password = act.passwordInput.getText().toString();
                if (act.password.isEmpty()) {
                    act.errorText.setText("Please enter password");
                    return;
                }
                // Mismatch is checked before length, so on the confirm screen a short entry that
                // differs reports the mismatch rather than the length rule.
                if ((act.isConfirm && !act.expectedPassword.equals(act.password))) {
                    act.errorText.setText("Passwords does not match");
                    return;
                }
                // Example: a 3-character first entry such as "abc" stops here and no confirm
                // screen opens.
                if (act.password.length() < 4) {
                    act.errorText.setText("Password should be atleas 4 characters long");
                    return;
                }
                // On the confirm screen the entry has already matched expectedPassword, so the
                // saved PIN is the same value typed twice; lku is set true alongside it.
                if (act.isConfirm) {
                    SharedPreferences prefs = act.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                    AppUtils.savePin(prefs, act.password);
                    prefs.edit().putBoolean("lku", true).apply();
                    prefs.edit().putInt("isFirstTime", 1).apply();
                    Intent i = new Intent(act, StatusActivity.class);
                    act.startActivity(i);
                    return;
                }
                // First entry: ask for the password again to confirm it.
                Intent intent = new Intent(act, PasswordActivity.class);
                // The extras carry the confirm flag, the current isUnlock value and the first
                // entry under ic, iu and pw.
                intent.putExtra("ic", true);
                intent.putExtra("iu", act.isUnlock);
                intent.putExtra("pw", act.password);
                act.startActivity(intent);
                return;
            default:
                SharedPreferences prefs2 = act.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                prefs2.edit().putInt("isFirstTime", 1).apply();
                act.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("lku", false).apply();
                Intent statusIntent = new Intent(act, StatusActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing back stack, so Back does not
                // return to the password screen.
                statusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(statusIntent);
                return;
        }
    }
}
