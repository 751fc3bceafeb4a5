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
            if (gameCanvas.state == 4) {
                gameCanvas.track.rightSoftKey = false;
                gameCanvas.track.levelRows = false;
                gameCanvas.track.sprite2Collected = false;
                gameCanvas.track.world = false;
                gameCanvas.lapTimer.pause();
                gameCanvas.soundOn = false;
                if (gameCanvas.sceneView.soundManager.isPlaying(gameCanvas.sceneView.gameMusicId))
                    gameCanvas.sceneView.soundManager.stop(gameCanvas.sceneView.gameMusicId);
                gameCanvas.sceneView.loadAsset(10);
                gameCanvas.sceneView.loadAsset(9);
                gameCanvas.setMenu(4);
                gameCanvas.cursor = 0;
                // Moving to 23 means the check below also runs for this case, giving a second
                // setMenu(4) call with keepCursor set.
                gameCanvas.state = 23;
            } else {
                gameCanvas.soundOn = false;
                if (gameCanvas.sceneView.soundManager.isPlaying(gameCanvas.sceneView.mainMusicId))
                    gameCanvas.sceneView.soundManager.stop(gameCanvas.sceneView.mainMusicId);
            }
            if (gameCanvas.state == 6) {
                gameCanvas.keepCursor = true;
                gameCanvas.setMenu(1);
                gameCanvas.keepCursor = false;
            }
            if (gameCanvas.state == 23) {
                gameCanvas.keepCursor = true;
                gameCanvas.setMenu(4);
                gameCanvas.keepCursor = false;
            }
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Calls gameLoop until running is cleared, then ends the MIDlet from this thread.
     */
    public void run() {
        running = true;
        while (running) {
            gameCanvas.gameLoop();
        }
        notifyDestroyed();
    }

}
