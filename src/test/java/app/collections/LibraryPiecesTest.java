/*
 * Unit tests for the joinTo and toList collection helpers and for TaskQueue. They cover a join
 * limit, empty and single-element input, an iterable that is not a collection, and a task that
 * throws.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import base.TaskQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class LibraryPiecesTest {
    @Test
    public void joinToCutsAtTheLimitWithTheTruncationMark() {
        StringBuilder out = new StringBuilder();
        // With a limit of 2, only "a" and 'b' are written, then the "..." mark goes before the
        // postfix, which gives "[a, b, ...]". The mixed element types are all turned into text.
        CollectionUtilsKt.joinTo(Arrays.asList("a", 'b', 3), out, ", ", "[", "]", 2, "...", null);
        assertEquals("[a, b, ...]", out.toString());
        out.setLength(0);
        // Two elements at a limit of 2 are not cut, so no mark and no brackets appear.
        CollectionUtilsKt.joinTo(Arrays.asList("a", "b"), out, "-", "", "", 2, "...", null);
        assertEquals("a-b", out.toString());
    }

    @Test
    public void toListOfEmptyOneAndMany() {
        assertTrue(CollectionUtilsKt.toList(new ArrayList<>()).isEmpty());
        assertEquals(List.of("x"), CollectionUtilsKt.toList(new HashSet<>(List.of("x"))));
        List<String> many = new ArrayList<>(List.of("a", "b", "c"));
        List<?> copy = CollectionUtilsKt.toList(many);
        assertEquals(many, copy);
        // toList must return a new list, not the argument itself.
        assertNotSame(many, copy);
        // A lambda Iterable has no size, so toList has to walk its iterator.
        Iterable<String> notACollection = () -> List.of("p", "q").iterator();
        assertEquals(List.of("p", "q"), CollectionUtilsKt.toList(notACollection));
    }

    @Test
    public void taskQueueAdvancesWhenATaskThrows() {
        List<Runnable> posted = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        // posted::add records each runnable TaskQueue hands to its executor without running it, so
        // the test can step through the queue by hand.
        TaskQueue queue = new TaskQueue(posted::add);
        queue.execute(() -> {
            throw new IllegalStateException("first fails");
        });
        queue.execute(() -> ran.add("second"));
        // Only the first task is posted; the second waits until the first has run.
        assertEquals(1, posted.size());
        assertThrows(IllegalStateException.class, () -> posted.get(0).run());
        // Even though the first task threw, finishing it still posts the second.
        assertEquals(2, posted.size());
        posted.get(1).run();
        assertEquals(List.of("second"), ran);
    }
}
