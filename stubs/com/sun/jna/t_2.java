package com.sun.jna;

/** Stand-in for JNA's Memory: native memory of the given size. */
public class t_2 extends Memory {
    public t_2(int size) {
        super(size);
    }
}
