/*
 * Each test gets a new KeyQueue, because JUnit builds a new instance per test. Raw key codes go in
 * through press and release, and come back in the same order as characters from nextKey, each with
 * its kind from getEventType.
 */
package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.KeyQueue;

/** The key queue between the host's key callbacks and the game loop. */
public class KeyQueueTest {
    private final KeyQueue queue = new KeyQueue();

    @Test
    public void keyCodesMapToTheGameKeysWithTheirKindAndOtherCodesAreDropped() {
        // Each code maps to the character at the same index: -6 gives '\0', -8 gives '\7', 48 to
        // 57 give '0' to '9', 42 gives '*' and 35 gives '#'.
        int[] codes = {-6, -7, -5, -3, -4, -1, -2, -8, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35};
        String keys = "\0\1\2\3\4\5\6\7" + "0123456789*#";
        // These codes lie just outside the mapped ranges (47 and 58 around the digits, 43 beside
        // '*', -9 past -8), and none of them queues an event.
        for (int code : new int[] {65, 0, -9, 47, 58, 43}) {
            queue.press(code);
            queue.release(code);
        }
        assertFalse(queue.hasEvents());
        for (int code : codes) {
            queue.press(code);
            queue.release(code);
        }
        for (int i = 0; i < codes.length; i++) {
            for (int kind = 0; kind < 2; kind++) {
                assertEquals("code " + codes[i], keys.charAt(i), queue.nextKey());
                // 0 for a press, 1 for a release
                assertEquals(kind, queue.getEventType());
            }
        }
        assertFalse(queue.hasEvents());
    }

    @Test
    public void orderIsKeptAcrossTheEndOfTheRing() {
        // 30 and then 40 events: the second batch runs over the end of the 50 slots.
        for (int batch : new int[] {30, 40}) {
            for (int i = 0; i < batch; i++) {
                // 48 + i % 7 keeps every code among the digits, so each event maps to a known
                // character.
                queue.press(48 + i % 7);
            }
            for (int i = 0; i < batch; i++) {
                assertTrue(queue.hasEvents());
                assertEquals((char) ('0' + i % 7), queue.nextKey());
            }
            assertFalse(queue.hasEvents());
        }
    }

    @Test
    public void clearDropsPendingEvents() {
        queue.press(-5);
        queue.release(-5);
        queue.clear();
        assertFalse(queue.hasEvents());
        assertEquals('\uffff', queue.nextKey());
        queue.press(-1);
        assertEquals('\5', queue.nextKey());
        assertFalse(queue.hasEvents());
    }
}
