/*
 * Collection helpers: joinTo writes elements into a StringBuilder between a prefix and a postfix,
 * with an optional cap on how many are written; plus builds a new ArrayList holding a collection
 * followed by any iterable; and toList copies an iterable into a list whose kind depends on its
 * size. The methods share no state and work only on their arguments.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.util.AppUtils;

public abstract class CollectionUtilsKt {
    /**
     * Each element is written through AppUtils.appendValue with transform. With limit 2 and
     * elements a, b, c the output is prefix, a, separator, b, separator, truncated, postfix: the
     * separator for the third element is added before the loop breaks. A negative limit writes
     * every element. buffer and elements are not null-checked.
     */
    public static final void joinTo(Collection elements, StringBuilder buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform) {
        Intrinsics.checkNotNullParameter(separator, "separator");
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        Intrinsics.checkNotNullParameter(postfix, "postfix");
        Intrinsics.checkNotNullParameter(truncated, "truncated");
        buffer.append(prefix);
        int numElements = 0;
        for (Object element : elements) {
            numElements++;
            if (numElements > 1) {
                buffer.append(separator);
            }
            if (limit < 0 || numElements <= limit) {
                AppUtils.appendValue(buffer, element, transform);
            } else {
                break;
            }
        }
        // numElements includes the element that caused the break, so it exceeds limit only when
        // there are more than limit elements; exactly limit elements adds no truncated marker.
        if (limit >= 0 && numElements > limit) {
            buffer.append(truncated);
        }
        buffer.append(postfix);
    }

    /**
     * The receiver is list (checked as "<this>"), so its elements come first and those of elements
     * follow. A Collection argument lets the result be presized to the combined size; any other
     * Iterable is appended one by one after list is copied.
     */
    public static ArrayList plus(Iterable elements, Collection list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        if (elements instanceof Collection) {
            Collection collection = (Collection) elements;
            ArrayList destination = new ArrayList(collection.size() + list.size());
            destination.addAll(list);
            destination.addAll(collection);
            return destination;
        }
        ArrayList destination = new ArrayList(list);
        CollectionsKt.addAll(destination, elements);
        return destination;
    }

    /**
     * Collections are sized up front: empty gives emptyList(), size one gives listOf, and larger
     * ones get an ArrayList copy. Other iterables are drained into an ArrayList and reduced the
     * same way, so a result is an ArrayList only when it has two or more elements.
     */
    public static List toList(Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        boolean isCollection = iterable instanceof Collection;
        if (isCollection) {
            Collection<Object> collection = (Collection) iterable;
            int size = collection.size();
            if (size != 0) {
                // A List's single element is read by index, so no iterator is created.
                if (size == 1) {
                    // One-element results come from listOf and empty ones share
                    // kotlin's emptyList(), so callers must not assume an ArrayList or a mutable
                    // list.
                    return CollectionsKt.listOf(iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next());
                }
                return new ArrayList(collection);
            }
            return CollectionsKt.emptyList();
        }
        ArrayList destination;
        if (isCollection) {
            destination = new ArrayList((Collection) iterable);
        } else {
            destination = new ArrayList();
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                destination.add(next);
            }
        }
        int size = destination.size();
        if (size != 0) {
            if (size == 1) {
                return CollectionsKt.listOf(destination.get(0));
            }
            return destination;
        }
        return CollectionsKt.emptyList();
    }
}
