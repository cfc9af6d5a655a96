package androidx.activity;

/** Stand-in for AndroidX Activity's ReportFullyDrawnExecutor: the runnable to run once drawn. */
public class ReportFullyDrawnExecutor {
    public Runnable runnable;
}
