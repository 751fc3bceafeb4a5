/*
 * Draws every screen of the game onto a 320x240 Graphics and loads or releases the images,
 * sprites, fonts and music those screens use, keyed by numeric asset ids. loadAsset and
 * unloadAsset each add one to a shared progress counter and force a synchronous repaint, so
 * drawLoadingBar can show progress against the total set by resetProgress. prepareLevel builds a
 * fresh LevelScene, loads the race asset set and creates the player Vehicle from the scene's start
 * positions; unloadLevel walks the same id list back. The draw methods read state held on the
 * MainCanvas (selection, texts, reward counts, record table) and several of them advance their own
 * counters on each call (slideOffset, flashCount, itemIndex, stageIndex, explosionX,
 * recordBlinkCounter, scrollX), so they act as per-frame animations and expect one call per frame.
 * Many draw calls use fonts and images without checking them, so the matching loadAsset ids must
 * have run first.
 */
package com.oblanex.monstertruck;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.CameraMath;
import unnamed.Font;
import unnamed.MusicPlayer;

public final class GameScreenRenderer {
    /**
     * Owner of the game state: draw methods read its selection, texts and score arrays, and a few
     * write back into it (textScroll, nextShiftTime, sparks, playerCar).
     */
    private MainCanvas game;

    /**
     * Divisor for the loading bar fill width; it must be set to a positive count through
     * resetProgress before drawLoadingBar runs.
     */
    private int progressMax           = 0;
    /**
     * Raised by one on every loadAsset and unloadAsset call, including ids that match no case, so
     * a batch of N calls ends at N.
     */
    private int progress              = 0;
    private unnamed.Sprite splashSprite = null;
    private Image coverImage          = null;
    private unnamed.Sprite wheelSprite = null;
    private unnamed.Sprite carSprite   = null;
    private Image skyImage            = null;
    private Image menuBackgroundImage = null;
    public Image logoImage = null;
    private Image rolloverImage       = null;
    /**
     * Ten car images indexed 0..9, loaded from files numbered 1..10; screens index them with
     * selectedIndex or carCount - 1.
     */
    private Image[] carNumberImages   = null;
    /**
     * Ten images parallel to carNumberImages, drawn below the car image at the same index.
     */
    private Image[] lapNumberImages   = null;
    private Image carBarsImage        = null;
    private Image plateImage          = null;
    private unnamed.Sprite presenterSprite = null;
    private unnamed.Sprite iconSprite   = null;
    private Image menuBarImage        = null;
    private Image tileImage           = null;
    private Image healthBarImage      = null;
    private Image loadingImage        = null;
    private Image arrowImage          = null;
    private Image flagImage           = null;
    private Image starBarImage        = null;
    private Image tileRedImage        = null;
    private Image tileBlueImage       = null;
    private unnamed.Sprite flashPhotoSprite = null;
    private Font menuFont             = null;
    private Font smallFont            = null;
    private Font plateFont            = null;
    public  unnamed.Sprite obstacleSprite  = null;
    public  unnamed.Sprite truckSprite     = null;
    public  unnamed.Sprite carsSprite      = null;
    private unnamed.Sprite explosionSprite = null;
    private unnamed.Sprite distanceIconSprite = null;
    private unnamed.Sprite flashHorizontalSprite = null;
    public unnamed.Sprite particleSprite  = null;
    /**
     * Null until prepareLevel creates it; loadAsset(3) and unloadAsset(3) write its images and
     * tiles, so those ids need it to exist.
     */
    LevelScene scenery;
    /**
     * Cycles 0..10 in drawRecordTable; the selected car's row is shown only while it is above 4.
     */
    private byte recordBlinkCounter;
    public MusicPlayer musicPlayer = new MusicPlayer();
    /**
     * -1 marks music not yet loaded, so loadAsset(24) loads main.mid once and keeps the returned
     * id.
     */
    public int mainMusicId = -1;
    /**
     * Same -1 rule for game.mid through loadAsset(25); unloadAsset(25) only stops it and keeps the
     * id, so a later loadAsset(25) does not reload.
     */
    public int gameMusicId = -1;
    /**
     * Opens the .lqa sprite and .ssf font resources; PNG images and MIDI data go through the
     * static GameCanvas loaders instead.
     */
    public unnamed.GameCanvas resourceLoader;
    /**
     * Category values index rewardCounts, rewardTotals and categoryPoints, and are also the
     * iconSprite frame drawn for that category; they are static but not final, so a write anywhere
     * changes every screen.
     */
    public static byte CATEGORY_0    = 0;
    public static byte CATEGORY_8    = 8;
    public static byte CATEGORY_1    = 1;
    public static byte CATEGORY_2    = 2;
    public static byte CATEGORY_3    = 3;
    public static byte CATEGORY_7 = 7;
    public static byte CATEGORY_4   = 4;
    public static byte CATEGORY_6     = 6;
    public static byte CATEGORY_5 = 5;
    /**
     * Length used for rewardCounts in prepareLevel; it matches the nine entries of categoryPoints.
     */
    public static byte CATEGORY_COUNT = 9;
    /**
     * Points per item, indexed by category value; a row shows count times this, so 4 items in
     * category 3 show "x 4 = -40".
     */
    public static int[] categoryPoints = {20, 30, 50, -10, 20, -20, 50, 20, 20};
    /**
     * drawIntro draws the flash sprite or start text only while this is true.
     */
    public boolean countdownVisible = false;
    /**
     * Static horizontal position of the two logo halves in drawIntro; each frame it becomes 1 +
     * 4*scrollX/3, so 0 goes to 1, 2, 3, 5, 7, 10, 14. Nothing in this class resets it.
     */
    public static int scrollX    = 0;
    /**
     * Vertical offset of the stat rows during the start animation; it grows in
     * steps of 20 until it reaches 60.
     */
    protected int slideOffset   = 0;
    /**
     * Number of white flash frames drawn so far in the start animation.
     */
    protected int flashCount    = 0;
    /**
     * Count currently shown for the reward row that is being tallied.
     */
    public int       itemIndex  = 0;
    /**
     * Index of the reward row that is currently being tallied.
     */
    public int       stageIndex = 0;
    /**
     * X of the start explosion pair in screen units. It starts at 160 and jumps 480 at a time in
     * drawStagesWin.
     */
    private int explosionX = 160;


    /**
     * Only the loader is created here; scenery stays null until prepareLevel and every asset field
     * stays null until its loadAsset id runs.
     */
    public GameScreenRenderer(MainCanvas gameRef) {
        game = gameRef;
        resourceLoader = new unnamed.GameCanvas();
    }

    /**
     * Loads one asset by id into its field; most cases skip work when the field is already set,
     * while ids 4 and 7 reload every time, id 2 reloads the car for game.selectedCar and id 3
     * reloads the scene's tiles and objects. Ids with no case load nothing but still count toward
     * progress and trigger the repaint at the end.
     */
    public final void loadAsset(int assetId) {
        switch (assetId) {
            case 0: {
                if (splashSprite == null) {
                    splashSprite = new unnamed.Sprite(resourceLoader.openResource("splash.lqa"));
                }
                break;
            }

            case 1: {
                if (wheelSprite == null) {
                    wheelSprite = new unnamed.Sprite(resourceLoader.openResource("ruedas.lqa"));
                }
                break;
            }

            case 2: {
                // selectedCar 1..10 picks car1..car10; any other value leaves carSprite as it was,
                // which may still be null.
                switch (game.selectedCar) {
                    case 1: {
                        carSprite = new unnamed.Sprite(resourceLoader.openResource("car1.lqa"));
                        break;
                    }

                    case 2: {
                        carSprite = new unnamed.Sprite(resourceLoader.openResource("car2.lqa"));
                        break;
                    }

                    case 3: {
                        carSprite = new unnamed.Sprite(resourceLoader.openResource("car3.lqa"));
                        break;
                    }

                    case 4: {
                        carSprite = new unnamed.Sprite(resourceLoader.openResource("car4.lqa"));
                        break;
                    }

                    case 5: {
                        carSprite = new unnamed.Sprite(resourceLoader.openResource("car5.lqa"));
                        break;
                    }

                    case 6: {
                        carSprite = new unnamed.Sprite(resourceLoader.openResource("car6.lqa"));
                        break;
                    }

                    case 7: {
                        carSprite = new unnamed.Sprite(resourceLoader.openResource("car7.lqa"));
                        break;
                    }

                    case 8: {
                        carSprite = new unnamed.Sprite(resourceLoader.openResource("car8.lqa"));
                        break;
                    }

                    case 9: {
                        carSprite = new unnamed.Sprite(resourceLoader.openResource("car9.lqa"));
                        break;
                    }

                    case 10: {
                        carSprite = new unnamed.Sprite(resourceLoader.openResource("car10.lqa"));
                        break;
                    }
                }

                break;
            }

            case 3: {
                // The two scene images are loaded once, but tiles and objects are reloaded on each
                // call for game.currentPosition, so this must follow any change of race position.
                if (scenery.foregroundImage == null) {
                    scenery.foregroundImage = unnamed.GameCanvas.loadImage("mockupterreno.png");
                }

                if (scenery.backgroundImage == null) {
                    scenery.backgroundImage = unnamed.GameCanvas.loadImage("mockupestadio.png");
                }

                scenery.loadTiles(game.currentPosition);
                scenery.loadObjects(game.currentPosition);
                break;
            }

            case 4: {
                skyImage = unnamed.GameCanvas.loadImage("cieloancho.png");
                break;
            }

            case 5: {
                if (menuFont == null) {
                    // The menu font gets a table of three colours; smallFont and plateFont are
                    // built with null instead.
                    menuFont = new Font(resourceLoader.openResource("font_menu.ssf"), new int[][]{{0xFFB500}, {0xFF573E}, {0x658CFF}});
                }

                break;
            }

            case 6: {
                if (smallFont == null) {
                    smallFont = new Font(resourceLoader.openResource("font_small.ssf"), null);
                }

                break;
            }

            case 7: {
                coverImage = unnamed.GameCanvas.loadImage("cover.png");
                break;
            }

            case 8: {
                if (menuBackgroundImage == null) {
                    menuBackgroundImage = unnamed.GameCanvas.loadImage("background_menu.png");
                }

                break;
            }

            case 9: {
                if (logoImage == null) {
                    logoImage = unnamed.GameCanvas.loadImage("logo.png");
                }

                break;
            }

            case 10: {
                if (rolloverImage == null) {
                    rolloverImage = unnamed.GameCanvas.loadImage("rollover.png");
                }

                break;
            }

            case 11: {
                if (carNumberImages == null) {
                    // Slot i - 1 holds file "c" + i, so car index 0 shows c1.png and index 9 shows
                    // c10.png.
                    carNumberImages = new Image[10];
                    for (int i = 1; i <= 10; i++) {
                        carNumberImages[i - 1] = unnamed.GameCanvas.loadImage("c" + i + ".png");
                    }
                }

                break;
            }

            case 12: {
                if (lapNumberImages == null) {
                    // Same 1-based file to 0-based slot mapping as carNumberImages, using the "l"
                    // files.
                    lapNumberImages = new Image[10];
                    for (int i = 1; i <= 10; i++) {
                        lapNumberImages[i - 1] = unnamed.GameCanvas.loadImage("l" + i + ".png");
                    }
                }

                break;
            }

            case 13: {
                if (carBarsImage == null) {
                    carBarsImage = unnamed.GameCanvas.loadImage("car_bars.png");
                }

                break;
            }

            case 14: {
                if (plateFont == null) {
                    plateFont = new Font(resourceLoader.openResource("font_matricula.ssf"), null);
                }
                break;
            }

            case 15: {
                if (plateImage == null) {
                    plateImage = unnamed.GameCanvas.loadImage("matricula.png");
                }
                break;
            }

            case 16: {
                if (obstacleSprite == null) {
                    obstacleSprite = new unnamed.Sprite(resourceLoader.openResource("obj_colision.lqa"));
                }
                break;
            }

            case 17: {
                if (truckSprite == null) {
                    truckSprite = new unnamed.Sprite(resourceLoader.openResource("camioneta.lqa"));
                }
                break;
            }

            case 18: {
                if (carsSprite == null) {
                    carsSprite = new unnamed.Sprite(resourceLoader.openResource("coches.lqa"));
                }
                break;
            }

            case 19: {
                if (iconSprite == null) {
                    iconSprite = new unnamed.Sprite(resourceLoader.openResource("iconos.lqa"));
                }
                break;
            }

            case 20: {
                if (presenterSprite == null) {
                    presenterSprite = new unnamed.Sprite(resourceLoader.openResource("presentador.lqa"));
                }
                break;
            }

            case 21: {
                if (tileRedImage == null) {
                    tileRedImage = unnamed.GameCanvas.loadImage("tile_rojo.png");
                }

                if (tileBlueImage == null) {
                    tileBlueImage = unnamed.GameCanvas.loadImage("tile_azul.png");
                }
                break;
            }

            case 22: {
                if (menuBarImage == null) {
                    menuBarImage = unnamed.GameCanvas.loadImage("barra_menu.png");
                }

                if (starBarImage == null) {
                    starBarImage = unnamed.GameCanvas.loadImage("barra_estrellas.png");
                }
                break;
            }

            case 23: {
                if (tileImage == null) {
                    tileImage = unnamed.GameCanvas.loadImage("malla.png");
                }

                break;
            }

            case 24: {
                if (mainMusicId == -1) {
                    mainMusicId = musicPlayer.load(unnamed.GameCanvas.loadMusicData("main.mid"), 0);
                }

                break;
            }

            case 25: {
                if (gameMusicId == -1) {
                    gameMusicId = musicPlayer.load(unnamed.GameCanvas.loadMusicData("game.mid"), 0);
                }

                break;
            }
            case 27: {
                if (explosionSprite == null) {
                    explosionSprite = new unnamed.Sprite(resourceLoader.openResource("explosion_inicio.lqa"));
                }

                if (flagImage == null) {
                    flagImage = unnamed.GameCanvas.loadImage("bandera.png");
                }

                break;
            }

            case 28: {
                if (distanceIconSprite == null) {
                    distanceIconSprite = new unnamed.Sprite(resourceLoader.openResource("icono_distancia.lqa"));
                }

                break;
            }
            case 29: {
                if (healthBarImage == null) {
                    healthBarImage = unnamed.GameCanvas.loadImage("barra_salud.png");
                }
                break;
            }
            case 30: {
                if (flashPhotoSprite == null) {
                    flashPhotoSprite = new unnamed.Sprite(resourceLoader.openResource("flash_photo.lqa"));
                }

                break;
            }
            case 31: {
                if (flashHorizontalSprite == null) {
                    flashHorizontalSprite = new unnamed.Sprite(resourceLoader.openResource("flash_horizontal.lqa"));
                }

                break;
            }
            case 32: {
                if (loadingImage == null) {
                    loadingImage = unnamed.GameCanvas.loadImage("preloading.png");
                }

                break;
            }
            case 33: {
                if (particleSprite == null) {
                    particleSprite = new unnamed.Sprite(resourceLoader.openResource("particula.lqa"));
                }

                break;
            }

            case 34: {
                if (arrowImage == null) {
                    arrowImage = unnamed.GameCanvas.loadImage("flechas.png");
                }

                break;
            }
        }

        // Counting happens after the switch so unknown ids still advance the bar; a batch sized
        // with resetProgress therefore fills exactly even if some ids load nothing.
        progress = progress + 1;
        // Notifies the loading screen, then repaint plus serviceRepaints makes the pending paint
        // finish before returning, so each step can appear while the loading loop keeps this
        // thread busy.
        game.loadingScreen.refreshAssets();
        game.repaint();
        game.serviceRepaints();
    }

    /**
     * Call with the number of loadAsset or unloadAsset calls about to run; prepareLevel, for
     * example, makes 17 loadAsset calls. Passing 0 makes drawLoadingBar divide by zero.
     */
    public final void resetProgress(int totalAssets) {
        progressMax = totalAssets;
        progress = 0;
    }

    /**
     * Uses one image for both frame and fill: its top 14 rows form the frame, and the rows from 14
     * down form the fill seen through a narrower clip.
     */
    protected final void drawLoadingBar(Graphics g) {
        drawBackdrop(g);
        // Clip height 14 keeps only the frame rows of loadingImage visible.
        g.setClip(160 - loadingImage.getWidth() / 2, 160, loadingImage.getWidth(), 14);
        g.drawImage(loadingImage, 160 - loadingImage.getWidth() / 2, 160, 20);
        // The fill strip starts 4 px in from the frame's left and top and is 6 px tall; its width
        // divides before multiplying, so with an image 108 px wide and progressMax 17 each step
        // adds 100/17 = 5 px and a full bar reaches 85 px, not 100.
        g.setClip(160 - loadingImage.getWidth() / 2 + 4, 160 + 4, ((loadingImage.getWidth() - 8) / progressMax) * progress, 6);
        // Drawing the image 10 px higher puts its rows 14..19 inside the strip at y 164..169.
        g.drawImage(loadingImage, 160 - loadingImage.getWidth() / 2, 160 - 10, 20);
    }

    /**
     * Needs logoImage loaded despite the check below, since each row's y is measured from the logo
     * height.
     */
    public final void drawOptionList(Graphics g) {
        drawBackdrop(g);

        // Draw header logo if available
        if (logoImage != null) {
            g.drawImage(logoImage, 160, 5, Graphics.HCENTER | Graphics.TOP);
        }

        g.setColor(0xFF0000);
        // Rows are drawn from scrollTop for visibleItems entries, so itemLabels must hold at least
        // scrollTop + visibleItems labels. Each row's y is 2 * (i - scrollTop) lines below the
        // logo. With scrollTop 0, item 3 sits 6 lines down.
        for (int i = game.scrollTop; i < game.scrollTop + game.visibleItems; i++) {
            resetClip(g);
            // The selected row uses style 1 with the rollover bar centred on its first line; the
            // style goes back to 0 so later rows and screens draw in the default style.
            if (i == game.selectedIndex) {
                menuFont.setStyle(1);
                if (rolloverImage != null) {
                    g.drawImage(rolloverImage, 0, logoImage.getHeight() + 5 + 2 * (i - game.scrollTop) * menuFont.getLineHeight() + menuFont.getLineHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
                }
                menuFont.drawText(g, game.itemLabels[i].toCharArray(), 160, logoImage.getHeight() + 5 + 2 * (i - game.scrollTop) * menuFont.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
                menuFont.setStyle(0);
            } else {
                menuFont.drawText(g, game.itemLabels[i].toCharArray(), 160, logoImage.getHeight() + 5 + 2 * (i - game.scrollTop) * menuFont.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Title texts[6] sits one menu line from the top, and the scrolling body texts[24] fills the
     * space between three and five menu lines (plus spacing) from the top and bottom.
     */
    public final void drawAboutScreen(Graphics g) {
        drawBackdrop(g);
        g.setColor(0xFF0000);
        menuFont.drawText(g, game.texts[6].toCharArray(), 160, menuFont.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
        // drawScroll returns the new scroll position, which is stored on game so the scroll
        // carries over to the next frame.
        game.textScroll = smallFont.drawScroll(g, game.texts[24].toCharArray(), 5, (menuFont.getLineHeight() + menuFont.getSpacing()) * 3, 300, 240 - (menuFont.getLineHeight() + menuFont.getSpacing()) * 5, Graphics.HCENTER | Graphics.TOP, game.textScroll, 8, 0xFFFFFF);
    }

    /**
     * Same layout as drawAboutScreen with title texts[23] and body texts[25], but a 310 px wide
     * text area.
     */
    public final void drawHelpScreen(Graphics g) {
        drawBackdrop(g);
        g.setColor(0xFF0000);
        menuFont.drawText(g, game.texts[23].toCharArray(), 160, menuFont.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
        game.textScroll = smallFont.drawScroll(g, game.texts[25].toCharArray(), 5, (menuFont.getLineHeight() + menuFont.getSpacing()) * 3, 310, 240 - (menuFont.getLineHeight() + menuFont.getSpacing()) * 5, Graphics.HCENTER | Graphics.TOP, game.textScroll, 8, 0xFFFFFF);
    }

    /**
     * Shows the car at game.selectedIndex with four stat bars; carNumberImages, lapNumberImages,
     * carBarsImage, arrowImage and logoImage must all be loaded.
     */
    public final void drawStatBars(Graphics g) {
        drawBackdrop(g);
        g.drawImage(logoImage, 160, 3, Graphics.HCENTER | Graphics.TOP);
        resetClip(g);
        g.drawImage(carNumberImages[game.selectedIndex], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(lapNumberImages[game.selectedIndex], 160, 160, Graphics.HCENTER | Graphics.VCENTER);
        smallFont.drawText(g, game.texts[26].toCharArray(), 155, 182, Graphics.RIGHT | Graphics.VCENTER);
        // Each bar first draws the top 7 rows of carBarsImage as the full bar.
        g.setClip(160, 179, carBarsImage.getWidth(), 7);
        g.drawImage(carBarsImage, 160, 179, Graphics.LEFT | Graphics.TOP);
        // The second clip starts (w - 4) / 10 * stat px past the bar's left inner edge and the
        // image is drawn 5 px higher, so image rows 7..9 cover the rest of the bar. With w = 64
        // and stat 6 the cover starts at 162 + 36 = 198; a stat of 10 gives zero width and the bar
        // keeps its first look.
        g.setClip(162 + (carBarsImage.getWidth() - 4) / 10 * Vehicle.carSpeedStat[game.selectedIndex], 181, (10 - Vehicle.carSpeedStat[game.selectedIndex]) * (carBarsImage.getWidth() - 4), 3);
        g.drawImage(carBarsImage, 160, 174, Graphics.LEFT | Graphics.TOP);
        smallFont.drawText(g, game.texts[27].toCharArray(), 155, 195, Graphics.RIGHT | Graphics.VCENTER);
        g.setClip(160, 192, carBarsImage.getWidth(), 7);
        g.drawImage(carBarsImage, 160, 192, Graphics.LEFT | Graphics.TOP);
        g.setClip(162 + (carBarsImage.getWidth() - 4) / 10 * Vehicle.carPowerStat[game.selectedIndex], 194, (10 - Vehicle.carPowerStat[game.selectedIndex]) * (carBarsImage.getWidth() - 4), 3);
        g.drawImage(carBarsImage, 160, 187, Graphics.LEFT | Graphics.TOP);
        smallFont.drawText(g, game.texts[28].toCharArray(), 155, 208, Graphics.RIGHT | Graphics.VCENTER);
        g.setClip(160, 205, carBarsImage.getWidth(), 7);
        g.drawImage(carBarsImage, 160, 205, Graphics.LEFT | Graphics.TOP);
        g.setClip(162 + (carBarsImage.getWidth() - 4) / 10 * Vehicle.carSpeedStat[game.selectedIndex], 207, (10 - Vehicle.carSpeedStat[game.selectedIndex]) * (carBarsImage.getWidth() - 4), 3);
        g.drawImage(carBarsImage, 160, 200, Graphics.LEFT | Graphics.TOP);
        smallFont.drawText(g, game.texts[29].toCharArray(), 155, 221, Graphics.RIGHT | Graphics.VCENTER);
        g.setClip(160, 218, carBarsImage.getWidth(), 7);
        g.drawImage(carBarsImage, 160, 218, Graphics.LEFT | Graphics.TOP);
        g.setClip(162 + (carBarsImage.getWidth() - 4) / 10 * Vehicle.carGripStat[game.selectedIndex], 220, (10 - Vehicle.carGripStat[game.selectedIndex]) * (carBarsImage.getWidth() - 4), 3);
        g.drawImage(carBarsImage, 160, 213, Graphics.LEFT | Graphics.TOP);

        // Draw navigation arrows for prev/next car
        if (game.selectedIndex != 0) {
            // arrowImage holds the arrows side by side: drawn at x = -32 inside a 17x17 window at
            // x 0, image columns 32..48 show; drawn at 256 inside the window at 304, columns
            // 48..64 show. The left arrow is hidden on the first car, the right on index carCount
            // - 1.
            g.setClip(0, 112, 17, 17);
            g.drawImage(arrowImage, -32, 120, Graphics.LEFT | Graphics.VCENTER);
        }

        if (game.selectedIndex != game.carCount - 1) {
            g.setClip(304, 112, 17, 17);
            g.drawImage(arrowImage, 256, 120, Graphics.LEFT | Graphics.VCENTER);
        }
    }

    /**
     * Two phases: while scrollX is below its limit, two logo halves slide in from opposite sides;
     * after that the whole logo shakes at the centre above particles, with the countdown flash or
     * start text below it.
     */
    public final void drawIntro(Graphics g) {
        resetClip(g);
        g.setColor(0x000000);
        g.fillRect(0, 0, 320, 240);
        // The test uses the next step's size, 4*scrollX/3, so the slide ends one step before the
        // halves would pass the join point.
        if (scrollX + 4 * scrollX / 3 < 320 - logoImage.getWidth() / 2) {
            // The halves meet at the screen centre when scrollX = 320 - logoWidth/2; with a 200 px
            // logo that is 220.
            if (scrollX < 320 - logoImage.getWidth() / 2) {
                scrollX = 1 + 4 * scrollX / 3;
            }
            // Clipping to half the logo width at the left edge of the left-anchored image shows
            // only the logo's left half.
            g.setClip(scrollX - 160, 96 - logoImage.getHeight() / 2, logoImage.getWidth() / 2, logoImage.getHeight());
            g.drawImage(logoImage, scrollX - 160, 96, Graphics.LEFT | Graphics.VCENTER);
            // The right-anchored copy, clipped to its last logoWidth/2 columns, shows only the
            // right half, mirrored in position to the left half.
            g.setClip(320 - scrollX - logoImage.getWidth() / 2 + 160, 96 - logoImage.getHeight() / 2, logoImage.getWidth() / 2, logoImage.getHeight());
            g.drawImage(logoImage, 320 - scrollX + 160, 96, Graphics.RIGHT | Graphics.VCENTER);
        } else {
            // Java's remainder keeps the sign of nextInt, so the shake is -5..5 px across and
            // -9..9 px down.
            int xOffset = game.random.nextInt() % 6;
            int yOffset = game.random.nextInt() % 10;
            // particleCoords holds x,y pairs, and each pair's start time is read from
            // particleStart at the pair's even index.
            for (int i = 0; i < game.particleCoords.length; i += 2) {
                obstacleSprite.draw(g, 6, System.currentTimeMillis() - game.particleStart[i], game.particleCoords[i], game.particleCoords[i + 1], false, 0);
            }
            resetClip(g);
            g.drawImage(logoImage, xOffset + 160, yOffset + 96, Graphics.HCENTER | Graphics.VCENTER);
            // For the first 400 ms after flashStartTime the flash sprite plays. After that the
            // text for startMode 2 or 1 is shown, and any other mode shows nothing. Neither
            // appears while countdownVisible is false.
            if (game.flashStartTime + 400L > System.currentTimeMillis() && countdownVisible) {
                flashHorizontalSprite.draw(g, 0, System.currentTimeMillis() - game.flashStartTime, 160, 180, false, 0);
            } else if (countdownVisible) {
                menuFont.setStyle(1);
                if (game.startMode == 2) {
                    menuFont.drawText(g, game.texts[3].toCharArray(), 160, 180, Graphics.HCENTER | Graphics.VCENTER);
                } else if (game.startMode == 1) {
                    menuFont.drawText(g, game.texts[2].toCharArray(), 160, 180, Graphics.HCENTER | Graphics.VCENTER);
                }
                menuFont.setStyle(0);
            }
        }
    }

    /**
     * Start animation: two frames slide the stat rows down 20 and 40 px, the third sets
     * slideOffset to 60 and hides them, then three white frames flash, after which random rays are
     * drawn on every later frame. slideOffset and flashCount are not reset here, so they need
     * resetting before the animation is replayed.
     */
    public final void drawTransition(Graphics g) {
        resetClip(g);
        g.setColor(0x000000);
        g.fillRect(0, 0, 320, 240);
        // From 0 the steps are 20, 40 and then 60, since 40 + 20 < 60 is false.
        if (slideOffset + 20 < 60) {
            slideOffset += 20;
        } else {
            slideOffset = 60;
            if (flashCount < 3) {
                g.setColor(0xFFFFFF);
                flashCount = flashCount + 1;
                g.fillRect(0, 0, 320, 240);
            } else {
                g.setColor(MainCanvas.colorOf(44, 0, 100));
                g.setClip(0, 0, 320, 240);
                // Random rays drawn symmetrically from the screen centre
                for (int i = 0; i < 5; i++) {
                    // Each ray runs between a point on a circle of radius 320 and a point on a
                    // circle of radius curX, both centred on the screen.
                    int curX = game.randomInt(15, 160);
                    int curY = game.randomInt(0, 100);
                    int startX = MainCanvas.interpolate(320, 0, curY, 100L);
                    // The y on each circle is sqrt(radius^2 - x^2), so the endpoints lie on the
                    // circle at that x.
                    int startY = circleHalfHeight(startX, 320, 0, 0);
                    int endX = MainCanvas.interpolate(curX, 0, curY, 100L);
                    int endY = circleHalfHeight(endX, curX, 0, 0);
                    // The four lines mirror one ray into each quadrant around (160, 120).
                    g.drawLine(160 - startX, 120 - startY, 160 - endX, 120 - endY);
                    g.drawLine(160 - startX, startY + 120, 160 - endX, endY + 120);
                    g.drawLine(startX + 160, 120 - startY, endX + 160, 120 - endY);
                    g.drawLine(startX + 160, startY + 120, endX + 160, endY + 120);
                }
            }
        }
        resetClip(g);
        g.drawImage(carNumberImages[game.selectedIndex], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(lapNumberImages[game.selectedIndex], 160, 160, Graphics.HCENTER | Graphics.VCENTER);
        // Only the bar frames are drawn here, with no stat fill, and only during the two sliding
        // frames.
        if (slideOffset != 60) {
            smallFont.drawText(g, game.texts[26].toCharArray(), 155, 163 + slideOffset, Graphics.RIGHT | Graphics.VCENTER);
            g.setClip(160, 160 + slideOffset, carBarsImage.getWidth(), 7);
            g.drawImage(carBarsImage, 160, 160 + slideOffset, Graphics.LEFT | Graphics.TOP);
            smallFont.drawText(g, game.texts[27].toCharArray(), 155, 177 + slideOffset, Graphics.RIGHT | Graphics.VCENTER);
            g.setClip(160, 174 + slideOffset, carBarsImage.getWidth(), 7);
            g.drawImage(carBarsImage, 160, 174 + slideOffset, Graphics.LEFT | Graphics.TOP);
            smallFont.drawText(g, game.texts[28].toCharArray(), 155, 191 + slideOffset, Graphics.RIGHT | Graphics.VCENTER);
            g.setClip(160, 188 + slideOffset, carBarsImage.getWidth(), 7);
            g.drawImage(carBarsImage, 160, 188 + slideOffset, Graphics.LEFT | Graphics.TOP);
            smallFont.drawText(g, game.texts[29].toCharArray(), 155, 205 + slideOffset, Graphics.RIGHT | Graphics.VCENTER);
            g.setClip(160, 202 + slideOffset, carBarsImage.getWidth(), 7);
            g.drawImage(carBarsImage, 160, 202 + slideOffset, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Race select screen for game.currentPosition, which is 1-based, so per-race arrays are read
     * at currentPosition - 1. logoImage, plateImage, plateFont and arrowImage must be loaded.
     */
    public final void drawStageSelect(Graphics g) {
        drawBackdrop(g);
        if (logoImage != null) {
            g.drawImage(logoImage, 160, 3, Graphics.HCENTER | Graphics.TOP);
        }
        g.drawImage(plateImage, 160, logoImage.getHeight() + 5, Graphics.HCENTER | Graphics.TOP);
        // The left arrow is hidden on race 1 and the right one on the last race, or when there is
        // only one race.
        if (game.currentPosition != 1) {
            g.setClip(0, logoImage.getHeight() + 5 + plateImage.getHeight() / 2 - 8, 17, 17);
            g.drawImage(arrowImage, -32, logoImage.getHeight() + 5 + plateImage.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        if (game.currentPosition < game.raceCount && game.raceCount > 1) {
            g.setClip(304, logoImage.getHeight() + 5 + plateImage.getHeight() / 2 - 8, 17, 17);
            g.drawImage(arrowImage, 256, logoImage.getHeight() + 5 + plateImage.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        // The plate shows texts[53] followed by the race number, for example the label then "3".
        plateFont.drawText(g, (game.texts[53] + game.currentPosition).toCharArray(), 160, logoImage.getHeight() + 5 + plateImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        String vueltaText = game.texts[37] + ": ";
        if (game.positionTimes[game.currentPosition - 1] != null) {
            // Replacing ':' with '0' lets the stored time parse as an int: "01:23" becomes 1023
            // and is shown, while "00:00" becomes 0 and shows " - ". Any other non-digit makes
            // parseInt throw, and a null entry leaves nothing after ": ".
            if (Integer.parseInt(game.positionTimes[game.currentPosition - 1].replace(':', '0')) > 0) {
                vueltaText += game.positionTimes[game.currentPosition - 1];
            } else {
                vueltaText += " - ";
            }
        }
        smallFont.drawText(g, vueltaText.toCharArray(), 160, logoImage.getHeight() + 5 + plateImage.getHeight() + menuFont.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
        String s = game.texts[37] + ": ";
        String s1 = game.texts[38] + ": ";
        if (game.positionTimes[game.currentPosition - 1] != null) {
            if (Integer.parseInt(game.positionTimes[game.currentPosition - 1].replace(':', '0')) > 0) {
                s += game.positionTimes[game.currentPosition - 1];
            } else {
                s += " - ";
            }
        }
        smallFont.drawText(g, s.toCharArray(), 160, logoImage.getHeight() + 5 + plateImage.getHeight() + menuFont.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
        // A positive stored score is shown, while zero or less shows " - "; this line sits one
        // menu line below the time line.
        if (game.positionScores[game.currentPosition - 1] > 0) {
            s1 += "" + game.positionScores[game.currentPosition - 1];
        } else {
            s1 += " - ";
        }
        smallFont.drawText(g, s1.toCharArray(), 160, logoImage.getHeight() + 5 + plateImage.getHeight() + (menuFont.getLineHeight() << 1), Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Race end screen: tiles fill the screen, a title bar and bottom bar are drawn (or solid fills
     * if their images are missing), then a red panel with the presenter's message.
     */
    public final void drawRaceEnd(Graphics g) {
        resetClip(g);
        // Steps by the tile's own size, so any tile size covers 320x240.
        for (int i = 0; i < 240; i += tileImage.getHeight()) {
            for (int j = 0; j < 320; j += tileImage.getWidth()) {
                g.drawImage(tileImage, j, i, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (starBarImage != null) {
            g.drawImage(starBarImage, 0, 7, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x2C3C7C);
            g.fillRect(0, 7, 320, menuFont.getLineHeight() << 1);
        }
        if (menuBarImage != null) {
            g.drawImage(menuBarImage, 0, 240, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.setColor(0x20211A);
            g.fillRect(0, 225, 320, 15);
        }
        // Uses starBarImage's height even though the bar has a fallback fill, so starBarImage must
        // be loaded for this screen.
        menuFont.drawText(g, game.texts[43].toCharArray(), 160, 7 + starBarImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        // Draw tiled panel
        drawTiledPanel(g, 40, 48, 240, 80, (byte) 0);
        // isFirstOption picks message texts[41] with presenter animation 2; otherwise texts[42]
        // with animation 1, shifted 5 px lower. Without the presenter the text starts at x 50.
        if (game.isFirstOption) {
            if (presenterSprite == null) {
                smallFont.drawBox(g, game.texts[41].toCharArray(), 50, 48 + smallFont.getLineHeight(), 160, 60, Graphics.HCENTER | Graphics.VCENTER, 0, 4);
                return;
            }
            presenterSprite.draw(g, 2, System.currentTimeMillis(), 10, 34, true, 0);
            smallFont.drawBox(g, game.texts[41].toCharArray(), 10 + presenterSprite.getWidth(0), 48 + smallFont.getLineHeight(), 160, 60, Graphics.HCENTER | Graphics.VCENTER, 0, 4);
        } else {
            if (presenterSprite != null) {
                presenterSprite.draw(g, 1, System.currentTimeMillis(), 10, 34, true, 0);
                smallFont.drawBox(g, game.texts[42].toCharArray(), 10 + presenterSprite.getWidth(0), 48 + smallFont.getLineHeight() + 5, 160, 60, Graphics.HCENTER | Graphics.VCENTER, 0, 5);
                return;
            }
            smallFont.drawBox(g, game.texts[42].toCharArray(), 50, 48 + smallFont.getLineHeight() + 5, 160, 60, Graphics.HCENTER | Graphics.VCENTER, 0, 5);
        }
    }

    /**
     * Race start screen with the same bars and red panel as drawRaceEnd, showing game.titleText
     * with presenter animation 0.
     */
    public final void drawRaceStart(Graphics g) {
        resetClip(g);
        // Steps are a fixed 32 px, so tileImage has to be at least 32 px square to leave no gaps.
        for (int i = 0; i < 240; i += 32) {
            for (int j = 0; j < 320; j += 32) {
                g.drawImage(tileImage, j, i, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (starBarImage != null) {
            g.drawImage(starBarImage, 0, 7, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x2C3C7C);
            g.fillRect(0, 7, 320, menuFont.getLineHeight() << 1);
        }
        if (menuBarImage != null) {
            g.drawImage(menuBarImage, 0, 240, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.setColor(0x20211A);
            g.fillRect(0, 225, 320, 15);
        }
        menuFont.drawText(g, game.texts[55].toCharArray(), 160, 7 + starBarImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        // Draw tiled panel
        drawTiledPanel(g, 40, 48, 240, 80, (byte) 0);
        if (presenterSprite != null) {
            presenterSprite.draw(g, 0, System.currentTimeMillis(), 10, 34, true, 0);
            smallFont.drawBox(g, game.titleText.toCharArray(), 10 + presenterSprite.getWidth(0) + 2, 48 + smallFont.getLineHeight(), 160, 60, Graphics.HCENTER | Graphics.TOP, 0, 5);
            return;
        }
        smallFont.drawBox(g, game.titleText.toCharArray(), 52, 48 + smallFont.getLineHeight(), 160, 60, Graphics.HCENTER | Graphics.TOP, 0, 5);
    }

    /**
     * Same top part as drawRaceEnd, but the presenter is drawn with false as its fifth argument,
     * and a blue panel below lists the selected car's record.
     */
    public final void drawRaceRanking(Graphics g) {
        // selectedCar is 1-based while recordTable column 0 stores 0-based car indices, which is
        // why comparisons use selectedCar - 1.
        byte selectedCar = (byte) game.selectedCar;
        resetClip(g);
        for (int i = 0; i < 240; i += 32) {
            for (int j = 0; j < 320; j += 32) {
                g.drawImage(tileImage, j, i, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (starBarImage != null) {
            g.drawImage(starBarImage, 0, 7, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x2C3C7C);
            g.fillRect(0, 7, 320, menuFont.getLineHeight() << 1);
        }
        if (menuBarImage != null) {
            g.drawImage(menuBarImage, 0, 240, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.setColor(0x20211A);
            g.fillRect(0, (240 - 15), 320, 15);
        }
        menuFont.drawText(g, game.texts[43].toCharArray(), 160, 7 + starBarImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        // Draw tiled panel
        drawTiledPanel(g, 40, 48, 240, 80, (byte) 0);
        if (game.isFirstOption) {
            if (presenterSprite != null) {
                presenterSprite.draw(g, 2, System.currentTimeMillis(), 10, 34, false, 0);
                smallFont.drawBox(g, game.texts[41].toCharArray(), 10 + presenterSprite.getWidth(0), 48 + smallFont.getLineHeight(), 160, 60, Graphics.HCENTER | Graphics.VCENTER, 0, 4);
            } else {
                smallFont.drawBox(g, game.texts[41].toCharArray(), 50, 48 + smallFont.getLineHeight(), 160, 60, Graphics.HCENTER | Graphics.VCENTER, 0, 4);
            }
        } else if (presenterSprite != null) {
            presenterSprite.draw(g, 1, System.currentTimeMillis(), 10, 34, false, 0);
            smallFont.drawBox(g, game.texts[42].toCharArray(), 10 + presenterSprite.getWidth(0), 48 + smallFont.getLineHeight() + 5, 160, 60, Graphics.HCENTER | Graphics.VCENTER, 0, 5);
        } else {
            smallFont.drawBox(g, game.texts[42].toCharArray(), 50, 48 + smallFont.getLineHeight() + 5, 160, 60, Graphics.HCENTER | Graphics.VCENTER, 0, 5);
        }

        // Tiled blue panel with the selected car's records
        drawTiledPanel(g, 40, 120, 240, 96, (byte) 1);
        menuFont.drawText(g, game.texts[76].toCharArray(), 160, 120 + smallFont.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
        // Only the first matching row is drawn, and return ends the method; with no match the blue
        // panel stays empty apart from its title.
        for (byte j = 0; j < game.recordTable.length; j++) {
            if (game.recordTable[j][0] == selectedCar - 1) {
                smallFont.drawText(g, (game.texts[70] + "  " + game.recordTable[j][1]).toCharArray(), 80, 120 + (smallFont.getLineHeight() << 2), Graphics.LEFT | Graphics.TOP);
                smallFont.drawText(g, (game.texts[71] + "  " + game.recordTable[j][2]).toCharArray(), 80, 120 + smallFont.getLineHeight() * 6, Graphics.LEFT | Graphics.TOP);
                smallFont.drawText(g, (game.texts[72] + "  " + game.recordTable[j][3]).toCharArray(), 80, 120 + (smallFont.getLineHeight() << 3), Graphics.LEFT | Graphics.TOP);
                smallFont.drawText(g, (game.texts[73] + "  " + game.recordTable[j][4]).toCharArray(), 80, 120 + smallFont.getLineHeight() * 10, Graphics.LEFT | Graphics.TOP);
                return;
            }
        }
    }

    /**
     * Draws a panel of 12x12 tiles cut from the red (0) or blue (1) tile image,
     * starting at y and spanning the given height. Other colour indices draw
     * nothing; x and width are not used.
     */
    private void drawTiledPanel(Graphics g, int x, int y, int width, int height, byte colorIndex) {
        Image tile;
        if (colorIndex == 0) {
            tile = tileRedImage;
        } else if (colorIndex == 1) {
            tile = tileBlueImage;
        } else {
            return;
        }

        // Top row
        g.setClip(40, y, 12, 12);
        // The tile image is cut into 12 px cells: the top-left cell starts each row.
        g.drawImage(tile, 40, y, Graphics.TOP | Graphics.LEFT);
        // Each middle cell is clipped one cell to the right of where the image is drawn, so the
        // image's second column of cells (x 12..23) repeats across. Clips cover x 52..251.
        for (int mid = 40; mid < 240; mid += 12) {
            g.setClip(mid + 12, y, 12, 12);
            g.drawImage(tile, mid, y, Graphics.TOP | Graphics.LEFT);
        }
        // One more cell from the second column, then the right-anchored draw at 280 shows the
        // image's last 12 columns as the right end.
        g.setClip(256, y, 12, 12);
        g.drawImage(tile, 244, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(268, y, 12, 12);
        g.drawImage(tile, 280, y, Graphics.TOP | Graphics.RIGHT);

        // Middle rows
        for (int row = y + 12; row < y + height - 12; row += 12) {
            // Drawing 12 px above the row shows the image's second row of cells; for a height of
            // 80, middle rows start at y + 12, 24, 36, 48 and 60.
            g.setClip(40, row, 12, 12);
            g.drawImage(tile, 40, row - 12, Graphics.TOP | Graphics.LEFT);
            for (int col = 40; col < 240; col += 12) {
                g.setClip(col + 12, row, 12, 12);
                g.drawImage(tile, col, row - 12, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(256, row, 12, 12);
            g.drawImage(tile, 244, row - 12, Graphics.TOP | Graphics.LEFT);
            g.setClip(268, row, 12, 12);
            g.drawImage(tile, 280, row - 12, Graphics.TOP | Graphics.RIGHT);
        }

        // Bottom row
        g.setClip(40, y + height - 12, 12, 12);
        // Bottom-anchored at y + height, so the clip shows the image's last 12 rows for the bottom
        // edge, with the same column choice as the top row.
        g.drawImage(tile, 40, y + height, Graphics.LEFT | Graphics.BOTTOM);
        for (int mid = 40; mid < 240; mid += 12) {
            g.setClip(mid + 12, y + height - 12, 12, 12);
            g.drawImage(tile, mid, y + height, Graphics.LEFT | Graphics.BOTTOM);
        }
        g.setClip(256, y + height - 12, 12, 12);
        g.drawImage(tile, 244, y + height, Graphics.LEFT | Graphics.BOTTOM);
        g.setClip(268, y + height - 12, 12, 12);
        g.drawImage(tile, 280, y + height, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Animated reward tally: stageIndex picks the row being counted, in the order of categories 0,
     * 8, 1, 2, 4, 3, 6, 5, 7, and itemIndex is the count shown on that row. Each call moves the
     * tally one step, and this class never resets either counter, so both must be 0 before the
     * screen starts. The total line appears once stageIndex passes 9.
     */
    public final void drawRewardList(Graphics g) {
        drawBackdrop(g);
        menuFont.drawText(g, game.texts[35].toCharArray(), 160, 20 + smallFont.getLineHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        iconSprite.draw(g, 0, 0L, 15, 40 + smallFont.getLineHeight() / 2, true, 0);
        // The row counts up one per frame and moves on after showing count - 1. With
        // rewardCounts[0] = 3 the frames show "x 0", "x 1", "x 2", and the next frame shows "x 3 =
        // 60".
        if (itemIndex < game.rewardCounts[0] && stageIndex == 0) {
            smallFont.drawText(g, ("x " + itemIndex).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (40 + smallFont.getLineHeight() / 2) + iconSprite.getHeight(0) / 2, Graphics.LEFT | Graphics.VCENTER);
            // On finishing, itemIndex returns to 0 and stageIndex advances, so the next row's
            // check later in this same call already starts its tally.
            if (itemIndex == game.rewardCounts[0] - 1) {
                itemIndex = 0;
                stageIndex++;
            } else {
                itemIndex += 1;
            }
        } else if (stageIndex == 0) {
            // Reached when the row has a count of 0: its result is shown and the stage advances at
            // once, so a run of empty rows resolves in a single frame.
            stageIndex++;
            smallFont.drawText(g, ("x " + game.rewardCounts[0] + " = " + game.rewardCounts[0] * categoryPoints[0]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (40 + smallFont.getLineHeight() / 2) + iconSprite.getHeight(0) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (stageIndex > 0) {
            smallFont.drawText(g, ("x " + game.rewardCounts[0] + " = " + game.rewardCounts[0] * categoryPoints[0]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (40 + smallFont.getLineHeight() / 2) + iconSprite.getHeight(0) / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        // Each row's y advances by that row's icon height plus one text line, while the text x
        // uses the CATEGORY_2 icon width for every row so the labels line up.
        int i = 0 + (iconSprite.getHeight(0) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_8, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        if (itemIndex < game.rewardCounts[CATEGORY_8] && stageIndex == 1) {
            smallFont.drawText(g, ("x " + itemIndex).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_8) / 2, Graphics.LEFT | Graphics.VCENTER);
            if (itemIndex == game.rewardCounts[CATEGORY_8] - 1) {
                itemIndex = 0;
                stageIndex++;
            } else {
                itemIndex++;
            }
        } else if (stageIndex == 1) {
            stageIndex++;
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_8] + " = " + game.rewardCounts[CATEGORY_8] * categoryPoints[CATEGORY_8]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_8) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (stageIndex > 1) {
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_8] + " = " + game.rewardCounts[CATEGORY_8] * categoryPoints[CATEGORY_8]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_8) / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        i += (iconSprite.getHeight(CATEGORY_8) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_1, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        if (itemIndex < game.rewardCounts[CATEGORY_1] && stageIndex == 2) {
            smallFont.drawText(g, ("x " + itemIndex).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_1) / 2, Graphics.LEFT | Graphics.VCENTER);
            if (itemIndex == game.rewardCounts[CATEGORY_1] - 1) {
                itemIndex = 0;
                stageIndex++;
            } else {
                itemIndex++;
            }
        } else if (stageIndex == 2) {
            stageIndex++;
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_1] + " = " + game.rewardCounts[CATEGORY_1] * categoryPoints[CATEGORY_1]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_1) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (stageIndex > 2) {
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_1] + " = " + game.rewardCounts[CATEGORY_1] * categoryPoints[CATEGORY_1]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_1) / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        i += (iconSprite.getHeight(CATEGORY_1) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_2, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        if (itemIndex < game.rewardCounts[CATEGORY_2] && stageIndex == 3) {
            smallFont.drawText(g, ("x " + itemIndex).toCharArray(), (30 + iconSprite.getWidth(CATEGORY_2)), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_2) / 2, Graphics.LEFT | Graphics.VCENTER);
            if (itemIndex == game.rewardCounts[CATEGORY_2] - 1) {
                itemIndex = 0;
                stageIndex++;
            } else {
                itemIndex++;
            }
        } else if (stageIndex == 3) {
            stageIndex++;
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_2] + " = " + game.rewardCounts[CATEGORY_2] * categoryPoints[CATEGORY_2]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_2) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (stageIndex > 3) {
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_2] + " = " + game.rewardCounts[CATEGORY_2] * categoryPoints[CATEGORY_2]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_2) / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        i += (iconSprite.getHeight(CATEGORY_2) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_4, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        if (itemIndex < game.rewardCounts[CATEGORY_4] & stageIndex == 4) {
            smallFont.drawText(g, ("x " + itemIndex).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_4) / 2, Graphics.LEFT | Graphics.VCENTER);
            if (itemIndex == game.rewardCounts[CATEGORY_4] - 1) {
                itemIndex = 0;
                stageIndex++;
            } else {
                itemIndex++;
            }
        } else if (stageIndex == 4) {
            stageIndex++;
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_4] + " = " + game.rewardCounts[CATEGORY_4] * categoryPoints[CATEGORY_4]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_4) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (stageIndex > 4) {
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_4] + " = " + game.rewardCounts[CATEGORY_4] * categoryPoints[CATEGORY_4]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_4) / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        i += (iconSprite.getHeight(CATEGORY_4) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_3, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        if (itemIndex < game.rewardCounts[CATEGORY_3] && stageIndex == 5) {
            smallFont.drawText(g, ("x " + itemIndex).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_3) / 2, Graphics.LEFT | Graphics.VCENTER);
            if (itemIndex == game.rewardCounts[CATEGORY_3] - 1) {
                itemIndex = 0;
                stageIndex++;
            } else {
                itemIndex++;
            }
        } else if (stageIndex == 5) {
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_3] + " = " + game.rewardCounts[CATEGORY_3] * categoryPoints[CATEGORY_3]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_3) / 2, Graphics.LEFT | Graphics.VCENTER);
            stageIndex++;
        } else if (stageIndex > 5) {
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_3] + " = " + game.rewardCounts[CATEGORY_3] * categoryPoints[CATEGORY_3]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_3) / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        i += (iconSprite.getHeight(CATEGORY_3) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_6, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        if (itemIndex < game.rewardCounts[CATEGORY_6] && stageIndex == 6) {
            smallFont.drawText(g, ("x " + itemIndex).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_6) / 2, Graphics.LEFT | Graphics.VCENTER);
            if (itemIndex == game.rewardCounts[CATEGORY_6] - 1) {
                itemIndex = 0;
                stageIndex++;
            } else {
                itemIndex++;
            }
        } else if (stageIndex == 6) {
            stageIndex++;
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_6] + " = " + game.rewardCounts[CATEGORY_6] * categoryPoints[CATEGORY_6]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_6) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (stageIndex > 6) {
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_6] + " = " + game.rewardCounts[CATEGORY_6] * categoryPoints[CATEGORY_6]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_6) / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        i += (iconSprite.getHeight(CATEGORY_6) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_5, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        if (itemIndex < game.rewardCounts[CATEGORY_5] && stageIndex == 7) {
            smallFont.drawText(g, ("x " + itemIndex).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
            if (itemIndex == game.rewardCounts[CATEGORY_5] - 1) {
                itemIndex = 0;
                stageIndex++;
            } else {
                itemIndex++;
            }
        } else if (stageIndex == 7) {
            stageIndex++;
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_5] + " = " + game.rewardCounts[CATEGORY_5] * categoryPoints[CATEGORY_5]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (stageIndex > 7) {
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_5] + " = " + game.rewardCounts[CATEGORY_5] * categoryPoints[CATEGORY_5]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        i += (iconSprite.getHeight(CATEGORY_5) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_7, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        if (itemIndex < game.rewardCounts[CATEGORY_7] && stageIndex == 8) {
            smallFont.drawText(g, ("x " + itemIndex).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_7) / 2, Graphics.LEFT | Graphics.VCENTER);
            if (itemIndex == game.rewardCounts[CATEGORY_7] - 1) {
                itemIndex = 0;
                stageIndex++;
            } else {
                itemIndex++;
            }
        } else if (stageIndex == 8) {
            stageIndex++;
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_7] + " = " + game.rewardCounts[CATEGORY_7] * categoryPoints[CATEGORY_7]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_7) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (stageIndex > 8) {
            smallFont.drawText(g, ("x " + game.rewardCounts[CATEGORY_7] + " = " + game.rewardCounts[CATEGORY_7] * categoryPoints[CATEGORY_7]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_7) / 2, Graphics.LEFT | Graphics.VCENTER);
            // Stage 9 is set by finishing the last row; this step lifts it to 10 in the same
            // frame, so the total below appears immediately.
            if (stageIndex == 9) {
                stageIndex++;
            }
        }
        if (stageIndex > 9) {
            i += (iconSprite.getHeight(CATEGORY_7) + smallFont.getLineHeight());
            // The total shows game.totalScore as stored, not a sum of the rows drawn above.
            smallFont.drawText(g, (game.texts[46] + ": " + game.totalScore).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
        }
    }

    /**
     * Static summary over game.rewardTotals in the same row order as drawRewardList, under a
     * record line with game.recordValue; the total is summed here as count times points per row.
     */
    public final void drawTotalScores(Graphics g) {
        drawBackdrop(g);
        menuFont.drawText(g, game.texts[36].toCharArray(), 160, 20 + smallFont.getLineHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        int i = 0;
        i += (smallFont.getLineHeight() << 1);
        smallFont.drawText(g, (game.texts[45] + ": " + game.recordValue).toCharArray(), 15, 40 + iconSprite.getHeight(0) / 2 + i, Graphics.LEFT | Graphics.VCENTER);
        i += (smallFont.getLineHeight() << 1);
        iconSprite.draw(g, 0, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        smallFont.drawText(g, ("x " + game.rewardTotals[0] + " = " + game.rewardTotals[0] * categoryPoints[0]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(0) / 2, Graphics.LEFT | Graphics.VCENTER);
        // Negative point values subtract: rewardTotals[3] = 2 adds -20 to the total.
        int totalScore = 0 + game.rewardTotals[0] * categoryPoints[0];
        i += (iconSprite.getHeight(0) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_8, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        smallFont.drawText(g, ("x " + game.rewardTotals[CATEGORY_8] + " = " + game.rewardTotals[CATEGORY_8] * categoryPoints[CATEGORY_8]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_8) / 2, Graphics.LEFT | Graphics.VCENTER);
        totalScore += game.rewardTotals[CATEGORY_8] * categoryPoints[CATEGORY_8];
        i += (iconSprite.getHeight(CATEGORY_8) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_1, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        smallFont.drawText(g, ("x " + game.rewardTotals[CATEGORY_1] + " = " + game.rewardTotals[CATEGORY_1] * categoryPoints[CATEGORY_1]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_1) / 2, Graphics.LEFT | Graphics.VCENTER);
        totalScore += game.rewardTotals[CATEGORY_1] * categoryPoints[CATEGORY_1];
        i += (iconSprite.getHeight(CATEGORY_1) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_2, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        smallFont.drawText(g, ("x " + game.rewardTotals[CATEGORY_2] + " = " + game.rewardTotals[CATEGORY_2] * categoryPoints[CATEGORY_2]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_2) / 2, Graphics.LEFT | Graphics.VCENTER);
        totalScore += game.rewardTotals[CATEGORY_2] * categoryPoints[CATEGORY_2];
        i += (iconSprite.getHeight(CATEGORY_2) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_4, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        smallFont.drawText(g, ("x " + game.rewardTotals[CATEGORY_4] + " = " + game.rewardTotals[CATEGORY_4] * categoryPoints[CATEGORY_4]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_4) / 2, Graphics.LEFT | Graphics.VCENTER);
        totalScore += game.rewardTotals[CATEGORY_4] * categoryPoints[CATEGORY_4];
        i += (iconSprite.getHeight(CATEGORY_4) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_3, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        smallFont.drawText(g, ("x " + game.rewardTotals[CATEGORY_3] + " = " + game.rewardTotals[CATEGORY_3] * categoryPoints[CATEGORY_3]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_3) / 2, Graphics.LEFT | Graphics.VCENTER);
        totalScore += game.rewardTotals[CATEGORY_3] * categoryPoints[CATEGORY_3];
        i += (iconSprite.getHeight(CATEGORY_3) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_6, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        smallFont.drawText(g, ("x " + game.rewardTotals[CATEGORY_6] + " = " + game.rewardTotals[CATEGORY_6] * categoryPoints[CATEGORY_6]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_6) / 2, Graphics.LEFT | Graphics.VCENTER);
        totalScore += game.rewardTotals[CATEGORY_6] * categoryPoints[CATEGORY_6];
        i += (iconSprite.getHeight(CATEGORY_6) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_5, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        smallFont.drawText(g, ("x " + game.rewardTotals[CATEGORY_5] + " = " + game.rewardTotals[CATEGORY_5] * categoryPoints[CATEGORY_5]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
        totalScore += game.rewardTotals[CATEGORY_5] * categoryPoints[CATEGORY_5];
        i += (iconSprite.getHeight(CATEGORY_5) + smallFont.getLineHeight());
        iconSprite.draw(g, CATEGORY_7, 0L, 15, (40 + smallFont.getLineHeight() / 2) + i, true, 0);
        smallFont.drawText(g, ("x " + game.rewardTotals[CATEGORY_7] + " = " + game.rewardTotals[CATEGORY_7] * categoryPoints[CATEGORY_7]).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_7) / 2, Graphics.LEFT | Graphics.VCENTER);
        totalScore += game.rewardTotals[CATEGORY_7] * categoryPoints[CATEGORY_7];
        i += (iconSprite.getHeight(CATEGORY_7) + smallFont.getLineHeight());
        // Shows the locally computed sum, unlike drawRewardList which shows game.totalScore.
        smallFont.drawText(g, (game.texts[46] + ": " + totalScore).toCharArray(), 30 + iconSprite.getWidth(CATEGORY_2), (i + (40 + smallFont.getLineHeight() / 2)) + iconSprite.getHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
    }

    /**
     * Record table with one row per recordTable entry, drawn from the last entry to the first;
     * column 0 is the car index, columns 1..5 are values, and the selected car's row blinks.
     */
    public final void drawRecordTable(Graphics g) {
        byte selectedCar = (byte) game.selectedCar;
        drawBackdrop(g);
        menuFont.drawText(g, game.texts[69].toCharArray(), 160, 20 + smallFont.getLineHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        int i = 0;
        i += (smallFont.getLineHeight() << 1);
        // Column right edges are measured back from 320 in smallFont lines: with a line height of
        // 10 the headers end at 200, 220, 240, 260 and then 310.
        int k = smallFont.getLineHeight() * 12;
        smallFont.drawText(g, game.texts[70].toCharArray(), 320 - k, i + 40, Graphics.RIGHT | Graphics.TOP);
        k -= (smallFont.getLineHeight() << 1);
        smallFont.drawText(g, game.texts[71].toCharArray(), 320 - k, i + 40, Graphics.RIGHT | Graphics.TOP);
        k -= (smallFont.getLineHeight() << 1);
        smallFont.drawText(g, game.texts[72].toCharArray(), 320 - k, i + 40, Graphics.RIGHT | Graphics.TOP);
        k -= (smallFont.getLineHeight() << 1);
        smallFont.drawText(g, game.texts[73].toCharArray(), 320 - k, i + 40, Graphics.RIGHT | Graphics.TOP);
        k -= (smallFont.getLineHeight() * 5);
        smallFont.drawText(g, game.texts[46].toCharArray(), 320 - k, i + 40, Graphics.RIGHT | Graphics.TOP);
        // Each row sits two lines below the previous one; k is reset so the value columns end at
        // 200, 220, 240, 260 and 300 for a line height of 10.
        for (int j = game.recordTable.length - 1; j >= 0; j--) {
            k = smallFont.getLineHeight() * 12;
            i += (smallFont.getLineHeight() << 1);
            // The selected car's row blinks
            if (game.recordTable[j][0] != selectedCar - 1 || game.recordTable[j][0] == selectedCar - 1 && recordBlinkCounter > 4) {
                // The car name comes from texts[59 + car index].
                smallFont.drawText(g, game.texts[59 + game.recordTable[j][0]].toCharArray(), 15, i + 40, Graphics.TOP | Graphics.LEFT);
                smallFont.drawText(g, ("" + game.recordTable[j][1]).toCharArray(), 320 - k, i + 40, Graphics.RIGHT | Graphics.TOP);
                k -= (smallFont.getLineHeight() << 1);
                smallFont.drawText(g, ("" + game.recordTable[j][2]).toCharArray(), 320 - k, i + 40, Graphics.RIGHT | Graphics.TOP);
                k -= (smallFont.getLineHeight() << 1);
                smallFont.drawText(g, ("" + game.recordTable[j][3]).toCharArray(), 320 - k, i + 40, Graphics.RIGHT | Graphics.TOP);
                k -= (smallFont.getLineHeight() << 1);
                smallFont.drawText(g, ("" + game.recordTable[j][4]).toCharArray(), 320 - k, i + 40, Graphics.RIGHT | Graphics.TOP);
                k -= (smallFont.getLineHeight() << 2);
                smallFont.drawText(g, ("" + game.recordTable[j][5]).toCharArray(), 320 - k, i + 40, Graphics.RIGHT | Graphics.TOP);
            }
            // The counter is tested before it is raised: it runs 0..10 and wraps, so the row is
            // hidden for 5 frames (0..4) and shown for 6 (5..10). Two rows for the same car would
            // advance it twice per frame.
            if (game.recordTable[j][0] == selectedCar - 1) {
                recordBlinkCounter++;
                if (recordBlinkCounter > 10) {
                    recordBlinkCounter = 0;
                }
            }
        }
    }

    /**
     * Centres wrapped menu-font text on the backdrop, measuring the box from the line count.
     */
    public final void drawMessage(Graphics g, char[] text) {
        drawBackdrop(g);
        int lineCount = menuFont.wrapLines(text, 310).length;
        // Height is (2n + 1) line heights for n lines: 2 lines at 12 px give 60, so the box top is
        // 120 - 30 = 90.
        int boxHeight = lineCount * menuFont.getLineHeight() + (lineCount + 1) * menuFont.getLineHeight();
        menuFont.drawLines(g, text, 5, 120 - boxHeight / 2, 310, boxHeight, Graphics.HCENTER | Graphics.VCENTER, menuFont.wrapLines(text, 310));
    }

    /**
     * Half-height of a circle with the given radius at horizontal distance x
     * from its centre.
     */
    private int circleHalfHeight(int x, int radius, int unusedA, int unusedB) {
        return MainCanvas.intSqrt(radius * radius - x * x);
    }

    /**
     * Clears the screen to a dark fill and centres the menu background over it when loaded, so
     * menu screens still draw before that image exists.
     */
    private void drawBackdrop(Graphics g) {
        resetClip(g);
        g.setColor(0x20211A);
        g.fillRect(0, 0, 320, 240);
        if (menuBackgroundImage != null) {
            g.drawImage(menuBackgroundImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws the labels in the bottom corners 4 px above the edge without clearing anything, so it
     * goes after the screen's own drawing; a null label skips that side.
     */
    public final void drawSoftKeys(Graphics g, String leftLabel, String rightLabel) {
        if (leftLabel != null) {
            smallFont.drawText(g, leftLabel.toCharArray(), 2, 236, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightLabel != null) {
            smallFont.drawText(g, rightLabel.toCharArray(), 318, 236, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Sets the same state 1 and screen 17 as prepareLevel so the loading screen shows while the
     * race assets are released, then drops the player car.
     */
    public final void unloadLevel() {
        game.state = 1;
        game.screenManager.setScreen(17);
        // Same id list as prepareLevel; ids without a case in unloadAsset (2, 26, 27, 21, 22, 20,
        // 23, 28, 29) only add to progress and leave their fields as they are.
        unloadAsset(1);
        unloadAsset(2);
        unloadAsset(4);
        unloadAsset(3);
        unloadAsset(26);
        unloadAsset(17);
        unloadAsset(18);
        unloadAsset(27);
        unloadAsset(30);
        unloadAsset(33);
        unloadAsset(21);
        unloadAsset(22);
        unloadAsset(20);
        unloadAsset(23);
        unloadAsset(28);
        unloadAsset(29);
        unloadAsset(16);
        game.playerCar = null;
        System.gc();
    }

    /**
     * Drops the reference for one asset id so the garbage collector can reclaim it. Like
     * loadAsset, every call runs System.gc, adds one to progress and repaints synchronously, but
     * it does not notify the loading screen.
     */
    public final void unloadAsset(int assetId) {
        switch (assetId) {
            case 0: {
                splashSprite = null;
                break;
            }

            case 1: {
                wheelSprite = null;
                break;
            }

            // Clears the scene's images and tiles but keeps the LevelScene itself.
            case 3: {
                scenery.foregroundImage = null;
                scenery.backgroundImage = null;
                scenery.levelTiles = null;
                break;
            }

            case 4: {
                skyImage = null;
                break;
            }

            case 5: {
                menuFont = null;
                break;
            }

            case 6: {
                smallFont = null;
                break;
            }

            case 7: {
                coverImage = null;
                break;
            }

            case 9: {
                logoImage = null;
                break;
            }

            case 10: {
                rolloverImage = null;
                break;
            }

            case 11: {
                // Each slot is nulled before the array is dropped.
                if (carNumberImages != null) {
                    for (int i = 0; i < carNumberImages.length; i++) {
                        carNumberImages[i] = null;
                    }

                    carNumberImages = null;
                }

                break;
            }

            case 12: {
                if (lapNumberImages != null) {
                    for (int i = 0; i < lapNumberImages.length; i++) {
                        lapNumberImages[i] = null;
                    }

                    lapNumberImages = null;
                }

                break;
            }

            case 14: {
                plateFont = null;
                break;
            }

            case 15: {
                plateImage = null;
                break;
            }

            case 16: {
                obstacleSprite = null;
                break;
            }

            case 17: {
                truckSprite = null;
                break;
            }

            case 18: {
                carsSprite = null;
                break;
            }
            case 25: {
                // Stops the game music but keeps gameMusicId, so loadAsset(25) will not load it
                // again.
                musicPlayer.stop(gameMusicId);
                break;
            }
            case 30: {
                flashPhotoSprite = null;
                break;
            }
            case 33: {
                particleSprite = null;
                break;
            }
            case 34: {
                arrowImage = null;
                break;
            }
        }

        System.gc();
        progress = progress + 1;
        game.repaint();
        game.serviceRepaints();
    }

    /**
     * Plays the splash animation timed from game.nextShiftTime; while the sprite is not loaded
     * nothing is drawn, not even the black fill.
     */
    public final void drawSplash(Graphics g) {
        resetClip(g);
        if (splashSprite != null) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 320, 240);
            splashSprite.draw(g, 0, (System.currentTimeMillis() - game.nextShiftTime), 160, 120, false, 0);
        }
    }

    /**
     * Needs coverImage loaded via id 7.
     */
    public final void drawCover(Graphics g) {
        resetClip(g);
        g.drawImage(coverImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Race frame, back to front: sky and background, sparks, ground, scene objects, a flag at the
     * track's last position, the car between a pair of explosions at its start point, a second
     * flag, then the distance bar, bottom bar and HUD text.
     */
    public final void drawRace(Graphics g, Vehicle car) {
        resetClip(g);
        drawRaceBackground(g, car);
        drawRandomParticles(g);

        resetClip(g);
        // The ground scrolls by positionX >> 10 with a 120 px offset; drawRaceBackground divides
        // the same value by 4 for the background.
        scenery.drawGroundStrip(g, -(int) (car.positionX >> 10) + 120, 0);
        resetClip(g);
        scenery.drawObjects(g, car.positionX);

        int horizonX;
        resetClip(g);
        // Shifting by 160 minus the car's screen x keeps the car at the horizontal centre of the
        // screen.
        horizonX = -CameraMath.toScreen(car.positionX) + 160;
        // The flag stands at the last entry of positionsX and positionsY, bottom-anchored 1 px
        // below the ground height there; the second flag is drawn 32 px to its right.
        g.drawImage(flagImage, CameraMath.toScreen(scenery.positionsX[scenery.positionsX.length - 1] - 2L * car.offsetX) + horizonX, 240 - CameraMath.toScreen(scenery.positionsY[scenery.positionsX.length - 1]) + 1, Graphics.HCENTER | Graphics.BOTTOM);

        // The explosion pair sits midway between positionsX[2] and positionsX[3], the same point
        // prepareLevel uses as the car's start; one copy is drawn 24 px left before the car and
        // one after it, so the car appears between them.
        explosionSprite.draw(g, 0, System.currentTimeMillis(), CameraMath.toScreen((scenery.positionsX[3] + scenery.positionsX[2]) / 2L) - 24 + horizonX, 240 - CameraMath.toScreen(scenery.positionsY[3]), true, 0);

        // While invulnerable the car is only drawn on every other frame
        if (System.currentTimeMillis() > car.invulnerableUntil || car.blinkCount % 2 == 0) {
            car.draw(g);
        }
        // blinkCount advances on every frame so its parity alternates while the car is
        // invulnerable.
        car.blinkCount++;

        explosionSprite.draw(g, 0, System.currentTimeMillis(), CameraMath.toScreen((scenery.positionsX[3] + scenery.positionsX[2]) / 2L) + horizonX, 240 - CameraMath.toScreen(scenery.positionsY[3]), true, 0);

        resetClip(g);
        g.drawImage(flagImage, CameraMath.toScreen(scenery.positionsX[scenery.positionsX.length - 1] - 2L * car.offsetX) + horizonX + 32, 240 - CameraMath.toScreen(scenery.positionsY[scenery.positionsX.length - 1]) + 1, Graphics.HCENTER | Graphics.BOTTOM);

        // Distance bar
        int distBarY = 5 * menuFont.getLineHeight() / 2 + 1 + 15;
        // The bar spans x 64..255 at distBarY, which sits 2.5 menu lines plus 16 px from the top.
        resetClip(g);
        g.setColor(0xFF0000);
        g.fillRect(64, distBarY - 2, 192, 4);
        g.setColor(0x000000);
        g.drawRect(63, distBarY - 2, 193, 4);
        // Maps game.playerCar's screen x onto the 192 px bar against a track of levelWidth * 32
        // px: with levelWidth 100 and screen x 1600 the marker lands at 96 + 64 = 160.
        int markerScreenX = CameraMath.toScreen(game.playerCar.positionX) * 192 / (scenery.levelWidth << 5);
        distanceIconSprite.draw(g, 0, System.currentTimeMillis(), markerScreenX + 64, distBarY, true, 0);

        resetClip(g);
        if (menuBarImage != null) {
            g.drawImage(menuBarImage, 0, 240, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.setColor(0x20211A);
            g.fillRect(0, 225, 320, 15);
        }

        resetClip(g);

        // HUD: texts[56] with the race clock at x 120, texts[57] with the score right-aligned at
        // 315, and texts[58] above the health bar at x 20.
        menuFont.drawText(g, game.texts[56].toCharArray(), 120, menuFont.getLineHeight() / 2, Graphics.LEFT | Graphics.TOP);
        smallFont.drawText(g, game.raceClock.format(4).toCharArray(), 120, 2 * menuFont.getLineHeight(), Graphics.LEFT | Graphics.TOP);

        menuFont.drawText(g, game.texts[57].toCharArray(), 315, menuFont.getLineHeight() / 2, Graphics.RIGHT | Graphics.TOP);
        smallFont.drawText(g, String.valueOf(game.totalScore).toCharArray(), 315, 2 * menuFont.getLineHeight(), Graphics.RIGHT | Graphics.TOP);

        menuFont.drawText(g, game.texts[58].toCharArray(), 20, menuFont.getLineHeight() / 2, Graphics.LEFT | Graphics.TOP);

        // Health bar
        resetClip(g);
        // The health bar image sits 2.5 menu lines down; the fill below paints over its inner 32
        // px from the health point rightward.
        g.drawImage(healthBarImage, 20, 5 * menuFont.getLineHeight() / 2, Graphics.LEFT | Graphics.TOP);
        // Full health is power * 100 / 7, so power 7 gives 100; health 50 then covers from x 21 +
        // 16 = 37 with width 16. The power stat is read at selectedCar - 1 and must give a nonzero
        // divisor.
        g.fillRect(21 + (game.healthValue << 5) / (Vehicle.carPowerStat[game.selectedCar - 1] * 100 / 7), 5 * menuFont.getLineHeight() / 2 + 1, 32 - (game.healthValue << 5) / (Vehicle.carPowerStat[game.selectedCar - 1] * 100 / 7), 2);
    }

    /**
     * Winning scene: the car drives on over the ground with an explosion pair that keeps moving
     * ahead, and texts[74] is drawn in a box whose font style changes at most once per second.
     */
    public final void drawStagesWin(Graphics g, Vehicle car) {
        resetClip(g);
        drawRaceBackground(g, car);

        drawRandomParticles(g);

        resetClip(g);
        // Uses drawGround instead of the drawGroundStrip and object layer used during the race.
        scenery.drawGround(g, -(int) (car.positionX >> 10) + 120);

        resetClip(g);

        // Same centring as drawRace: the car's screen x maps to 160.
        int horizonX = -CameraMath.toScreen(car.positionX) + 160;
        // The explosions follow the car's height from vertices[1], lowered by half of
        // bounceOffset, so they bounce with the car.
        explosionSprite.draw(g, 0, System.currentTimeMillis(), explosionX - 24 + horizonX, 240 - CameraMath.toScreen(car.vertices[1]) + car.bounceOffset / 2, true, 0);
        car.draw(g);

        // explosionX is compared against the absolute camera shift; with 480 px steps it next
        // triggers when the shift passes 640, then 1120.
        explosionSprite.draw(g, 0, System.currentTimeMillis(), explosionX + horizonX, 240 - CameraMath.toScreen(car.vertices[1]) + car.bounceOffset / 2, true, 0);
        // Once the camera offset passes the explosion pair, it is moved 480 px further on so it
        // reappears ahead. explosionX is never reset here.
        if (Math.abs(horizonX) > explosionX) {
            explosionX += 480;
        }

        resetClip(g);
        if (menuBarImage != null) {
            g.drawImage(menuBarImage, 0, 240, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.setColor(0x20211A);
            g.fillRect(0, 225, 320, 15);
        }

        // Cycle the font style every second
        if (menuFont.getStyle() == 3 && game.currentTime > game.nextShiftTime) {
            // The order is 0, 2, 3, back to 0, each step taken only after currentTime passes
            // nextShiftTime, which is then set 1000 ms ahead; any other style, such as 1 left by
            // another screen, matches no branch and stays.
            menuFont.setStyle(0);
            game.nextShiftTime = game.currentTime + 1000L;
        } else if (menuFont.getStyle() == 0 && game.currentTime > game.nextShiftTime) {
            menuFont.setStyle(2);
            game.nextShiftTime = game.currentTime + 1000L;
        } else if (menuFont.getStyle() == 2 && game.currentTime > game.nextShiftTime) {
            menuFont.setStyle(3);
            game.nextShiftTime = game.currentTime + 1000L;
        }
        // Drawn every frame in the current style, so the text changes look once per second.
        menuFont.drawBox(g, game.texts[74].toCharArray(), 5, 80, 310, 80, Graphics.HCENTER | Graphics.VCENTER, 0, 3);
    }

    /**
     * Draws flash sparks only while the player car's flash is active or game.state is 18, choosing
     * new positions on every frame.
     */
    private void drawRandomParticles(Graphics g) {
        if (game.playerCar.flashActive || game.state == 18) {

            // activeCount is 0..4, so up to five sparks (indices 0..activeCount) get a spot, if
            // sparkX is at least that long.
            int activeCount = Math.abs(game.random.nextInt()) % 5;

            for (int i = 0; i < game.sparkX.length; i++) {
                // Active sparks land at x 0..319 and y 80..159.
                if (i <= activeCount) {
                    game.sparkX[i] = Math.abs(game.random.nextInt()) % 320;
                    game.sparkY[i] = 80 + Math.abs(game.random.nextInt()) % 80;
                } else {
                    // The rest are parked at (-10, -10) rather than skipped, so the loop below
                    // still draws every entry.
                    game.sparkX[i] = -10;
                    game.sparkY[i] = -10;
                }
            }
            for (int i = 0; i < game.sparkX.length; i++) {
                flashPhotoSprite.draw(g, 0, System.currentTimeMillis(), game.sparkX[i], game.sparkY[i], true, 0);
            }
        }
    }

    /**
     * Shows the car at index carCount - 1 with its lap image under a message box for texts[75];
     * the logo is checked before drawing but its height is used for layout, so it must be loaded.
     */
    public final void drawUnlocked(Graphics g) {
        drawBackdrop(g);
        if (logoImage != null) {
            g.drawImage(logoImage, 160, 3, Graphics.HCENTER | Graphics.TOP);
        }
        resetClip(g);
        menuFont.setStyle(1);
        // The box width is 320 - 4 * spacing, since * binds before <<: a spacing of 2 gives 312.
        menuFont.drawBox(g, game.texts[75].toCharArray(), menuFont.getSpacing(), logoImage.getHeight(), 320 - (2 * menuFont.getSpacing() << 1), menuFont.getLineHeight() << 2, Graphics.HCENTER | Graphics.TOP, 0, 3);
        resetClip(g);
        // The lap image is placed one more menu line plus the car image's height below the car
        // image.
        g.drawImage(carNumberImages[game.carCount - 1], 160, logoImage.getHeight() + menuFont.getSpacing() + (menuFont.getLineHeight() << 1), Graphics.HCENTER | Graphics.TOP);
        g.drawImage(lapNumberImages[game.carCount - 1], 160, logoImage.getHeight() + menuFont.getSpacing() + (menuFont.getLineHeight() * 3) + carNumberImages[game.carCount - 1].getHeight(), Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Paints the sky (or a fill over the top half), then the scene background scrolled at a
     * quarter of the ground offset: a ground offset of -680 moves the background by -170.
     */
    private void drawRaceBackground(Graphics g, Vehicle car) {
        if (skyImage != null) {
            g.drawImage(skyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x4A608D);
            g.fillRect(0, 0, 320, 120);
        }
        // The background's top is set from its height in 32 px rows so its bottom row lands at the
        // screen bottom edge.
        scenery.drawBackground(g, (-(int) (car.positionX >> 10) + 120) / 4, 240 - ((scenery.bgHeight - 1) << 5));
    }

    /**
     * Restores the full-screen clip; most draws follow it because tiling, bars and arrows leave
     * narrow clips behind.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, 320, 240);
    }

    /**
     * Sets up a race: a new LevelScene, the race assets, a reset race, then a player Vehicle. The
     * 17 loadAsset calls each add one to progress, so the caller sizes resetProgress to 17.
     */
    public final void prepareLevel() {
        // The old scene is dropped and collected before the new one is built, so both are not held
        // at once.
        scenery = null;
        System.gc();
        if (scenery == null) {
            scenery = new LevelScene(this);
        }
        // State 1 and screen 17 are set before loading so each loadAsset repaint shows the loading
        // screen.
        game.state = 1;
        game.screenManager.setScreen(17);
        // Car and wheel sprites load before the Vehicle is built, and id 2 uses game.selectedCar
        // at this moment.
        loadAsset(1);
        loadAsset(2);
        loadAsset(4);
        // Id 3 depends on the scene just created and loads tiles and objects for
        // game.currentPosition.
        loadAsset(3);
        loadAsset(26);
        loadAsset(17);
        loadAsset(18);
        loadAsset(27);
        loadAsset(30);
        loadAsset(33);
        loadAsset(21);
        loadAsset(22);
        loadAsset(20);
        loadAsset(23);
        loadAsset(28);
        loadAsset(29);
        loadAsset(16);
        // Runs before the Vehicle is created, so whatever it resets is in place when the car is
        // built.
        game.resetRace();
        // The car starts midway between scenery.positionsX[2] and [3] at the height of
        // positionsY[3], the same point drawRace uses for the explosion pair.
        game.playerCar = new Vehicle(game, carSprite, wheelSprite, CameraMath.toScreen((scenery.positionsX[3] + scenery.positionsX[2]) / 2L), CameraMath.toScreen(scenery.positionsY[3]), 0, scenery);
        // A new array starts at zeros, so drawRewardList counts only this race's rewards.
        game.rewardCounts = new int[CATEGORY_COUNT];
        for (int i = 0; i < CATEGORY_COUNT; i++) {
            game.rewardCounts[i] = 0;
        }
        // These flags and lastCheckpoint = -1 are set after the Vehicle is created, so they hold
        // when the race begins.
        game.countdownEnded = false;
        game.isFirstOption = false;
        game.playerCar.lastCheckpoint = -1;
    }
}
