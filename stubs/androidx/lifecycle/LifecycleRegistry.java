package androidx.lifecycle;

/** Stand-in for AndroidX LifecycleRegistry: handleLifecycleEvent keeps the latest event. */
public class LifecycleRegistry {
    public Lifecycle.Event event;

    public void handleLifecycleEvent(Lifecycle.Event event) {
        // Only records the event; AndroidX moves the state and notifies observers.
        this.event = event;
    }
}
