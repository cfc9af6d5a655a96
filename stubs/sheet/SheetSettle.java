package sheet;

import android.os.Handler;
import android.os.Looper;

import app.tasks.SwitchTask;

/** Stand-in for Material SideSheetBehavior's StateSettlingTracker: settle posts SwitchTask kind 2 once. */
public class SheetSettle {
    public boolean settlePending;
    public Object sheet;
    public int settleState;

    public SheetSettle(Object sheet) {
        this.sheet = sheet;
    }

    /**
     * Posted to the main looper, not on animation.
     */
    public void settle(int state) {
        settleState = state;
        if (!settlePending) {
            settlePending = true;
            new Handler(Looper.getMainLooper()).post(new SwitchTask(this, 2));
        }
    }
}
