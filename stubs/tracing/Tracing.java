package tracing;

/** Stand-in for a static int of AndroidX's TraceCompat, read before a trace section. */
public final class Tracing {
    public static int state;
}
