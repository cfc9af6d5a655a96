package common;

/** Stand-in for JNA's Klass.newInstance (package-private there). */
public final class ReflectionUtil {
    public static Object newInstance(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create an instance of " + type, e);
        }
    }
}
