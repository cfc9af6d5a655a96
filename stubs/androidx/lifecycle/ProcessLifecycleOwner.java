package androidx.lifecycle;

/** Stand-in for AndroidX ProcessLifecycleOwner. SwitchTask kind 10 is its delayed pause/stop dispatch. */
public class ProcessLifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
