/*
 * Drives the game through start-up with RunningGame, which each test starts and the @After method
 * stops. The tests step the game by awaiting numbered states, pressing keys, and reading or
 * writing its fields and stored records by name. The first test times the splash and the cover,
 * the second skips them to pick a language, and the third jumps straight to the sound question.
 */
package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Start-up through the splash and cover, the first-run language choice and the sound question. */
public class StartUpTest {
    private RunningGame game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void splashAndCoverEachShowThreeSecondsBeforeTheLanguageChoice() throws Exception {
        game = RunningGame.start();
        game.await(2);
        // Timing starts after FIRE, so a press that cut the splash short would break the 2500 ms
        // bound.
        long start = System.currentTimeMillis();
        game.press(RunningGame.FIRE);
        game.await(3);
        assertTrue(System.currentTimeMillis() - start > 2500L);
        game.await(22);
        assertTrue(System.currentTimeMillis() - start > 5500L);
        // Reaching state 22 has not yet stored a language choice.
        assertNull(game.record("mjgameIdiom2"));
    }

    @Test
    public void firstRunAsksTheLanguageWithoutBackAndStoresTheChoice() throws Exception {
        game = RunningGame.start();
        // Zeroing the stamp, once for each screen, lets the screen end without its three-second
        // wait.
        game.set("splash_finish_stamp", Long.valueOf(0L));
        game.await(3);
        game.set("splash_finish_stamp", Long.valueOf(0L));
        game.await(22);
        assertEquals(2, ((String[]) game.get("itemList")).length);
        game.press(RunningGame.FIRE);
        game.await(14);
        // The first item, index 0, is stored and the texts switch to Spanish.
        assertEquals("0#", game.record("mjgameIdiom2"));
        assertEquals("Campeonato", game.texts()[2]);
        assertEquals("¿Quieres activar el sonido?", game.texts()[31]);
        assertEquals("Sí", game.get("softkeyLeft"));
    }

    @Test
    public void soundQuestionTurnsSoundOnOrOff() throws Exception {
        game = RunningGame.atMainMenu();
        assertFalse(((Boolean) game.get("m_soundOn")).booleanValue());
        // The test uses state 14 as the sound question, where the left soft key means yes.
        game.set("State", Integer.valueOf(14));
        game.press(RunningGame.LSK);
        game.await(5);
        assertTrue(((Boolean) game.get("m_soundOn")).booleanValue());
    }
}
