package androidx.activity;

/** Stand-in for AndroidX Activity's FullyDrawnReporter: a runs the report once no reporter is pending. */
public class l_2 {
    public final Runnable reportFullyDrawn;
    public int reporterCount;
    public boolean reportedFullyDrawn;

    public l_2(Runnable reportFullyDrawn) {
        this.reportFullyDrawn = reportFullyDrawn;
    }

    public static void a(l_2 reporter) {
        synchronized (reporter) {
            if (reporter.reporterCount == 0 && !reporter.reportedFullyDrawn) {
                reporter.reportFullyDrawn.run();
                reporter.reportedFullyDrawn = true;
            }
        }
    }
}
