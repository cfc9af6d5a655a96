package com.google.android.material.timepicker;

/** Stand-in for a Material time-picker piece whose m() SwitchTask kind 12 runs; the piece supplies m(). */
public abstract class e_2 {
    public abstract void m();
}
