package com.oblanex.monstertruck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BitmapFont;

/**
 * Wrapping and scrolling of the small font. Its images need the emulator's device, so a game is
 * started first. In font_small.ssf every digit advances 7 pixels and the space 4; lines are 13
 * high.
 */
public class BitmapFontTest {
    private static RunningGame game;
    private static BitmapFont font;
    private static Graphics g;

    @BeforeClass
    public static void load() throws Exception {
        game = RunningGame.start();
        font = new BitmapFont(new DataInputStream(BitmapFontTest.class.getResourceAsStream("/font_small.ssf")), null);
        g = Image.createImage(100, 100).getGraphics();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    private static int[] wrap(String text, int width) {
        return font.wrapText(text.toCharArray(), width);
    }

    @Test
    public void wrapBreaksAfterTheLastSpaceThatFitsOnNewlinesAndInsideTooLongWords() {
        assertEquals(13, font.getLineHeight());
        // "00 11" is 7 + 7 + 4 + 7 + 7 = 32 pixels.
        assertArrayEquals(new int[] {0}, wrap("00 11", 32));
        assertArrayEquals(new int[] {0, 3}, wrap("00 11", 31));
        assertArrayEquals(new int[] {0, 3, 6}, wrap("00 11 22", 25));
        assertArrayEquals(new int[] {0, 3}, wrap("00\n11", 100));
        assertArrayEquals(new int[] {0, 2, 4}, wrap("000000", 14));
        assertArrayEquals(new int[] {0, 2, 4}, wrap("000 11", 14));
        assertArrayEquals(new int[] {0}, wrap("", 50));
    }

    private static int scroll(String text, int w, int h, int scroll, int barWidth) {
        return font.drawScrollingText(g, text.toCharArray(), 0, 0, w, h, Graphics.TOP | Graphics.LEFT, scroll, barWidth, 0);
    }

    @Test
    public void scrollIsClampedToTheHeightTheTextExceedsTheBoxBy() {
        // Three lines, 39 pixels, in a box 20 high: scroll runs from 0 to 19.
        assertEquals(19, scroll("0\n1\n2", 50, 20, 100, 0));
        assertEquals(7, scroll("0\n1\n2", 50, 20, 7, 0));
        assertEquals(0, scroll("0\n1\n2", 50, 20, -5, 0));
        assertEquals(0, scroll("0\n1\n2", 50, 60, 10, 0));
        // The scroll bar's pixels are taken from the wrap width: "00 11" then needs two lines.
        assertEquals(0, scroll("00 11", 32, 13, 5, 0));
        assertEquals(5, scroll("00 11", 32, 13, 5, 4));
    }
}
