/*
 * A JNA NativeMapped base whose instances each wrap one Pointer. toNative passes that pointer to
 * native code, and fromNative wraps a returned pointer in a new instance of the runtime subclass.
 * Equality, hash code and string form all follow the pointer.
 */
package app.natives;

import builders.StringUtils;

import common.ReflectionUtil;

import com.sun.jna.FromNativeContext;
import com.sun.jna.Memory;
import com.sun.jna.NativeMapped;
import com.sun.jna.Pointer;

public abstract class NativePointerType implements NativeMapped {
    public Pointer pointer = null;

    /**
     * Allocates size bytes of native memory, held by the Memory object.
     */
    public NativePointerType(int size) {
        this.pointer = new Memory(size);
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
        // Two instances with null pointers are equal, which matches hashCode returning 0 for null.
        return thisPointer == null ? otherPointer == null : thisPointer.equals(otherPointer);
    }

    @Override
    public final Object fromNative(Object nativeValue, FromNativeContext context) {
        if (nativeValue == null) {
            return null;
        }
        // The concrete subclass is created reflectively, so it needs a constructor that
        // ReflectionUtil.newInstance can call. A null native value returns null rather than an
        // instance.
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
    public final Class<?> nativeType() {
        return Pointer.class;
    }

    @Override
    public final Object toNative() {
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
        // The result is the pointer's text followed by this object's default Object.toString in
        // parentheses.
        return StringUtils.appendAndToString(sb, super.toString(), ")");
    }
}
