/*
 * Checks ShuffledIntList, a fixed-capacity int list with -1 in empty slots. It covers the answers
 * of an empty list, dropping or cycling when full, removal that shifts the rest left, wrapping a
 * caller's array in place, and shuffling only a prefix.
 */
package com.welrovel.android.memoryfamily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class ShuffledIntListTest {

    @Test
    public void anEmptyListAnswersNone() {
        ShuffledIntList list = new ShuffledIntList(3);
        // On an empty list each lookup answers -1 rather than throwing, even get(0).
        assertEquals(-1, list.getRandom());
        assertEquals(-1, list.removeFirst());
        assertEquals(-1, list.get(0));
        assertFalse(list.contains(-1));
        list.remove(5);
        assertEquals(0, list.getSize());
    }

    @Test
    public void aFullListDropsNewValuesUnlessItCycles() {
        ShuffledIntList list = new ShuffledIntList(2);
        list.add(1);
        list.add(2);
        list.add(3);
        assertArrayEquals(new int[]{1, 2}, list.getItems());

        ShuffledIntList cycle = new ShuffledIntList(2, true);
        cycle.add(1);
        cycle.add(2);
        // In cycling mode 3 pushes out the oldest value, 1; then addIfAbsent(2) adds nothing,
        // since 2 is already held.
        cycle.add(3);
        cycle.addIfAbsent(2);
        assertArrayEquals(new int[]{2, 3}, cycle.getItems());
    }

    @Test
    public void removeTakesTheFirstMatchAndClosesTheGap() {
        ShuffledIntList list = new ShuffledIntList(5);
        for (int value : new int[]{4, 7, 4, 9}) {
            list.add(value);
        }
        // Only the 4 at index 0 goes; the later items shift left and the tail slot becomes -1.
        list.remove(4);
        assertArrayEquals(new int[]{7, 4, 9, -1, -1}, list.getItems());
        assertEquals(7, list.removeFirst());
        assertArrayEquals(new int[]{4, 9, -1, -1, -1}, list.getItems());
        assertEquals(2, list.getSize());
    }

    @Test
    public void aWrappedArrayEndsAtItsFirstEmptySlot() {
        int[] items = {5, -2, 6, -1, 8};
        // Size stops at the first -1, index 2, so it is 3; -2 counts as a value.
        ShuffledIntList list = new ShuffledIntList(items, false);
        assertEquals(3, list.getSize());
        list.add(7);
        // The add lands in the caller's own array at slot 3, and the 8 past the old end stays.
        assertArrayEquals(new int[]{5, -2, 6, 7, 8}, items);
    }

    @Test
    public void shufflingAPrefixKeepsTheRestAndTheValues() {
        ShuffledIntList list = new ShuffledIntList(10);
        for (int value = 1; value <= 10; value++) {
            list.add(value);
        }
        for (int round = 0; round < 20; round++) {
            list.shufflePrefix(4);
            int[] prefix = Arrays.copyOf(list.getItems(), 4);
            Arrays.sort(prefix);
            assertArrayEquals(new int[]{1, 2, 3, 4}, prefix);
            assertArrayEquals(new int[]{5, 6, 7, 8, 9, 10}, Arrays.copyOfRange(list.getItems(), 4, 10));
            // getRandomUpTo(2) picks from the first two slots only.
            int pick = list.getRandomUpTo(2);
            assertTrue(pick == list.get(0) || pick == list.get(1));
        }
    }
}
