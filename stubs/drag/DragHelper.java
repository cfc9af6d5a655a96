package drag;

import android.content.Context;
import android.widget.OverScroller;

/** Stand-in for AndroidX ViewDragHelper: settling goes on while its scroller still moves. */
public class DragHelper {
    public final OverScroller scroller;

    public DragHelper(Context context) {
        scroller = new OverScroller(context);
    }

    /**
     * Moves no captured view, only the scroller.
     */
    public boolean continueSettling() {
        return scroller.computeScrollOffset();
    }
}
