package androidx.activity;

/** Stand-in for AndroidX Activity's ReportFullyDrawnExecutor: b = the runnable to run once drawn. */
public class j_2 {
    public Runnable b;
}
