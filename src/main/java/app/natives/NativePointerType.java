package app.natives;

import builders.StringUtils;

import common.ReflectionUtil;

import com.sun.jna.A_2;
import com.sun.jna.Pointer;
import com.sun.jna.t_2;

/**
 * Wraps a native Pointer. Equality and hash code follow the wrapped pointer, so two wrappers
 * around the same pointer are equal.
 */
public abstract class NativePointerType implements A_2 {
    public Pointer pointer = null;

    public NativePointerType(int size) {
        this.pointer = new t_2(size);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof NativePointerType)) {
            return false;
        }
        Pointer otherPointer = ((NativePointerType) other).pointer;
        Pointer thisPointer = this.pointer;
        // Two wrappers that both hold a null pointer compare equal.
        return thisPointer == null ? otherPointer == null : thisPointer.equals(otherPointer);
    }

    @Override
    public final Object c(Object nativeValue) {
        // A null native value yields null, not a wrapper around null.
        if (nativeValue == null) {
            return null;
        }
        // The copy is built from the runtime class, so subclasses must be creatable through
        // ReflectionUtil.
        NativePointerType newInstance = (NativePointerType) ReflectionUtil.newInstance(getClass());
        newInstance.pointer = (Pointer) nativeValue;
        return newInstance;
    }

    @Override
    public final int hashCode() {
        Pointer p = this.pointer;
        return p != null ? p.hashCode() : 0;
    }

    @Override
    public final Class<?> a() {
        return Pointer.class;
    }

    @Override
    public final Object b() {
        return this.pointer;
    }

    @Override
    public final String toString() {
        if (this.pointer == null) {
            return "NULL";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.pointer.toString());
        sb.append(" (");
        // Result is the pointer text followed by the Object identity string in parentheses.
        return StringUtils.appendAndToString(sb, super.toString(), ")");
    }
}
