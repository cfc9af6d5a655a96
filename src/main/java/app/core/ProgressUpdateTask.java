/*
 * Applies one value to a progress bar when run, so a background download can post its updates to
 * the main thread.
 */
package app.core;

import android.widget.ProgressBar;

/** Posted to the main thread by AppUtils.downloadUpdate: kind 0 sets the bar's maximum (the content length), kind 1 the bytes so far. */
public final class ProgressUpdateTask implements Runnable {
    public final ProgressBar progress;
    public final int value;
    public final int kind;

    public ProgressUpdateTask(ProgressBar progress, int value, int kind) {
        this.progress = progress;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                progress.setMax(value);
                return;
            // Any kind other than 0 is taken as progress; for example, kind 1 with value 4096 sets
            // the progress to 4096.
            default:
                progress.setProgress(value);
        }
    }
}
