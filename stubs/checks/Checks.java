package checks;

import kotlin.jvm.internal.Intrinsics;

/** Stand-in for kotlin's Intrinsics.checkNotNullParameter. */
public final class Checks {
    public static void checkNotNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
