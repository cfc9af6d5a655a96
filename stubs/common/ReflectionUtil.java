package common;

import kotlin.collections.CollectionsKt;

/** Stand-in for kotlin's CollectionsKt.listOf(element) and JNA's Klass.newInstance (package-private there). */
public final class ReflectionUtil {
    public static java.util.List listOf(Object element) {
        return CollectionsKt.listOf(element);
    }

    public static Object newInstance(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create an instance of " + type, e);
        }
    }
}
