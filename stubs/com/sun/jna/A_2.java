package com.sun.jna;

/** Stand-in for JNA's NativeMapped as shrunk in this code: c = fromNative, a = nativeType, b = toNative. */
public interface A_2 {
    Object c(Object nativeValue);

    Class<?> a();

    Object b();
}
