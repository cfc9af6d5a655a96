package p;

/** Stand-in for AbstractResolvableFuture's Waiter: a parked thread in the waiter list. */
public class Waiter {
    public volatile Thread thread;
    public volatile Waiter next;
}
