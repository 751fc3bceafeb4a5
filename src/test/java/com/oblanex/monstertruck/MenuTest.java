/*
 * Checks the main menu and the screens it opens by driving a headless run of the game through
 * RunningGame. Key presses, pointer touches and host calls go in, and the GameScreen's fields are
 * read back by reflection. Each test gets a fresh run that starts on the main menu in start() and
 * ends in stop(), so no test sees another's menu position or settings.
 */
package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The main menu and what it opens: options, help and about, more games; the touch keypad. */
public class MenuTest {
    private RunningGame game;

    @Before
    public void start() throws Exception {
        game = RunningGame.atMainMenu();
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    /**
     * Reads cursorY reflectively, so the boxed Integer has to be unwrapped.
     */
    private int cursor() throws Exception {
        return ((Integer) game.get("cursorY")).intValue();
    }

    @Test
    public void mainMenuMovesWithinItsItemsAndSelectsByText() throws Exception {
        String[] items = (String[]) game.get("itemList");
        // More games is offered because the manifest sets URL_ECAP_GMG.
        assertEquals(7, items.length);
        // UP on row 0 leaves the cursor at 0, so the top is a hard stop and does not wrap.
        game.press(RunningGame.UP);
        assertEquals(0, cursor());
        // From row 0, '8' moves down one row and DOWN one more, giving 2; then '2' moves back up
        // to 1, so the digit keys act as DOWN and UP.
        game.press('8');
        game.press(RunningGame.DOWN);
        assertEquals(2, cursor());
        game.press('2');
        assertEquals(1, cursor());
        // Eight DOWN presses from row 1 would pass the end, yet the cursor stops on row 6, the
        // last of the 7 items.
        for (int i = 0; i < 8; i++) {
            game.press(RunningGame.DOWN);
        }
        assertEquals(6, cursor());
        assertEquals(game.texts()[7], items[6]);
        // '5' selects the row as FIRE does; the last row leads to state 13.
        game.press('5');
        game.await(13);
    }

    @Test
    public void optionsToggleSoundAndVibrationAndChangeTheLanguage() throws Exception {
        game.choose(2);
        game.await(6);
        // atMainMenu answered sound off, so one toggle turns it on. The row label is rebuilt, and
        // the cursor stays on the row that was toggled.
        game.press(RunningGame.FIRE);
        assertTrue(((Boolean) game.get("m_soundOn")).booleanValue());
        assertEquals("Sound ON", ((String[]) game.get("itemList"))[0]);
        assertEquals(0, cursor());
        game.press(RunningGame.DOWN);
        game.press(RunningGame.FIRE);
        assertTrue(((Boolean) game.get("m_vibration")).booleanValue());
        assertEquals("Vibration ON", ((String[]) game.get("itemList"))[1]);
        assertEquals(1, cursor());
        game.press(RunningGame.DOWN);
        // Row 2 opens the state-22 list, the same one atMainMenu answers on the first run. Its row
        // 2 shows text 11 of the string table, and selecting it switches every string to Spanish.
        game.press(RunningGame.FIRE);
        game.await(22);
        assertEquals(game.texts()[11], ((String[]) game.get("itemList"))[2]);
        game.press(RunningGame.FIRE);
        game.await(6);
        assertEquals("Sonido SÍ", ((String[]) game.get("itemList"))[0]);
        // The language choice is saved as the text "0#" in the store mjgameIdiom2.
        assertEquals("0#", game.record("mjgameIdiom2"));
        // Row 3 leads back to state 5, the main menu, whose first row now comes from the new
        // table.
        game.choose(3);
        game.await(5);
        assertEquals("Campeonato", ((String[]) game.get("itemList"))[0]);
    }

    @Test
    public void helpAndAboutScrollAndGoBack() throws Exception {
        game.choose(4);
        game.await(9);
        // Each frame is a 45 ms sleep, so DOWN is held for about 6.75 s, long enough to reach the
        // end of the text.
        game.hold(RunningGame.DOWN);
        game.frames(150);
        int bottom = ((Integer) game.get("textScroll")).intValue();
        game.frames(10);
        game.release(RunningGame.DOWN);
        // The help is taller than its box, and the font stops the scroll at its end; the loop
        // may have added one since the last frame.
        assertTrue(bottom > 0);
        assertTrue(Math.abs(bottom - ((Integer) game.get("textScroll")).intValue()) <= 1);
        game.hold(RunningGame.UP);
        game.frames(20);
        game.release(RunningGame.UP);
        // Holding UP for 20 frames has to pull the text back by more than 10 units, so held keys
        // scroll both ways.
        assertTrue(((Integer) game.get("textScroll")).intValue() < bottom - 10);
        game.press(RunningGame.RSK);
        game.await(5);
        // Back on the main menu the cursor is still on Help; About is the next row.
        game.press(RunningGame.DOWN);
        game.press(RunningGame.FIRE);
        game.await(8);
        // Entry 24 of the string table is the about text.
        assertTrue(game.texts()[24].startsWith("Version 1.0.0"));
        game.press(RunningGame.RSK);
        game.await(5);
    }

    @Test
    public void moreGamesAsksTheDeviceToOpenTheManifestUrl() throws Exception {
        final List<String> requests = new ArrayList<String>();
        // The emulator reports the device request to open a page as a Message, and the listener
        // keeps each message text so the manifest URL can be found.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.add(text);
            }
        });
        // Sound is forced on to check that opening more games turns it off.
        game.set("m_soundOn", Boolean.TRUE);
        game.choose(3);
        game.frames(10);
        // After 10 frames the game is still on the main menu (state 5).
        assertEquals(5, game.state());
        assertFalse(((Boolean) game.get("m_soundOn")).booleanValue());
        assertTrue(requests.toString(), requests.toString().contains("http://localhost/"));
    }

    @Test
    public void touchKeypadSendsTheKeysOfItsCells() throws Exception {
        // Points are in the 360 by 640 portrait screen. The cell at 180,595 sends a down key, and
        // the cell at 180,535 sends an up key.
        game.touch(180, 595);
        assertEquals(1, cursor());
        game.touch(180, 535);
        assertEquals(0, cursor());
        // A touch on a gap or on a key layout 1 leaves empty sends nothing.
        game.touch(45, 595);
        assertEquals(0, cursor());
        // The cell at 45,535 selects, as FIRE does, and leads to state 24. Zeroing levelStartTime
        // skips the 5 s intro wait.
        game.touch(45, 535);
        game.await(24);
        game.set("levelStartTime", Long.valueOf(0L));
        game.await(7);
        // In state 7 the cells at 315,565 and 45,565 move the cursor down and up, and the cell at
        // 315,535 leads to state 5.
        game.touch(315, 565);
        assertEquals(1, cursor());
        game.touch(45, 565);
        assertEquals(0, cursor());
        game.touch(315, 535);
        game.await(5);
    }
}
