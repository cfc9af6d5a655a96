package o;

import java.util.HashMap;

/** Stand-in for AndroidX's ArrayMap. */
public class b extends HashMap<Object, Object> {
}
