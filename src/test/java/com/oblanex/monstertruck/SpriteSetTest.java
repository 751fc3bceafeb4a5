package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.SpriteSet;

/** Sprite drawing; its images need the emulator's device, so a game is started first. */
public class SpriteSetTest {
    @Test
    public void aMirroredAnimationEndsAtItsPosition() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            // One 24x40 frame, drawn right of x and above y; mirrored it lies left of x.
            SpriteSet explosion = new SpriteSet(new DataInputStream(SpriteSetTest.class.getResourceAsStream("/explosion_inicio.lqa")));
            Image image = Image.createImage(100, 100);
            Graphics g = image.getGraphics();
            g.setColor(0x123456);
            g.fillRect(0, 0, 100, 100);
            explosion.drawTimed(g, 0, 0L, 50, 50, true, 2);
            int[] rgb = new int[100 * 100];
            image.getRGB(rgb, 0, 100, 0, 0, 100, 100);
            assertNotEquals(0x123456, rgb[30 * 100 + 30] & 0xffffff);
            assertEquals(0x123456, rgb[30 * 100 + 60] & 0xffffff);
        } finally {
            game.stop();
        }
    }
}
