/*
 * Each test drives a fresh game from the main menu with key presses and waits through RunningGame,
 * and reads or sets the game's fields by name to check the outcome. The game is created before
 * each test and stopped after it, so no progress carries between tests except through what a test
 * saves itself. The two private helpers chain: winStageOneByCheat ends on the stage menu, which is
 * where continueMenu has to start. Saved progress is checked in the "mjgame2" record, a
 * '#'-separated string.
 */
package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Championship, continue, quick race, truck and stage choice, saved progress, the end of the
 * championship, career stats and the cheats.
 */
public class ChampionshipTest {
    /**
     * Replaced before every test and stopped after it, so each test begins at the main menu with
     * nothing changed.
     */
    private RunningGame game;

    @Before
    public void start() throws Exception {
        game = RunningGame.atMainMenu();
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    private int intField(String name) throws Exception {
        // Unwraps any Number the game returns, so fields can be compared with int literals
        // whatever their boxed type.
        return ((Number) game.get(name)).intValue();
    }

    private void skipIntro() throws Exception {
        // Every caller runs this right after a championship or quick race begins, then waits
        // before acting on the truck choice.
        game.set("levelStartTime", Long.valueOf(0L));
    }

    /**
     * Types the win cheat, takes the given truck and wins stage 1 with '*'; ends on the stage
     * menu at stage 2.
     */
    private void winStageOneByCheat(int truck) throws Exception {
        // Typed on the main menu; the assertion confirms the cheat took before anything else runs.
        game.type("080684");
        assertTrue(((Boolean) game.get("cheatWin")).booleanValue());
        // The two '8's of the code also moved the cursor down.
        game.choose(0);
        game.await(24);
        skipIntro();
        game.await(7);
        // Truck 1 needs no presses; truck 2 needs one RIGHT, matching selectedTruck 2 in the quick
        // race test.
        for (int i = 1; i < truck; i++) {
            game.press(RunningGame.RIGHT);
        }
        game.press(RunningGame.FIRE);
        game.await(12);
        game.press(RunningGame.FIRE);
        game.await(20);
        game.press(RunningGame.FIRE);
        game.await(4);
        // With cheatWin set, '*' is what ends the race here, and the finished check confirms it
        // ended before the tally.
        game.press('*');
        game.await(15);
        assertTrue(((Boolean) game.get("finished")).booleanValue());
        game.tally();
        game.press(RunningGame.FIRE);
        game.await(12);
    }

    /** From the stage menu back to the main menu, then the championship's Continue menu. */
    private void continueMenu() throws Exception {
        // RSK leaves the stage menu for the main menu, where FIRE opens the Continue menu.
        game.press(RunningGame.RSK);
        game.await(5);
        game.press(RunningGame.FIRE);
        game.await(11);
    }

    @Test
    public void newChampionshipPlaysTheIntroThenOffersTheTrucks() throws Exception {
        // FIRE on the first main-menu item starts a championship: gameMode 1 with only stage 1
        // open.
        game.press(RunningGame.FIRE);
        game.await(24);
        assertEquals(1, intField("gameMode"));
        assertEquals(1, intField("maxLevel"));
        // Three frames are enough for scrollOffset to move away from 0.
        game.frames(3);
        // drawIntro slides the logo halves in from scrollOffset 0.
        Object renderer = game.get("renderer");
        assertTrue(((Integer) RunningGame.read(renderer, "scrollOffset")).intValue() > 0);
        skipIntro();
        game.await(7);
        // The right softkey showing texts()[11] is what marks the truck choice as reached.
        assertEquals(game.texts()[11], game.get("softkeyRight"));
    }

    @Test
    public void newChampionshipOverASavedOneAsksBeforeStarting() throws Exception {
        // A stage win first, so the Continue menu has saved progress to overwrite.
        winStageOneByCheat(1);
        continueMenu();
        game.choose(1);
        game.await(27);
        // The first question is left with RSK and only the second is answered with FIRE; maxLevel
        // back at 1 and usageCount at 0 show progress was reset.
        game.press(RunningGame.RSK);
        game.await(11);
        game.choose(1);
        game.await(27);
        game.press(RunningGame.FIRE);
        game.await(24);
        assertEquals(1, intField("maxLevel"));
        assertEquals(0, intField("usageCount"));
    }

    @Test
    public void continueGoesBackToTheSavedStageWithTheSavedTruck() throws Exception {
        winStageOneByCheat(2);
        // The record already holds the win, so clearing the in-memory fields next leaves the
        // record as the only source.
        assertTrue(game.record("mjgame2").startsWith("2#2#3#"));
        // Forget the progress in memory, so what follows comes from the record.
        game.set("selectedTruck", Integer.valueOf(-1));
        game.set("maxLevel", Integer.valueOf(0));
        continueMenu();
        game.press(RunningGame.FIRE);
        game.await(24);
        skipIntro();
        game.await(12);
        // All three values return from the record: truck 2, and stage 2 both open and current.
        assertEquals(2, intField("selectedTruck"));
        assertEquals(2, intField("maxLevel"));
        assertEquals(2, intField("currentLevel"));
    }

    @Test
    public void quickRaceGoesFromTheTruckStraightToTheRaceAndSavesNothing() throws Exception {
        // Item 1 of the main menu is the quick race, gameMode 2.
        game.choose(1);
        game.await(24);
        assertEquals(2, intField("gameMode"));
        skipIntro();
        game.await(7);
        game.press(RunningGame.RIGHT);
        game.press(RunningGame.FIRE);
        game.await(10);
        game.await(20);
        assertEquals(2, intField("selectedTruck"));
        game.press(RunningGame.FIRE);
        game.await(4);
        // Setting raceWon and raceOver directly ends the race as a win without driving it.
        game.set("raceWon", Boolean.TRUE);
        game.set("raceOver", Boolean.TRUE);
        game.toRankings();
        game.press(RunningGame.FIRE);
        game.await(5);
        // Even after a won quick race, no record exists.
        assertNull(game.record("mjgame2"));
    }

    @Test
    public void truckChoiceStaysWithinTheUnlockedTrucks() throws Exception {
        game.press(RunningGame.FIRE);
        game.await(24);
        skipIntro();
        game.await(7);
        // LEFT at the first truck keeps cursorY at 0, and four '6' presses stop at 2, so three
        // trucks are open at the start. cursorY counts from 0 and selectedTruck from 1: '4' moves
        // the cursor from 2 to 1, and FIRE then selects truck 2.
        game.press(RunningGame.LEFT);
        assertEquals(0, intField("cursorY"));
        for (int i = 0; i < 4; i++) {
            game.press('6');
        }
        assertEquals(2, intField("cursorY"));
        game.press('4');
        game.press(RunningGame.FIRE);
        game.await(10);
        game.await(12);
        assertEquals(2, intField("selectedTruck"));
        assertEquals(130, ((Integer) RunningGame.read(game.get("renderer"), "slideOffset")).intValue());
    }

    @Test
    public void stageChoiceRunsOverTheUnlockedStagesAndStartsThatStage() throws Exception {
        winStageOneByCheat(1);
        assertEquals(2, intField("currentLevel"));
        // Only stages 1 and 2 are open, so each pair of presses ends on the bound: the left pair
        // at 1 and the right pair at 2.
        game.press(RunningGame.LEFT);
        game.press('4');
        assertEquals(1, intField("currentLevel"));
        game.press(RunningGame.RIGHT);
        game.press('6');
        assertEquals(2, intField("currentLevel"));
        game.press(RunningGame.FIRE);
        game.await(20);
        assertEquals(2, intField("currentLevel"));
        String driver = (String) game.get("driverName");
        assertTrue(driver, driver.contains(game.texts()[59]));
        // Ground x is fixed point with 10 fraction bits, so ">> 10" turns the last point into
        // pixels.
        long[] ground = (long[]) RunningGame.read(game.level(), "fixedX");
        // Stage 2 is longer than stage 1 (2000 px).
        assertTrue(ground[ground.length - 1] >> 10 > 2000L);
    }

    @Test
    public void wonStageInTheTopThreeIsSavedAndOpensTheNextStage() throws Exception {
        game.press(RunningGame.FIRE);
        game.await(24);
        skipIntro();
        game.await(7);
        game.press(RunningGame.FIRE);
        game.await(12);
        game.press(RunningGame.FIRE);
        game.await(20);
        // Rivals this weak leave the top three to the player.
        byte[][] table = (byte[][]) game.get("rankTable");
        for (int i = 0; i < table.length; i++) {
            table[i][5] = 1;
        }
        game.press(RunningGame.FIRE);
        game.await(4);
        // cruise drives the race on without cheats; the weakened rivals leave the win to the
        // player.
        game.cruise();
        game.await(19);
        assertTrue(((Boolean) game.get("raceWon")).booleanValue());
        game.toRankings();
        game.press(RunningGame.FIRE);
        game.await(12);
        // The stage's best time and hit count are stored in slot 0, and the saved record must
        // carry the same values.
        assertEquals(2, intField("maxLevel"));
        assertEquals(1, intField("usageCount"));
        String time = ((String[]) game.get("bestTimes"))[0];
        int score = intField("score");
        assertEquals(score, ((int[]) game.get("bestHits"))[0]);
        String saved = game.record("mjgame2");
        assertTrue(saved, saved.startsWith("2#1#3#"));
        assertTrue(saved, saved.contains("#" + time + "#null#"));
        assertTrue(saved, saved.endsWith("#" + score + "#0#0#0#0#0#0#0#0#0#1#"));
    }

    @Test
    public void tenthStageWonEndsTheChampionshipAndUnlocksATruck() throws Exception {
        winStageOneByCheat(1);
        // Opens all ten stages directly. Nine RIGHT presses from stage 2 would reach 11, so
        // landing on 10 also shows the cap at maxLevel.
        game.set("maxLevel", Integer.valueOf(10));
        for (int i = 0; i < 9; i++) {
            game.press(RunningGame.RIGHT);
        }
        assertEquals(10, intField("currentLevel"));
        game.press(RunningGame.FIRE);
        game.await(20);
        game.press(RunningGame.FIRE);
        game.await(4);
        // cheatWin is still set from the helper, so '*' finishes stage 10 too.
        game.press('*');
        game.tally();
        game.press(RunningGame.FIRE);
        game.await(18);
        // centerX is read before and after five frames; a larger value shows the truck moving.
        long x = ((Long) RunningGame.read(game.truck(), "centerX")).longValue();
        game.frames(5);
        // The champion's truck drives along the strip.
        assertTrue(((Long) RunningGame.read(game.truck(), "centerX")).longValue() > x);
        game.press(RunningGame.FIRE);
        game.await(26);
        // LevelsNum bounds the truck cursor (after the stats cheat sets it to 10, the cursor stops
        // at 9), so 4 is one truck more than the three open at the start. The third record field
        // follows it (3 earlier, 4 now), while the leading fields are reset.
        assertEquals(4, intField("LevelsNum"));
        assertTrue(game.record("mjgame2").startsWith("0#0#4#"));
        game.press(RunningGame.FIRE);
        game.await(5);
    }

    @Test
    public void statsShowTheCareerFromTheContinueMenu() throws Exception {
        winStageOneByCheat(1);
        continueMenu();
        // Item 2 of the Continue menu shows the stats, which count the single win as usageCount 1.
        game.choose(2);
        game.await(16);
        assertEquals(1, intField("usageCount"));
        game.press(RunningGame.FIRE);
        game.await(11);
        game.choose(3);
        game.await(5);
    }

    @Test
    public void statsCheatOpensAllTrucksAndFillsTheStats() throws Exception {
        // The code is typed on the main menu and opens all ten trucks at once.
        game.type("8378464");
        assertEquals(10, intField("LevelsNum"));
        game.press(RunningGame.UP);
        game.press(RunningGame.UP);
        game.press(RunningGame.UP);
        game.press(RunningGame.FIRE);
        game.await(24);
        skipIntro();
        game.await(7);
        // Twelve RIGHT presses stop at cursorY 9, the tenth truck, because LevelsNum is 10.
        for (int i = 0; i < 12; i++) {
            game.press(RunningGame.RIGHT);
        }
        assertEquals(9, intField("cursorY"));
    }
}
