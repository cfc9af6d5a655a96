package androidx.lifecycle;

/** Stand-in for AndroidX Lifecycle: its Event (the events SwitchTask kind 10 dispatches). */
public abstract class Lifecycle {
    /**
     * Only two of AndroidX's seven events.
     */
    public enum Event {
        ON_PAUSE,
        ON_STOP
    }
}
