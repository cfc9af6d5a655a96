package androidx.lifecycle;

/** Stand-in for AndroidX LifecycleRegistry: d = handleLifecycleEvent, which keeps the latest event. */
public class t_2 {
    public l_2 event;

    public void d(l_2 event) {
        this.event = event;
    }
}
