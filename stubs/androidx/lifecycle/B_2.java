package androidx.lifecycle;

/**
 * Stand-in for AndroidX ProcessLifecycleOwner: a = started count, b = resumed count, c = pause sent,
 * d = stop sent, f = its registry. SwitchTask kind 10 is its delayed pause/stop dispatch.
 */
public class B_2 {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final t_2 f = new t_2();
}
