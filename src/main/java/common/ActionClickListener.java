/*
 * One click listener shared by three screens. It picks its action by mode and casts activity to
 * the matching screen, so using a mode with the wrong screen fails with ClassCastException.
 */
package common;

import android.content.Intent;
import android.view.View;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fennetix.androidapp.Activities.ChooseFilterActivity;
import com.fennetix.androidapp.Activities.PaidFilterActivity;
import com.fennetix.androidapp.Activities.PermissionAccessibilityActivity;

import java.util.Collections;
import java.util.Map;

import app.ui.listeners.ActivationResponseListener;

import base.BaseActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final BaseActivity activity;

    public ActionClickListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Mode 4: GetStarted goes on to the filter choice. Mode 5: PaidFilter sends the activation
        // code. Mode 6: PermissionAccessibility opens the accessibility settings.
        switch (this.mode) {
            case 4:
                activity.startActivity(new Intent(activity, ChooseFilterActivity.class));
                return;
            case 5:
                PaidFilterActivity paid = (PaidFilterActivity) activity;
                // Read once, at click time, and captured as final. getParams therefore sends
                // exactly what was typed, even if the field changes while the request waits.
                final String code = paid.filterInput.getText().toString();
                // Method 1 is Volley's POST, so the code from getParams goes as a form field.
                // ActivationResponseListener receives the reply body.
                Volley.newRequestQueue(paid).add(new StringRequest(1, "https://my.filterly.example/apis/devices/activate", new ActivationResponseListener(paid, code), null) {
                    @Override
                    protected Map<String, String> getParams() {
                        return Collections.singletonMap("code", code);
                    }
                });
                return;
            default:
                // On return, onResume goes on when the service is enabled, else to the
                // restricted-settings guide when one is needed.
                ((PermissionAccessibilityActivity) activity).redirectPending = true;
                activity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                return;
        }
    }
}
