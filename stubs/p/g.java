package p;

/** Stand-in for AndroidX concurrent-futures' AbstractResolvableFuture: the fields its atomic helper swaps. */
public class g {
    public volatile Object value;
    public volatile f waiters;
    public volatile c_2 listeners;
}
