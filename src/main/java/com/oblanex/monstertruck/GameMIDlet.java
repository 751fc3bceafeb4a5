package com.oblanex.monstertruck;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

    private GameScreen gameCanvas;
    private Thread gameThread;
    public boolean running;

    /**
     * The canvas is shown and the loop thread started here rather than in startApp, so resuming
     * after a pause starts no second thread.
     */
    public GameMIDlet() {
        gameCanvas = new GameScreen(this);
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void startApp() {
    }

    public void pauseApp() {
        if (gameCanvas != null) {
            if (gameCanvas.State == GameScreen.ST_GAME) {
                gameCanvas.truck.steerRightKey = false;
                gameCanvas.truck.steerLeftKey = false;
                gameCanvas.truck.throttleKey = false;
                gameCanvas.truck.brakeKey = false;
                gameCanvas.lapTimer.pause();
                gameCanvas.m_soundOn = false;
                if (gameCanvas.renderer.soundManager.isPlaying(gameCanvas.renderer.gameMusicId))
                    gameCanvas.renderer.soundManager.stop(gameCanvas.renderer.gameMusicId);
                gameCanvas.renderer.loadAsset(10);
                gameCanvas.renderer.loadAsset(9);
                gameCanvas.setMenu(GameScreen.MENU_PAUSE);
                gameCanvas.cursorY = 0;
                // Moving to ST_MENU_PAUSE means the check below also runs for this case, giving a
                // second setMenu(MENU_PAUSE) call with keepCursor set.
                gameCanvas.State = GameScreen.ST_MENU_PAUSE;
            } else {
                gameCanvas.m_soundOn = false;
                if (gameCanvas.renderer.soundManager.isPlaying(gameCanvas.renderer.mainMusicId))
                    gameCanvas.renderer.soundManager.stop(gameCanvas.renderer.mainMusicId);
            }
            if (gameCanvas.State == GameScreen.ST_MENU_OPTIONS) {
                gameCanvas.keepCursor = true;
                gameCanvas.setMenu(GameScreen.MENU_OPTIONS);
                gameCanvas.keepCursor = false;
            }
            if (gameCanvas.State == GameScreen.ST_MENU_PAUSE) {
                gameCanvas.keepCursor = true;
                gameCanvas.setMenu(GameScreen.MENU_PAUSE);
                gameCanvas.keepCursor = false;
            }
        }
    }

    /**
     * The host ends the MIDlet: the loop is stopped, and gameThread is cleared so run does not
     * report an end the host already made.
     */
    public void destroyApp(boolean unconditional) {
        gameThread = null;
        running = false;
        gameCanvas.running = false;
    }

    /**
     * Calls gameLoop until running is cleared, then ends the MIDlet from this thread unless the
     * host has ended it.
     */
    public void run() {
        running = true;
        while (running) {
            gameCanvas.gameLoop();
        }
        if (gameThread != null)
            notifyDestroyed();
    }

}
