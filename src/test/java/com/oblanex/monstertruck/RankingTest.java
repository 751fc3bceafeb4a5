package com.oblanex.monstertruck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The judges' mark at the end of a race, the top three that the rankings screen opens the next
 * stage for, and the reset of the main menu's cheat codes. A race is ended by marking pickups
 * taken (their coordinates -1) and crush stages in stage 1's arrays and setting raceWon and
 * raceOver; the loop then marks it.
 * Stage 1 has 1 bonus and 2 repair kits (3 good pairs), 1 gem and 1 mine (4 bad entries) and 5
 * vehicles: 2 cars, a van, a bus and a trailer.
 */
public class RankingTest {
    private RunningGame game;

    @Before
    public void start() throws Exception {
        game = RunningGame.atMainMenu();
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    private int[] group(String name) throws Exception {
        return (int[]) RunningGame.read(game.level(), name);
    }

    private void crush(String name, int... stages) throws Exception {
        byte[] crush = (byte[]) RunningGame.read(game.level(), name);
        for (int i = 0; i < stages.length; i++) {
            crush[i] = (byte) stages[i];
        }
    }

    private byte[][] table() throws Exception {
        return (byte[][]) game.get("rankTable");
    }

    /** The player is row 0, id 0; the last rivals get 40, the others 4 times their id. */
    private void rivals(int strong) throws Exception {
        byte[][] table = table();
        for (int id = 1; id < 10; id++) {
            byte part = (byte) (id >= 10 - strong ? 10 : id);
            table[id] = new byte[] {(byte) id, part, part, part, part, (byte) (4 * part)};
        }
    }

    private void winRace() throws Exception {
        game.set("raceWon", Boolean.TRUE);
        game.set("raceOver", Boolean.TRUE);
        game.await(19);
    }

    /** Through the race end, the judges and the score tally to the rankings, and on. */
    private void leaveRankings() throws Exception {
        game.toRankings();
        game.press(RunningGame.FIRE);
    }

    private static String times(String text, int count) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < count; i++) {
            all.append(text);
        }
        return all.toString();
    }

    @Test
    public void aWonRaceInTheTopThreeSavesProgressAndUnlocksTheNextStage() throws Exception {
        game.raceFromMainMenu(false);
        // Every good pickup taken: 20 + 10 * 3 / 3.
        group("bonuses")[0] = -1;
        group("repairKits")[0] = -1;
        group("repairKits")[2] = -1;
        // Every vehicle at its last crush stage (20 to 29 for cars and vans, 40 to 59 for the
        // others): + 10 * 5 / 5.
        crush("carCrush", 20, 29);
        crush("vanCrush", 25);
        crush("busCrush", 40);
        crush("trailerCrush", 59);
        // The mine taken: - 6 * 1 / 4.
        group("mines")[0] = -1;
        rivals(2);
        game.set("score", Integer.valueOf(150));
        winRace();
        byte[][] table = table();
        // 39 splits as 9, 10, 10, 10: no part goes above 10. Sorted by total, the player is
        // third, behind the two rivals with 40.
        assertArrayEquals(new byte[] {0, 9, 10, 10, 10, 39}, table[7]);
        int[] ids = {1, 2, 3, 4, 5, 6, 7, 0, 8, 9};
        for (int row = 0; row < 10; row++) {
            assertEquals(ids[row], table[row][0]);
        }

        leaveRankings();
        game.await(12);
        assertEquals(2, ((Integer) game.get("maxLevel")).intValue());
        assertEquals(2, ((Byte) game.get("currentLevel")).intValue());
        Object timer = game.get("lapTimer");
        String time = (String) timer.getClass().getMethod("format", int.class).invoke(timer, Integer.valueOf(4));
        // Stage reached, truck, trucks unlocked, 9 stat totals, 10 best times, 10 best scores,
        // stages finished.
        assertEquals("2#1#3#" + times("0#", 9) + time + "#" + times("null#", 9) + "150#" + times("0#", 9) + "1#",
                game.record("mjgame2"));
    }

    @Test
    public void aWonRaceInFourthPlaceGoesBackToTheStageMenuWithoutSaving() throws Exception {
        game.raceFromMainMenu(false);
        // 2 of 3 good pairs: + 20 / 3.
        group("bonuses")[0] = -1;
        group("repairKits")[2] = -1;
        // A car at 20, the van at 29 and the trailer at 59 count; a car at 19 and the bus at 39
        // do not: + 30 / 5.
        crush("carCrush", 19, 20);
        crush("vanCrush", 29);
        crush("busCrush", 39);
        crush("trailerCrush", 59);
        // Both bad pairs: - 12 / 4.
        group("gems")[0] = -1;
        group("mines")[0] = -1;
        rivals(3);
        winRace();
        // 20 + 6 + 6 - 3 = 29, split 7, 8, 7, 7, fourth behind three rivals with 40.
        assertArrayEquals(new byte[] {0, 7, 8, 7, 7, 29}, table()[6]);

        leaveRankings();
        game.await(12);
        assertEquals(1, ((Integer) game.get("maxLevel")).intValue());
        assertEquals(1, ((Integer) game.get("cursorY")).intValue());
        assertNull(game.record("mjgame2"));
    }

    @Test
    public void aLostRaceCostsTenAndANegativeMarkZeroesThePlayersRow() throws Exception {
        game.raceFromMainMenu(false);
        // No real stage goes below 0: taken bad pairs are divided by bad entries, so they cost at
        // most half their weight. A stage without vehicles (bad items weigh 12) whose gem and mine
        // groups hold one entry each, both taken, does: 20 - 12 * 2 / 2, less 10 for the lost
        // race. The race is lost by a crash, during which the loop does not look for pickups in
        // these groups.
        Object level = game.level();
        RunningGame.write(game.truck(), "crashFrame", Integer.valueOf(1));
        game.frames(2);
        for (String name : new String[] {"cars", "vans", "buses", "trailers"}) {
            RunningGame.write(level, name, new int[0]);
        }
        for (String name : new String[] {"carCrush", "vanCrush", "busCrush", "trailerCrush"}) {
            RunningGame.write(level, name, new byte[0]);
        }
        RunningGame.write(level, "gems", new int[] {-1});
        RunningGame.write(level, "mines", new int[] {-1});
        game.await(19);
        assertFalse(((Boolean) game.get("raceWon")).booleanValue());
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0}, table()[0]);
    }

    @Test
    public void aWrongDigitSendsACheatCodeBackToItsStart() throws Exception {
        // Without the reset, "0806" and "84" would complete the code.
        game.type("08069");
        game.type("84");
        assertFalse(((Boolean) game.get("cheatWin")).booleanValue());
        game.type("080684");
        assertTrue(((Boolean) game.get("cheatWin")).booleanValue());
        game.type("83789");
        game.type("464");
        assertEquals(3, ((Byte) game.get("LevelsNum")).intValue());
        game.type("8378464");
        assertEquals(10, ((Byte) game.get("LevelsNum")).intValue());
    }
}
