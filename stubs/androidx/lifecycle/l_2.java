package androidx.lifecycle;

/** Stand-in for AndroidX Lifecycle.Event (the events SwitchTask kind 10 dispatches). */
public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
