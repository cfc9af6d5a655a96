package p;

/** Stand-in for AbstractResolvableFuture's Listener; TOMBSTONE marks a list that has been cleared. */
public class Listener {
    public static final Listener TOMBSTONE = new Listener();
}
