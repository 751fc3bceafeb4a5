package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The truck's rules in a race on stage 1: pickups, crushing, the crash and the finish. Objects
 * are moved onto the truck in the stage's arrays (level x and y in pixels, y up from the screen
 * bottom) and the game loop does the rest. The first truck has 6 * 100 / 7 = 85 health at most.
 */
public class TruckRulesTest {
    private RunningGame game;
    private Object truck;
    private Object level;

    @Before
    public void race() throws Exception {
        game = RunningGame.atMainMenu();
        game.raceFromMainMenu(false);
        truck = game.truck();
        level = game.level();
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    private int[] group(String name) throws Exception {
        return (int[]) RunningGame.read(level, name);
    }

    private long[] point(String name) throws Exception {
        return (long[]) RunningGame.read(truck, name);
    }

    private int field(String name) throws Exception {
        return ((Integer) game.get(name)).intValue();
    }

    /** Puts a pickup, 24 pixels wide, on the right rear wheel and waits until it is collected. */
    private void runOver(String name, int index) throws Exception {
        long[] wheel = point("rightRearPoint");
        int[] pickups = group(name);
        pickups[index + 1] = (int) (wheel[1] >> 10);
        pickups[index] = (int) (wheel[0] >> 10) - 12;
        long end = System.currentTimeMillis() + 5000L;
        while (pickups[index] != -1 && System.currentTimeMillis() < end) {
            Thread.sleep(10L);
        }
        assertEquals(-1, pickups[index]);
        assertEquals(-1, pickups[index + 1]);
        game.frames(3);
    }

    @Test
    public void repairKitsHealUpToTheMaximumAndMinesHurtAndCostPoints() throws Exception {
        game.set("health", Integer.valueOf(50));
        runOver("repairKits", 0);
        assertEquals(60, field("health"));
        assertEquals(20, field("score"));
        game.set("health", Integer.valueOf(80));
        runOver("repairKits", 2);
        assertEquals(85, field("health"));
        assertEquals(40, field("score"));
        runOver("mines", 0);
        assertEquals(65, field("health"));
        assertEquals(30, field("score"));
        // The truck blinks for a second after a hit.
        assertTrue(((Long) RunningGame.read(truck, "timerDeadline")).longValue() > System.currentTimeMillis());
    }

    @Test
    public void aCrushedCarCountsOnceWhenItsCrushPassesTwenty() throws Exception {
        byte[] crush = (byte[]) RunningGame.read(level, "carCrush");
        int[] steps = (int[]) game.get("stepScores");
        // The car, 32 wide, under the middle of the left rear wheel, at the stage's height. The
        // truck rolls off it once it is flattened, and is then driven onto it again.
        for (int pass = 0; pass < 2; pass++) {
            group("cars")[0] = (int) (point("leftRearPoint")[0] >> 10) - 16;
            long end = System.currentTimeMillis() + 5000L;
            while (crush[0] <= 20 + 7 * pass && System.currentTimeMillis() < end) {
                int counted = steps[0];
                if (crush[0] <= 20) {
                    assertEquals(0, counted);
                }
                Thread.sleep(5L);
            }
            game.frames(10);
            assertEquals(1, steps[0]);
            assertEquals(20, field("score"));
        }
        assertEquals(28, crush[0]);
    }

    @Test
    public void damageToZeroCrashesTheTruckAndLosesTheRaceAfterTwentyFrames() throws Exception {
        game.set("health", Integer.valueOf(15));
        runOver("mines", 0);
        assertEquals(0, field("health"));
        assertTrue(((Integer) RunningGame.read(truck, "crashFrame")).intValue() > 0);
        // While crashing the loop does not read the keys.
        game.hold(RunningGame.UP);
        game.frames(2);
        assertFalse(((Boolean) RunningGame.read(truck, "throttleKey")).booleanValue());
        Object keys = game.get("inputQueue");
        assertTrue(((Boolean) keys.getClass().getMethod("hasEvents").invoke(keys)).booleanValue());
        game.await(19);
        game.release(RunningGame.UP);
        assertFalse(((Boolean) game.get("raceWon")).booleanValue());
        assertEquals(21, ((Integer) RunningGame.read(truck, "crashFrame")).intValue());
    }

    @Test
    public void theRaceIsWonWhenTheFrontLeftWheelReachesTwoWheelbasesBeforeTheLastPoint() throws Exception {
        long[] ground = (long[]) RunningGame.read(level, "fixedX");
        long wheelBase = ((Long) RunningGame.read(truck, "wheelBase")).longValue();
        int last = ground.length - 1;
        // The stage now ends so that the line is 30 pixels ahead of the wheel.
        long line = point("frontLeftWheel")[0] + (30 << 10);
        ground[last - 1] = line + 2 * wheelBase - (32 << 10);
        ground[last] = line + 2 * wheelBase;
        game.frames(5);
        assertEquals(4, game.state());
        game.hold(RunningGame.UP);
        game.await(19);
        game.release(RunningGame.UP);
        assertTrue(((Boolean) game.get("raceWon")).booleanValue());
        assertTrue(point("frontLeftWheel")[0] >> 10 >= line >> 10);
    }
}
