/*
 * Checks a race on stage 1 by driving the game through RunningGame and reading the fields of the
 * screen, the truck and the truck's track by reflection. Every test starts on the main menu, goes
 * into the race with raceFromMainMenu(false), and is ended by stop(). The positions and speeds
 * read back are fixed point; cruise shifts centerX right by 10 bits to get pixels. The tests hold
 * and release keys across frames, and each frame is a 45 ms sleep, so the race loop runs on its
 * own thread between the checks.
 */
package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A race on stage 1: driving, crushing, pickups, the crash, the finish, the screens after it,
 * the pause menu and the host's pause and rotation.
 */
public class RaceTest {
    /**
     * These are the indexes of stepScores that crushing vehicles must fill; the next array holds
     * the indexes that pickups fill.
     */
    private static final int[] VEHICLES = {0, 8, 1, 2};
    private static final int[] PICKUPS = {4, 3, 6, 5, 7};

    private RunningGame game;

    @Before
    public void start() throws Exception {
        game = RunningGame.atMainMenu();
        game.raceFromMainMenu(false);
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    /**
     * Reads the field through Number, so both int and long fields of the truck can be read.
     */
    private long truckLong(String name) throws Exception {
        return ((Number) RunningGame.read(game.truck(), name)).longValue();
    }

    private boolean flag(String name) throws Exception {
        return ((Boolean) game.get(name)).booleanValue();
    }

    private String clock() throws Exception {
        // The timer class comes from the jar's own class loader, so format(4) is called
        // reflectively. Comparing the strings it returns shows whether the clock is moving.
        Object timer = game.get("lapTimer");
        return (String) timer.getClass().getMethod("format", int.class).invoke(timer, Integer.valueOf(4));
    }

    @Test
    public void throttleBrakeTiltAndJump() throws Exception {
        long x = truckLong("centerX");
        // In the race, '2' works the throttle: after 8 frames both speed and centerX have risen.
        game.hold('2');
        game.frames(8);
        long fast = truckLong("speed");
        assertTrue(fast > 0L && truckLong("centerX") > x);
        game.release('2');
        game.frames(1);
        // One frame after the key is released, the speed has already dropped, so the truck slows
        // while coasting.
        assertTrue(truckLong("speed") < fast);
        game.hold(RunningGame.DOWN);
        game.frames(25);
        game.release(RunningGame.DOWN);
        // Braking goes on into reverse.
        assertTrue(truckLong("speed") < 0L);
        game.hold(RunningGame.UP);
        game.hold(RunningGame.LEFT);
        game.frames(4);
        game.release(RunningGame.LEFT);
        // The nose lifts: the body angle turns from 0 towards 90.
        int body = ((Integer) RunningGame.read(game.truck(), "steerHeading")).intValue();
        assertTrue(body > 0 && body < 90);
        // At full throttle the first car throws the truck into the air.
        boolean jumped = false;
        // Reads airborne before each of up to 100 frames and stops as soon as it is true.
        for (int i = 0; i < 100 && !jumped; i++) {
            jumped = ((Boolean) RunningGame.read(game.truck(), "airborne")).booleanValue();
            game.frames(1);
        }
        game.release(RunningGame.UP);
        assertTrue(jumped);
    }

    @Test
    public void eachVehicleKindIsCrushedAndScored() throws Exception {
        // Slowly enough for the crush of each kind to pass its threshold, past the first trailer.
        game.cruise(3000L, 4500L, 1160);
        int[] counts = (int[]) game.get("stepScores");
        for (int kind : VEHICLES) {
            assertTrue("kind " + kind, counts[kind] > 0);
        }
        byte[] cars = (byte[]) RunningGame.read(game.level(), "carCrush");
        // The first car's crush stage has to be above 20.
        assertTrue(cars[0] > 20);
    }

    @Test
    public void eachPickupKindIsCollectedAndRemoved() throws Exception {
        game.cruise();
        int[] counts = (int[]) game.get("stepScores");
        // The score must equal the sum of each count times its value in the renderer's statValues.
        int[] values = (int[]) RunningGame.read(game.get("renderer"), "statValues");
        int score = 0;
        for (int i = 0; i < counts.length; i++) {
            score += counts[i] * values[i];
        }
        for (int kind : PICKUPS) {
            assertTrue("kind " + kind, counts[kind] > 0);
        }
        assertEquals(score, ((Integer) game.get("score")).intValue());
        // A mine coordinate of -1 marks the mine as taken.
        assertEquals(-1, ((int[]) RunningGame.read(game.level(), "mines"))[0]);
    }

    @Test
    public void damageToNothingWrecksTheTruckAndLosesTheRace() throws Exception {
        // Health that the repair kit on the way raises to 15, and the mine after it takes 20.
        game.set("health", Integer.valueOf(5));
        game.cruise();
        // A crashFrame above 20 shows the crash is running; the race then ends in state 19 and is
        // lost.
        assertTrue(truckLong("crashFrame") > 20L);
        game.await(19);
        assertFalse(flag("raceWon"));
    }

    @Test
    public void reachingTheFlagsWinsAndStopsTheClock() throws Exception {
        game.cruise();
        game.await(19);
        assertTrue(flag("raceWon"));
        String time = clock();
        // After 25 frames the clock string is unchanged and the speed is 0, so both stop at the
        // finish.
        game.frames(25);
        assertEquals(time, clock());
        assertEquals(0L, truckLong("speed"));
    }

    @Test
    public void raceEndShowsTheResultTheMarksTheTallyAndTheTable() throws Exception {
        // Setting raceOver without raceWon ends the race as a loss.
        game.set("raceOver", Boolean.TRUE);
        game.toRankings();
        byte[][] table = (byte[][]) game.get("rankTable");
        int players = 0;
        for (int i = 0; i < table.length; i++) {
            // Exactly one row has id 0, and the rows ascend by their column 5.
            players += table[i][0] == 0 ? 1 : 0;
            assertTrue(i == 0 || table[i - 1][5] <= table[i][5]);
        }
        assertEquals(1, players);
        game.press(RunningGame.FIRE);
        // Lost: back to the stage menu to try again, nothing saved.
        game.await(12);
        // After a loss nothing is written to mjgame2.
        assertNull(game.record("mjgame2"));
    }

    @Test
    public void pauseMenuEntries() throws Exception {
        // RSK pauses into state 23, and the clock stays frozen for 25 frames.
        game.press(RunningGame.RSK);
        game.await(23);
        String time = clock();
        game.frames(25);
        assertEquals(time, clock());
        // In the pause menu, row 2 toggles sound and row 3 toggles vibration, each leaving the
        // cursor on its row. Row 4 opens state 9, and RSK returns to the pause menu.
        game.choose(2);
        assertTrue(flag("m_soundOn"));
        assertEquals(2, ((Integer) game.get("cursorY")).intValue());
        game.press(RunningGame.DOWN);
        game.press(RunningGame.FIRE);
        assertTrue(flag("m_vibration"));
        game.press(RunningGame.DOWN);
        game.press(RunningGame.FIRE);
        game.await(9);
        game.press(RunningGame.RSK);
        game.await(23);
        game.choose(5);
        game.await(13);
        // In state 13 the right soft key shows text 13 of the string table.
        assertEquals(game.texts()[13], game.get("softkeyRight"));
        game.press(RunningGame.RSK);
        game.await(23);
        // Row 0 resumes the race (state 4), so the clock moves again.
        game.choose(0);
        game.await(4);
        game.frames(25);
        assertFalse(time.equals(clock()));
        game.press(RunningGame.RSK);
        game.await(23);
        // Row 1 leads to state 20 with the clock back at 00:00; RSK and FIRE then enter the race
        // again.
        game.choose(1);
        game.await(20);
        assertEquals("00:00", clock());
        game.press(RunningGame.RSK);
        game.press(RunningGame.FIRE);
        game.await(4);
        game.press(RunningGame.RSK);
        game.await(23);
        game.choose(5);
        game.await(13);
        game.press(RunningGame.LSK);
        game.await(5);
        // Row 5 and then LSK lead back to the main menu, and the screen no longer holds a truck.
        assertNull(game.get("truck"));
    }

    @Test
    public void hostPauseAndTurnToLandscape() throws Exception {
        game.hold(RunningGame.UP);
        game.frames(2);
        // When the host hides the game, it pauses into state 23, clears the held throttle and
        // turns sound off.
        game.call("hideNotify");
        game.await(23);
        assertFalse(((Boolean) RunningGame.read(game.truck(), "throttleKey")).booleanValue());
        assertFalse(flag("m_soundOn"));
        game.release(RunningGame.UP);
        game.choose(0);
        game.await(4);
        // A wide size pauses the game again, and FIRE is ignored until the portrait size returns.
        game.call("sizeChanged", Integer.valueOf(640), Integer.valueOf(360));
        game.await(23);
        // While the screen is wide the loop holds and drops keys.
        game.press(RunningGame.FIRE);
        game.frames(3);
        assertEquals(23, game.state());
        game.call("sizeChanged", Integer.valueOf(360), Integer.valueOf(640));
        game.press(RunningGame.FIRE);
        game.await(4);
    }
}
