/*
 * Unlike AndroidX's FullyDrawnReporter, takes no Executor and keeps no listeners.
 */
package androidx.activity;

/** Stand-in for AndroidX Activity's FullyDrawnReporter: runs the report once no reporter is pending. */
public class FullyDrawnReporter {
    public final Runnable reportFullyDrawn;
    public int reporterCount;
    public boolean reportedFullyDrawn;

    public FullyDrawnReporter(Runnable reportFullyDrawn) {
        this.reportFullyDrawn = reportFullyDrawn;
    }

    public static void reportIfNoReporters(FullyDrawnReporter reporter) {
        synchronized (reporter) {
            if (reporter.reporterCount == 0 && !reporter.reportedFullyDrawn) {
                reporter.reportFullyDrawn.run();
                reporter.reportedFullyDrawn = true;
            }
        }
    }
}
