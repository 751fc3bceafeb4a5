/*
 * Walks the exit path from the main menu: it asks, is answered, and the MIDlet ends. There is no
 * stop afterwards because the MIDlet is already gone.
 */
package com.oblanex.monstertruck;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving the game; it ends the MIDlet, so it runs alone in its JVM. */
public class ExitTest {
    @Test
    public void exitAsksFirstAndThenEndsTheMidlet() throws Exception {
        RunningGame game = RunningGame.atMainMenu();
        game.choose(6);
        game.await(13);
        game.press(RunningGame.RSK);
        game.await(5);
        game.press(RunningGame.FIRE);
        game.await(13);
        game.press(RunningGame.LSK);
        game.frames(10);
        // The MIDlet's own running flag is false, and the emulator no longer reports it as the
        // current MIDlet.
        assertFalse(((Boolean) RunningGame.read(game.midlet, "running")).booleanValue());
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
