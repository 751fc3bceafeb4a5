package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.LapTimer;

/** The race clock: paused until resume, stop freezes it, and the times it prints. */
public class LapTimerTest {
    private final LapTimer timer = new LapTimer();

    @Test
    public void runsOnlyBetweenResumeAndPause() throws Exception {
        timer.start(0L);
        assertEquals("00:00", timer.format(4));
        Thread.sleep(1100L);
        assertEquals("00:00", timer.format(4));
        // A second resume must not restart the run, nor a second pause count it again.
        timer.resume();
        Thread.sleep(600L);
        timer.resume();
        Thread.sleep(600L);
        timer.pause();
        timer.pause();
        assertEquals("00:01", timer.format(4));
        Thread.sleep(1100L);
        assertEquals("00:01", timer.format(4));
    }

    @Test
    public void stopFreezesTheTimeForGood() throws Exception {
        timer.start(0L);
        timer.resume();
        Thread.sleep(1100L);
        timer.stop();
        assertEquals("00:01", timer.format(4));
        timer.resume();
        Thread.sleep(1100L);
        assertEquals("00:01", timer.format(4));
    }

    @Test
    public void formatPadsMinutesAndSecondsAndTheDigitsOrderAsTheTimes() {
        long[] times = {0L, 9999L, 59000L, 60000L, 65999L, 599000L, 600000L, 3599000L, 6000000L};
        String[] texts = {"00:00", "00:09", "00:59", "01:00", "01:05", "09:59", "10:00", "59:59", "100:00"};
        int previous = -1;
        for (int i = 0; i < times.length; i++) {
            timer.start(times[i]);
            String text = timer.format(4);
            assertEquals(texts[i], text);
            // GameScreen keeps the best time by comparing the digits with ':' as '0'.
            int value = Integer.parseInt(text.replace(':', '0'));
            assertTrue(text, value > previous);
            previous = value;
        }
    }
}
