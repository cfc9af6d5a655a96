package p;

/** Stand-in for AbstractResolvableFuture's Listener; TOMBSTONE marks a list that has been cleared. */
public class c_2 {
    public static final c_2 TOMBSTONE = new c_2();
}
