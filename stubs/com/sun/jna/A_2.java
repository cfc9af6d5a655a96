package com.sun.jna;

/**
 * Stand-in for JNA's NativeMapped as shrunk in this code: c = fromNative, a = nativeType, b = toNative.
 * It is joined to the served JNA's NativeMapped, so JNA takes an implementation as a native argument.
 */
public interface A_2 extends NativeMapped {
    Object c(Object nativeValue);

    Class<?> a();

    Object b();

    @Override
    default Object fromNative(Object nativeValue, FromNativeContext context) {
        return c(nativeValue);
    }

    @Override
    default Class<?> nativeType() {
        return a();
    }

    @Override
    default Object toNative() {
        return b();
    }
}
