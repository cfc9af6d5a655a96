package p;

/** Stand-in for AndroidX concurrent-futures' AbstractResolvableFuture: the fields its atomic helper swaps. */
public class AbstractResolvableFuture {
    public volatile Object value;
    public volatile Waiter waiters;
    public volatile Listener listeners;
}
