/*
 * Loads, draws and releases the pictures, fonts and music of the game on a fixed 240x320 canvas.
 * It reads menu, race and score state from the GameCanvas it is given and writes back only a few
 * values, such as textScroll, timerStart, the flash positions and the new RaceState. Assets are
 * loaded by number through loadAsset and released through unloadAsset, and each of these calls
 * counts one progress step and forces a repaint. drawLoadingBar can therefore show the fill
 * between calls once startProgress has set the total. startRace and unloadRace run the same
 * seventeen numbers, build or drop the Terrain and RaceState, and leave game.gameState at 1. Most
 * draw methods expect the assets they touch to be loaded already, and several keep animation state
 * in fields of this class from one frame to the next.
 */
package com.oblanex.monstertruck;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AnimatedSprite;
import unnamed.BitmapFont;
import unnamed.MathUtil;
import unnamed.ResourceLoader;
import unnamed.SoundManager;

/**
 * Every loaded asset has its own field so the screens can share it. A null field, or a music id of
 * -1, means "not loaded", and that is what the checks in loadAsset test before loading a group
 * again.
 */
public final class GameRenderer {
    /**
     * Divisor of the loading bar's fill width, so it must be non-zero before drawLoadingBar runs;
     * startProgress sets it to the number of steps in the coming batch.
     */
    private int progressTotal = 0;
    /**
     * Counts the loadAsset and unloadAsset calls made since the last startProgress, whether or not
     * those calls actually loaded or released anything.
     */
    private int progress = 0;
    private AnimatedSprite splashSprite = null; // splash.lqa
    private Image coverImage = null; // cover.png
    private AnimatedSprite wheelSprite = null; // ruedas.lqa
    private AnimatedSprite carSprite = null; // car<n>.lqa
    private Image skyImage = null; // cieloancho.png
    private Image menuBackground = null; // background_menu.png
    public Image logoImage = null; // logo.png
    private Image rolloverImage = null; // rollover.png
    private Image[] carImages = null; // c<n>.png
    private Image[] laneImages = null; // l<n>.png
    private Image carBarsImage = null; // car_bars.png
    private Image plateImage = null; // matricula.png
    private AnimatedSprite presenterSprite = null; // presentador.lqa
    private AnimatedSprite iconsSprite = null; // iconos.lqa
    private Image menuBarImage = null; // barra_menu.png
    private Image tileImage = null; // malla.png
    private Image healthBarImage = null; // barra_salud.png
    private Image preloadingImage = null; // preloading.png
    private Image arrowsImage = null; // flechas.png
    private Image flagImage = null; // bandera.png
    private Image starBarImage = null; // barra_estrellas.png
    private Image redTile = null; // tile_rojo.png
    private Image blueTile = null; // tile_azul.png
    private AnimatedSprite photoFlashSprite = null; // flash_photo.lqa
    private BitmapFont menuFont = null; // font_menu.ssf
    private BitmapFont smallFont = null; // font_small.ssf
    private BitmapFont plateFont = null; // font_matricula.ssf
    public AnimatedSprite obstacleSprite = null; // obj_colision.lqa
    public AnimatedSprite truckSprite = null; // camioneta.lqa
    public AnimatedSprite carsSprite = null; // coches.lqa
    private AnimatedSprite explosionSprite = null; // explosion_inicio.lqa
    private AnimatedSprite distanceIconSprite = null; // icono_distancia.lqa
    private AnimatedSprite horizontalFlashSprite = null; // flash_horizontal.lqa
    public AnimatedSprite particleSprite = null; // particula.lqa
    /**
     * Replaced by startRace for each race. loadAsset(3), unloadAsset(3) and the race drawing
     * methods all dereference it, so it must exist before they run.
     */
    Terrain terrain;
    /**
     * drawRankingTable raises this once per frame for the selected car's row and wraps it back to
     * 0 after 10, hiding that row while it is 0 to 4.
     */
    private byte blinkCounter;
    private GameCanvas game;
    /**
     * The ids that load returns are kept in the two music fields below, where -1 marks a track
     * that has not been loaded yet.
     */
    public SoundManager soundPlayer = new SoundManager();
    public int mainMusicId = -1; // main.mid
    public int gameMusicId = -1; // game.mid
    public ResourceLoader resourceLoader;
    /**
     * Category indices into categoryCounts, categoryTotals and categoryPoints. The score screens
     * list the categories in the order 0, 8, 1, 2, 4, 3, 6, 5, 7 rather than numerically, and
     * CATEGORY_COUNT (9) sizes the per-race count array in startRace.
     */
    public static byte CATEGORY_0 = 0;
    public static byte CATEGORY_8 = 8;
    public static byte CATEGORY_1 = 1;
    public static byte CATEGORY_2 = 2;
    public static byte CATEGORY_3 = 3;
    public static byte CATEGORY_7 = 7;
    public static byte CATEGORY_4 = 4;
    public static byte CATEGORY_6 = 6;
    public static byte CATEGORY_5 = 5;
    public static byte CATEGORY_COUNT = 9;
    /**
     * Points per item of each category, indexed by category number. Read as ints these are 20, 30,
     * 50, -10, 20, -20, 50, 20, 20, so categories 3 and 5 subtract from the score: a count of 4 in
     * category 3 shows as "x 4 = -40".
     */
    public static int[] categoryPoints = {0x0014, 0x001E, 0x0032, 0xFFFFFFF6, 0x0014, 0xFFFFFFEC, 0x0032, 0x0014, 0x0014};
    /**
     * drawIntro shows the horizontal flash and the result line only while this is true; before
     * that the shaking logo is drawn alone.
     */
    public boolean showResult = false;
    /**
     * Static and only ever raised by drawIntro in this class. Its value carries over between
     * frames and between renderer instances.
     */
    public static int scrollOffset = 0;
    /**
     * drawTransition steps slideOffset through 20, 40, 60 and then 80, and after that counts three
     * white frames in flashCount before switching to the light-ray effect.
     */
    protected int slideOffset = 0;
    protected int flashCount = 0;
    /**
     * animStage picks which row of drawScoreBreakdown is currently counting (0 to 8 in display
     * order), with 9 and 10 as end states, and animCounter is the value that row currently shows.
     * Both must be 0 for the count-up to start from the first row.
     */
    public int animCounter = 0;
    public int animStage = 0;
    /**
     * World x of the finish explosions in drawStagesWin. It starts at 120 and moves 360 further
     * each time the camera passes it.
     */
    private int explosionX = 0x78;

    /**
     * The canvas supplies selections, texts and repaints. The ResourceLoader instance is used for
     * loadData, while images and streams go through its static methods.
     */
    public GameRenderer(GameCanvas game) {
        this.game = game;
        this.resourceLoader = new ResourceLoader();
    }

    /**
     * Loads the asset group with the given number and then counts one progress step and repaints.
     * Most groups are skipped when already loaded, so repeating a number is cheap, but groups 2,
     * 3, 4 and 7 load again on every call. Numbers with no case, such as 26, load nothing yet
     * still advance progress, which keeps startRace's step count at seventeen.
     */
    public final void loadAsset(int type) {
        switch (type) {
            case 0: // splash.lqa
                if (splashSprite == null) {
                    splashSprite = new AnimatedSprite(this.resourceLoader.loadData("splash.lqa"));
                }
                break;
            case 1: // ruedas.lqa
                if (wheelSprite == null) {
                    wheelSprite = new AnimatedSprite(this.resourceLoader.loadData("ruedas.lqa"));
                }
                break;
            case 2: // car<n>.lqa for the selected car
                // selectedCar is 1-based here (1 to 10). Any other value leaves carSprite as it
                // was, so a RaceState built afterwards would receive the previous car's sprite or
                // null.
                switch (game.selectedCar) {
                    case 1:
                        carSprite = new AnimatedSprite(this.resourceLoader.loadData("car1.lqa"));
                        break;
                    case 2:
                        carSprite = new AnimatedSprite(this.resourceLoader.loadData("car2.lqa"));
                        break;
                    case 3:
                        carSprite = new AnimatedSprite(this.resourceLoader.loadData("car3.lqa"));
                        break;
                    case 4:
                        carSprite = new AnimatedSprite(this.resourceLoader.loadData("car4.lqa"));
                        break;
                    case 5:
                        carSprite = new AnimatedSprite(this.resourceLoader.loadData("car5.lqa"));
                        break;
                    case 6:
                        carSprite = new AnimatedSprite(this.resourceLoader.loadData("car6.lqa"));
                        break;
                    case 7:
                        carSprite = new AnimatedSprite(this.resourceLoader.loadData("car7.lqa"));
                        break;
                    case 8:
                        carSprite = new AnimatedSprite(this.resourceLoader.loadData("car8.lqa"));
                        break;
                    case 9:
                        carSprite = new AnimatedSprite(this.resourceLoader.loadData("car9.lqa"));
                        break;
                    case 10:
                        carSprite = new AnimatedSprite(this.resourceLoader.loadData("car10.lqa"));
                        break;

                }
                break;
            case 3: // terrain
                // The terrain must already exist, which startRace ensures before loading. Ground
                // and stadium images load once per Terrain instance, while the track and scenery
                // for game.selectedTrack are loaded on every call.
                if (this.terrain.groundImage == null) {
                    this.terrain.groundImage = ResourceLoader.loadImage("mockupterreno.png");
                }
                if (this.terrain.stadiumImage == null) {
                    this.terrain.stadiumImage = ResourceLoader.loadImage("mockupestadio.png");
                }
                this.terrain.loadTrack(this.game.selectedTrack);
                this.terrain.loadScenery(this.game.selectedTrack);
                break;
            case 4: // cieloancho.png
                this.skyImage = ResourceLoader.loadImage("cieloancho.png");
                break;
            case 5: // font_menu.ssf
                if (menuFont == null) {
                    // Three single-entry palettes are passed. The menu code switches to index 1
                    // for highlighted text and restores index 0 afterwards.
                    menuFont = new BitmapFont(this.resourceLoader.loadData("font_menu.ssf"), new int[][]{{0x00FFB500}, {0x00FF573E}, {0x00658CFF}});
                }
                break;
            case 6: // font_small.ssf
                if (smallFont == null) {
                    // The small font gets no palette, unlike the menu font.
                    smallFont = new BitmapFont(this.resourceLoader.loadData("font_small.ssf"), null);
                }
                break;
            case 7: // cover.png
                this.coverImage = ResourceLoader.loadImage("cover.png");
                break;
            case 8: // background_menu.png
                if (menuBackground == null) {
                    menuBackground = ResourceLoader.loadImage("background_menu.png");
                }
                break;
            case 9: // logo.png
                if (logoImage == null) {
                    logoImage = ResourceLoader.loadImage("logo.png");
                }
                break;
            case 10: // rollover.png
                if (rolloverImage == null) {
                    rolloverImage = ResourceLoader.loadImage("rollover.png");
                }
                break;
            case 11: // c<n>.png car bodies
                if (carImages == null) {
                    // Files c1 to c10 land at indices 0 to 9, so game.selectedIndex and
                    // unlockedCars - 1 index this array directly; the lane images below follow the
                    // same numbering.
                    carImages = new Image[10];
                    for (int n = 1; n <= 10; n++) {
                        carImages[n - 1] = ResourceLoader.loadImage("c" + n + ".png");
                    }
                }
                break;
            case 12: // l<n>.png lane images
                if (laneImages == null) {
                    laneImages = new Image[10];
                    for (int n = 1; n <= 10; n++) {
                        laneImages[n - 1] = ResourceLoader.loadImage("l" + n + ".png");
                    }
                }
                break;
            case 13: // car_bars.png
                if (carBarsImage == null) {
                    carBarsImage = ResourceLoader.loadImage("car_bars.png");
                }
                break;
            case 14: // font_matricula.ssf
                if (plateFont == null) {
                    plateFont = new BitmapFont(this.resourceLoader.loadData("font_matricula.ssf"), null);
                }
                break;
            case 15: // matricula.png
                if (plateImage == null) {
                    plateImage = ResourceLoader.loadImage("matricula.png");
                }
                break;
            case 16: // obj_colision.lqa
                if (obstacleSprite == null) {
                    obstacleSprite = new AnimatedSprite(this.resourceLoader.loadData("obj_colision.lqa"));
                }
                break;
            case 17: // camioneta.lqa
                if (truckSprite == null) {
                    truckSprite = new AnimatedSprite(this.resourceLoader.loadData("camioneta.lqa"));
                }
                break;
            case 18: // coches.lqa
                if (carsSprite == null) {
                    carsSprite = new AnimatedSprite(this.resourceLoader.loadData("coches.lqa"));
                }
                break;
            case 19: // iconos.lqa
                if (iconsSprite == null) {
                    iconsSprite = new AnimatedSprite(this.resourceLoader.loadData("iconos.lqa"));
                }
                break;
            case 20: // presentador.lqa
                if (presenterSprite == null) {
                    presenterSprite = new AnimatedSprite(this.resourceLoader.loadData("presentador.lqa"));
                }
                break;
            case 21: // tile_rojo.png + tile_azul.png
                if (redTile == null) {
                    redTile = ResourceLoader.loadImage("tile_rojo.png");
                }
                if (blueTile == null) {
                    blueTile = ResourceLoader.loadImage("tile_azul.png");
                }
                break;
            case 22: // barra_menu.png + barra_estrellas.png
                if (menuBarImage == null) {
                    menuBarImage = ResourceLoader.loadImage("barra_menu.png");
                }
                if (starBarImage == null) {
                    starBarImage = ResourceLoader.loadImage("barra_estrellas.png");
                }
                break;
            case 23: // malla.png
                if (tileImage == null) {
                    tileImage = ResourceLoader.loadImage("malla.png");
                }
                break;
            case 24: // main.mid
                if (mainMusicId == -1) {
                    // The id returned by load replaces -1, so a later call with 24 skips loading;
                    // while the field stays -1 each call tries again.
                    mainMusicId = soundPlayer.load(ResourceLoader.openStream("main.mid"), 0);
                }
                break;
            case 25: // game.mid
                if (gameMusicId == -1) {
                    gameMusicId = soundPlayer.load(ResourceLoader.openStream("game.mid"), 0);
                }
                break;
            case 27: // explosion_inicio.lqa + bandera.png
                if (explosionSprite == null) {
                    explosionSprite = new AnimatedSprite(this.resourceLoader.loadData("explosion_inicio.lqa"));
                }
                if (flagImage == null) {
                    flagImage = ResourceLoader.loadImage("bandera.png");
                }
                break;
            case 28: // icono_distancia.lqa
                if (distanceIconSprite == null) {
                    distanceIconSprite = new AnimatedSprite(this.resourceLoader.loadData("icono_distancia.lqa"));
                }
                break;
            case 29: // barra_salud.png
                if (healthBarImage == null) {
                    healthBarImage = ResourceLoader.loadImage("barra_salud.png");
                }
                break;
            case 30: // flash_photo.lqa
                if (photoFlashSprite == null) {
                    photoFlashSprite = new AnimatedSprite(this.resourceLoader.loadData("flash_photo.lqa"));
                }
                break;
            case 31: // flash_horizontal.lqa
                if (horizontalFlashSprite == null) {
                    horizontalFlashSprite = new AnimatedSprite(this.resourceLoader.loadData("flash_horizontal.lqa"));
                }
                break;
            case 32: // preloading.png
                if (preloadingImage == null) {
                    preloadingImage = ResourceLoader.loadImage("preloading.png");
                }
                break;
            case 33: // particula.lqa
                if (particleSprite == null) {
                    particleSprite = new AnimatedSprite(this.resourceLoader.loadData("particula.lqa"));
                }
                break;
            case 34: // flechas.png
                if (arrowsImage == null) {
                    arrowsImage = ResourceLoader.loadImage("flechas.png");
                }
                break;
        }

        // Progress is counted even when nothing was loaded. serviceRepaints blocks until the
        // pending paint has run, so the loading bar is redrawn between one load and the next even
        // though the loads run on the calling thread.
        progress++;
        game.loadingListener.onProgress();
        game.repaint();
        game.serviceRepaints();
    }

    /**
     * Must run before a batch of loadAsset or unloadAsset calls, because it sets the divisor
     * drawLoadingBar uses and resets the count. startRace and unloadRace both pass 17, their
     * number of calls.
     */
    public final void startProgress(int total) {
        this.progressTotal = total;
        progress = 0;
    }

    /**
     * The bar is two windows onto preloading.png. First its top 14 rows are shown at y 213 as the
     * frame; then the image is drawn 10 pixels higher, at y 203, inside a 6-row clip at y 217, so
     * image rows 14 to 19 appear as the fill. Each step adds (width - 8) / progressTotal pixels: a
     * 108-pixel image with 10 steps gives 10 pixels per step, or 60 after six.
     */
    protected final void drawLoadingBar(Graphics g) {
        drawBackground(g);

        // dibuja la barra de fondo
        g.setClip(120 - preloadingImage.getWidth() / 2, 213, preloadingImage.getWidth(), 14);
        g.drawImage(preloadingImage, 120 - preloadingImage.getWidth() / 2, 213, 20);

        // dibuja el progreso de la barra
        g.setClip(120 - preloadingImage.getWidth() / 2 + 4, 217, (preloadingImage.getWidth() - 8) / progressTotal * progress, 6);
        // The fill clip is inset 4 pixels from the frame on the left and 4 rows from its top. With
        // progress 0 the clip has zero width, so nothing is filled.
        g.drawImage(preloadingImage, 120 - preloadingImage.getWidth() / 2, 203, 20);
    }

    /**
     * Lists game.visibleItemCount items under the logo, starting at game.firstVisibleItem, with
     * the selected item in colour index 1 and the rollover image behind it. The item positions add
     * logoImage's height, so the logo must be loaded even though drawing it is guarded.
     */
    public final void drawMenuList(Graphics g) {
        drawBackground(g);

        // Draw logo
        if (logoImage != null) {
            g.drawImage(logoImage, 120, 5, Graphics.HCENTER | Graphics.TOP);
        }

        // Draw menu items
        g.setColor(0x00FF0000);
        // Items are placed at 2 * (i - firstVisibleItem) line heights below the logo, two lines
        // per item, so the first visible item is always on top. Item 3 with first visible 2 lands
        // 2 lines down.
        for (int i = game.firstVisibleItem; i < game.firstVisibleItem + game.visibleItemCount; i++) {
            // firstVisibleItem + visibleItemCount must not exceed the length of game.menuItems,
            // because the loop indexes that array directly.
            setFullClip(g);

            if (i == game.selectedIndex) {
                menuFont.setColorIndex(1);

                if (rolloverImage != null) {
                    // The rollover is centred half a line below the item's top, so it sits level
                    // with the item's first text line. With a 60-pixel logo, line height 12 and
                    // the item two rows down, it is centred at 65 + 48 + 6 = 119.
                    g.drawImage(rolloverImage, 0, logoImage.getHeight() + 5 + 2 * (i - game.firstVisibleItem) * menuFont.lineHeight() + menuFont.lineHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                }

                // Draw active menu item
                menuFont.drawText(g, game.menuItems[i].toCharArray(),
                        120, logoImage.getHeight() + 5 + 2 * (i - game.firstVisibleItem) * menuFont.lineHeight(),
                        Graphics.HCENTER | Graphics.TOP);
                // The font keeps its colour index between calls, so resetting it to 0 stops the
                // highlight colour from leaking into the following items and into other screens.
                menuFont.setColorIndex(0);
            } else {
                // Draw menu item
                menuFont.drawText(g, game.menuItems[i].toCharArray(),
                        120, logoImage.getHeight() + 5 + 2 * (i - game.firstVisibleItem) * menuFont.lineHeight(),
                        Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Uses the canvas size instead of the fixed 240x320 and loads the menu font itself when
     * needed, so it can run before any loading batch. Text texts[81] is set in a 60-pixel band
     * centred vertically.
     */
    public final void drawBlackScreen(Graphics g) {
        // Clear screen
        g.setClip(0, 0, game.getWidth(), game.getHeight());

        g.setColor(0);
        g.fillRect(0, 0, game.getWidth(), game.getHeight());

        // Load menu font
        if (menuFont == null) {
            menuFont = new BitmapFont(this.resourceLoader.loadData("font_menu.ssf"), new int[][]{{0x00FFB500}, {0x00FF573E}, {0x00658CFF}});
        }

        // Draw text
        menuFont.setColorIndex(1);
        // The value drawScrollText returns is not kept here, unlike on the about and help screens,
        // so this text does not advance from one frame to the next.
        menuFont.drawScrollText(g, game.texts[81].toCharArray(), 0, (game.getHeight() >> 1) - 30, game.getWidth(), 60, Graphics.HCENTER | Graphics.TOP, 0, 0, 0);
        menuFont.setColorIndex(0);
    }

    /**
     * Draws title texts[6] and scrolls texts[24] in the small font. drawScrollText returns the
     * next scroll position, which is stored in game.textScroll and passed back on the next frame;
     * the help screen shares that value and nothing in this class resets it. The text area starts
     * three rows (line height plus spacing) from the top and leaves five rows out of its height:
     * with line height 12 and spacing 2 that is y 42 and height 250.
     */
    public final void drawAboutScreen(Graphics g) {
        drawBackground(g);

        // Draw title
        g.setColor(0x00FF0000);

        menuFont.drawText(g, game.texts[6].toCharArray(), 120, menuFont.lineHeight(), Graphics.HCENTER | Graphics.TOP);

        // Draw text
        game.textScroll = smallFont.drawScrollText(g,
                game.texts[24].toCharArray(),
                5, (menuFont.lineHeight() + menuFont.spacing()) * 3,
                220, 320 - (menuFont.lineHeight() + menuFont.spacing()) * 5,
                Graphics.HCENTER | Graphics.TOP,
                game.textScroll, 8, 0x00FFFFFF);
    }

    /**
     * Same layout as the about screen, using texts[23] and texts[25] and a text box 230 wide
     * instead of 220. Both screens read and write the same game.textScroll.
     */
    public final void drawHelpScreen(Graphics g) {
        drawBackground(g);

        // Draw title
        g.setColor(0x00FF0000);

        menuFont.drawText(g,
                game.texts[23].toCharArray(),
                120, menuFont.lineHeight(), Graphics.HCENTER | Graphics.TOP);

        // Draw text
        game.textScroll = smallFont.drawScrollText(g,
                game.texts[25].toCharArray(),
                5, (menuFont.lineHeight() + menuFont.spacing()) * 3,
                230, 320 - (menuFont.lineHeight() + menuFont.spacing()) * 5,
                Graphics.HCENTER | Graphics.TOP,
                game.textScroll, 8, 0x00FFFFFF);
    }

    /**
     * Shows the car at game.selectedIndex (0-based) with its lane image and four labelled bars
     * whose values come from the RaceState stat tables at that same index. The arrows show whether
     * earlier or later unlocked cars exist.
     */
    public final void drawCarStatsBars(Graphics g) {
        drawBackground(g);

        // Draw logo
        g.drawImage(logoImage, 120, 3, Graphics.HCENTER | Graphics.TOP);

        setFullClip(g);

        // Draw car body
        g.drawImage(carImages[game.selectedIndex], 120, 160, Graphics.HCENTER | Graphics.VCENTER);

        // Draw car lanes
        g.drawImage(laneImages[game.selectedIndex], 120, 213, Graphics.HCENTER | Graphics.VCENTER);

        // Draw car attribute bars
        smallFont.drawText(g, game.texts[26].toCharArray(), 115, 242, Graphics.RIGHT | Graphics.VCENTER);
        // Each bar is two windows onto car_bars.png. The first shows the top 7 rows as the full
        // bar; the second draws the image 5 pixels higher inside a 3-row clip, showing image rows
        // 7 to 9 from the stat's point onwards. With a 104-pixel image each stat point is (104 -
        // 4) / 10 = 10 pixels, so a stat of 6 starts the overlay at x 182. The clip may reach past
        // the image, which bounds the drawing at 120 + width.
        g.setClip(120, 239, carBarsImage.getWidth(), 7);
        g.drawImage(carBarsImage, 120, 239, Graphics.LEFT | Graphics.TOP);
        g.setClip(122 + (carBarsImage.getWidth() - 4) / 10 * RaceState.powerStats[game.selectedIndex], 241, (10 - RaceState.powerStats[game.selectedIndex]) * (carBarsImage.getWidth() - 4), 3);
        g.drawImage(carBarsImage, 120, 234, Graphics.LEFT | Graphics.TOP);

        // The remaining bars repeat the same construction 13 pixels lower each, with their labels
        // right-aligned at x 115 beside the bar.
        smallFont.drawText(g, game.texts[27].toCharArray(), 115, 255, Graphics.RIGHT | Graphics.VCENTER);
        g.setClip(120, 252, carBarsImage.getWidth(), 7);
        g.drawImage(carBarsImage, 120, 252, Graphics.LEFT | Graphics.TOP);
        g.setClip(122 + (carBarsImage.getWidth() - 4) / 10 * RaceState.toughnessStats[game.selectedIndex], 254, (10 - RaceState.toughnessStats[game.selectedIndex]) * (carBarsImage.getWidth() - 4), 3);
        g.drawImage(carBarsImage, 120, 247, Graphics.LEFT | Graphics.TOP);

        smallFont.drawText(g, game.texts[28].toCharArray(), 115, 268, Graphics.RIGHT | Graphics.VCENTER);
        g.setClip(120, 265, carBarsImage.getWidth(), 7);
        g.drawImage(carBarsImage, 120, 265, Graphics.LEFT | Graphics.TOP);
        g.setClip(122 + (carBarsImage.getWidth() - 4) / 10 * RaceState.powerStats[game.selectedIndex], 267, (10 - RaceState.powerStats[game.selectedIndex]) * (carBarsImage.getWidth() - 4), 3);
        g.drawImage(carBarsImage, 120, 260, Graphics.LEFT | Graphics.TOP);

        smallFont.drawText(g, game.texts[29].toCharArray(), 115, 281, Graphics.RIGHT | Graphics.VCENTER);
        g.setClip(120, 278, carBarsImage.getWidth(), 7);
        g.drawImage(carBarsImage, 120, 278, Graphics.LEFT | Graphics.TOP);
        g.setClip(122 + (carBarsImage.getWidth() - 4) / 10 * RaceState.jumpStats[game.selectedIndex], 280, (10 - RaceState.jumpStats[game.selectedIndex]) * (carBarsImage.getWidth() - 4), 3);
        g.drawImage(carBarsImage, 120, 273, Graphics.LEFT | Graphics.TOP);

        // Draw left arrow
        if (game.selectedIndex != 0) {
            // The left arrow is hidden on the first car and the right arrow on car unlockedCars -
            // 1, so browsing stops at the last unlocked car. Both come from flechas.png through a
            // 17x17 clip. Drawing at -32 with the clip at x 0 shows image columns 32 to 48, and
            // drawing at 176 with the clip at 224 shows columns 48 to 64.
            g.setClip(0, 152, 17, 17);
            g.drawImage(arrowsImage, -32, 160, Graphics.LEFT | Graphics.VCENTER);
        }

        // Draw right arrow
        if (game.selectedIndex != game.unlockedCars - 1) {
            g.setClip(224, 152, 17, 17);
            g.drawImage(arrowsImage, 176, 160, Graphics.LEFT | Graphics.VCENTER);
        }
    }

    /**
     * Plays the title intro in two phases chosen by scrollOffset. Below the meeting point, the two
     * halves of the logo slide in from the sides; once it is reached, the logo shakes over
     * explosion animations and may show a result line. Needs logoImage, obstacleSprite,
     * horizontalFlashSprite and menuFont loaded.
     */
    public final void drawIntro(Graphics g) {
        setFullClip(g);

        // Draw background
        g.setColor(0x00000000);
        g.fillRect(0, 0, 240, 320);

        // With a 200-pixel logo the meeting point is 140. At s = 47 the test gives 47 + 62 = 109,
        // so the halves slide and s becomes 63. On the next frame 63 + 84 = 147 passes the test
        // and the shake begins.
        if (scrollOffset + 4 * scrollOffset / 3 >= 240 - logoImage.getWidth() / 2) {
            // Shaking logo over the obstacle animations
            int randomShakeX = game.random.nextInt() % 6;
            // Java's % keeps the sign of nextInt, so the logo moves by -5 to 5 pixels horizontally
            // and -9 to 9 vertically around (120, 128).
            int randomShakeY = game.random.nextInt() % 10;
            // explosionPositions holds x,y pairs. Each pair's start time is read from
            // explosionTimes at the pair's even index, and the elapsed milliseconds choose the
            // frame of animation 6.
            for (int i = 0; i < game.explosionPositions.length; i += 2) {
                obstacleSprite.draw(g, 6, System.currentTimeMillis() - game.explosionTimes[i], game.explosionPositions[i], game.explosionPositions[i + 1], false, 0);
            }

            setFullClip(g);

            g.drawImage(logoImage, randomShakeX + 120, randomShakeY + 128, Graphics.HCENTER | Graphics.VCENTER);

            // Short flash before the result text
            if (game.flashStartTime + 400L > System.currentTimeMillis() && showResult) {
                // For 400 ms after game.flashStartTime the flash sprite replaces the result line.
                // After that, resultType 2 shows texts[3], resultType 1 shows texts[2], and any
                // other value shows nothing.
                horizontalFlashSprite.draw(g, 0, System.currentTimeMillis() - game.flashStartTime, 120, 240, false, 0);
            } else {
                if (showResult) {
                    menuFont.setColorIndex(1);
                    if (game.resultType == 2) {
                        menuFont.drawText(g, game.texts[3].toCharArray(), 120, 240, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (game.resultType == 1) {
                        menuFont.drawText(g, game.texts[2].toCharArray(), 120, 240, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    menuFont.setColorIndex(0);
                }
            }
        } else {
            // Slide both logo halves towards the center
            if (scrollOffset < 240 - logoImage.getWidth() / 2) {
                // Each step sets s to 1 + 4s/3 with integer division, so starting from 0 it runs
                // 1, 2, 3, 5, 7, 10, 14, 19, 26, 35, 47, 63, 85, growing by about a third per
                // frame. The added 1 is what lets it leave 0.
                scrollOffset = 1 + 4 * scrollOffset / 3;
            }

            // The left clip shows the logo's left half with its left edge at s - 120, and the
            // right clip shows its right half ending at 360 - s. The two halves meet at x 120
            // exactly when s = 240 - width/2, the limit tested above.
            g.setClip(scrollOffset - 120, 128 - logoImage.getHeight() / 2, logoImage.getWidth() / 2, logoImage.getHeight());
            g.drawImage(logoImage, scrollOffset - 120, 128, Graphics.LEFT | Graphics.VCENTER);

            g.setClip(240 - scrollOffset - logoImage.getWidth() / 2 + 120, 128 - logoImage.getHeight() / 2, logoImage.getWidth() / 2, logoImage.getHeight());
            g.drawImage(logoImage, 240 - scrollOffset + 120, 128, Graphics.RIGHT | Graphics.VCENTER);
        }
    }

    /**
     * Animates the move away from the car screen. The attribute bars slide down 20 pixels per
     * frame and disappear after three frames; then three frames flash white; after that, each
     * frame draws random rays from the centre. The car and lane images stay where drawCarStatsBars
     * puts them.
     */
    public final void drawTransition(Graphics g) {
        setFullClip(g);

        // Draw background
        g.setColor(0x00000000);
        g.fillRect(0, 0, 240, 320);

        // slideOffset runs 20, 40, 60 and is then set to 80 on the fourth frame, because 60 + 20
        // is not below 80. The first flash comes on that same frame.
        if (slideOffset + 20 < 80) {
            slideOffset += 20;
        } else {
            slideOffset = 80;

            if (flashCount < 3) {
                g.setColor(0x00FFFFFF);
                flashCount += 1;
                // The white fill covers the whole screen but the car is drawn afterwards, so only
                // the background flashes.
                g.fillRect(0, 0, 240, 320);
            } else {
                // Radial light rays after the flashes
                g.setColor(GameCanvas.rgb(0x0000002C, 0, 100));

                g.setClip(0, 0, 240, 320);

                // Each of the five iterations draws one ray mirrored into the four quadrants
                // around (120, 160), which is twenty lines per frame. The outer end lies on a
                // circle of radius 320 and the inner end on one of random radius 15 to 160; both x
                // values come from GameCanvas.interpolate with the same random percent.
                for (int i = 0; i < 5; i++) {
                    int radius = game.randomBetween(15, 160);
                    int percent = game.randomBetween(0, 100);

                    int outerX = GameCanvas.interpolate(320, 0, percent, 100L);
                    int outerY = circleY(outerX, 320, 0, 0);
                    int innerX = GameCanvas.interpolate(radius, 0, percent, 100L);
                    int innerY = circleY(innerX, radius, 0, 0);

                    // Draw lines
                    g.drawLine(120 - outerX, 160 - outerY, 120 - innerX, 160 - innerY);
                    g.drawLine(120 - outerX, outerY + 160, 120 - innerX, innerY + 160);

                    g.drawLine(outerX + 120, 160 - outerY, innerX + 120, 160 - innerY);
                    g.drawLine(outerX + 120, outerY + 160, innerX + 120, innerY + 160);
                }
            }
        }

        setFullClip(g);

        // Draw car body
        g.drawImage(carImages[game.selectedIndex], 120, 160, Graphics.HCENTER | Graphics.VCENTER);

        // Draw car lanes
        g.drawImage(laneImages[game.selectedIndex], 120, 213, Graphics.HCENTER | Graphics.VCENTER);

        // Slide the attribute bars out
        if (slideOffset != 80) {
            // The bars are drawn without their stat overlay and shifted down by slideOffset. Their
            // rows are 14 pixels apart from 213, unlike the 13-pixel rows of drawCarStatsBars.
            smallFont.drawText(g, game.texts[26].toCharArray(), 115, 216 + slideOffset, Graphics.RIGHT | Graphics.VCENTER);
            g.setClip(120, 213 + slideOffset, carBarsImage.getWidth(), 7);
            g.drawImage(carBarsImage, 120, 213 + slideOffset, Graphics.LEFT | Graphics.TOP);

            smallFont.drawText(g, game.texts[27].toCharArray(), 115, 230 + slideOffset, Graphics.RIGHT | Graphics.VCENTER);
            g.setClip(120, 227 + slideOffset, carBarsImage.getWidth(), 7);
            g.drawImage(carBarsImage, 120, 227 + slideOffset, Graphics.LEFT | Graphics.TOP);

            smallFont.drawText(g, game.texts[28].toCharArray(), 115, 244 + slideOffset, Graphics.RIGHT | Graphics.VCENTER);
            g.setClip(120, 241 + slideOffset, carBarsImage.getWidth(), 7);
            g.drawImage(carBarsImage, 120, 241 + slideOffset, Graphics.LEFT | Graphics.TOP);

            smallFont.drawText(g, game.texts[29].toCharArray(), 115, 258 + slideOffset, Graphics.RIGHT | Graphics.VCENTER);
            g.setClip(120, 255 + slideOffset, carBarsImage.getWidth(), 7);
            g.drawImage(carBarsImage, 120, 255 + slideOffset, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Shows the plate with the selected track number, arrows for neighbouring tracks, and the best
     * time and best score of that track. game.selectedTrack is 1-based, so bestTimes and
     * bestScores are read at selectedTrack - 1.
     */
    public final void drawStageSelect(Graphics g) {
        drawBackground(g);

        // Draw logo
        if (logoImage != null) {
            g.drawImage(logoImage, 120, 3, Graphics.HCENTER | Graphics.TOP);
        }

        // Draw license plate image
        g.drawImage(plateImage, 120, logoImage.getHeight() + 5, Graphics.HCENTER | Graphics.TOP);

        // Draw arrow buttons
        if (game.selectedTrack != 1) { // Left arrow
            // The left arrow is hidden on track 1. The right arrow shows only while a higher
            // unlocked track exists, so it never shows when just one track is unlocked. Both are
            // centred on the plate's middle line and use the same image windows as the car screen.
            g.setClip(0, logoImage.getHeight() + 5 + plateImage.getHeight() / 2 - 8, 17, 17);
            g.drawImage(arrowsImage, -32, logoImage.getHeight() + 5 + plateImage.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        if (game.selectedTrack < game.unlockedTracks && game.unlockedTracks > 1) { // Right arrow
            g.setClip(224, logoImage.getHeight() + 5 + plateImage.getHeight() / 2 - 8, 17, 17);
            g.drawImage(arrowsImage, 176, logoImage.getHeight() + 5 + plateImage.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        // Draw the track number on the plate image
        plateFont.drawText(g,
                (game.texts[53] + "" + game.selectedTrack).toCharArray(),
                120, logoImage.getHeight() + 5 + plateImage.getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        // Draw track records
        String text1 = game.texts[37] + ": ";
        String text2 = game.texts[38] + ": ";

        // A stored time is shown only if it parses to a positive number once each ':' becomes '0'.
        // "01:23" becomes 1023 and is shown; "00:00" becomes 0 and shows " - "; a null entry
        // leaves just the caption. Entries must contain only digits and colons, or parseInt throws
        // NumberFormatException.
        if (game.bestTimes[game.selectedTrack - 1] != null) {
            if (Integer.parseInt(game.bestTimes[game.selectedTrack - 1].replace(':', '0')) > 0) {
                text1 = text1.concat(game.bestTimes[game.selectedTrack - 1]);
            } else {
                text1 = text1.concat(" - ");
            }
        }

        smallFont.drawText(g,
                text1.toCharArray(),
                120, logoImage.getHeight() + 5 + plateImage.getHeight() + menuFont.lineHeight(),
                Graphics.HCENTER | Graphics.TOP);

        text1 = game.texts[37] + ": ";
        text2 = game.texts[38] + ": ";

        if (game.bestTimes[game.selectedTrack - 1] != null) {
            if (Integer.parseInt(game.bestTimes[game.selectedTrack - 1].replace(':', '0')) > 0) {
                text1 = text1.concat(game.bestTimes[game.selectedTrack - 1]);
            } else {
                text1 = text1.concat(" - ");
            }
        }

        smallFont.drawText(g,
                text1.toCharArray(),
                120, logoImage.getHeight() + 5 + plateImage.getHeight() + menuFont.lineHeight(),
                Graphics.HCENTER | Graphics.TOP);

        // A best score of 0 or less shows " - " instead of a number.
        if (game.bestScores[game.selectedTrack - 1] > 0) {
            text2 = text2.concat("" + game.bestScores[game.selectedTrack - 1]);
        } else {
            text2 = text2.concat(" - ");
        }

        smallFont.drawText(g,
                text2.toCharArray(),
                120, logoImage.getHeight() + 5 + plateImage.getHeight() + (menuFont.lineHeight() << 1),
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Builds the race result screen: a tiled malla.png background, a top bar with title texts[43],
     * a bottom bar, and a red tile frame with the presenter beside texts[41] on a win or texts[42]
     * otherwise. The title's y is computed from starBarImage's height, so that image must be
     * loaded even though the bar itself has a colour fallback.
     */
    public final void drawRaceEnd(Graphics g) {
        setFullClip(g);

        // Paint background
        for (int y = 0; y < 320; y += tileImage.getHeight()) {
            // The tiles here step by the image's own size, while drawRaceStart and drawRaceRanking
            // step by a fixed 32.
            for (int x = 0; x < 240; x += tileImage.getWidth()) {
                g.drawImage(tileImage, x, y, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Draw bar
        if (starBarImage != null) {
            g.drawImage(starBarImage, 0, 10, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(0x002C3C7C);
            g.fillRect(0, 10, 240, menuFont.lineHeight() << 1);
        }

        // Draw bottom bar
        if (menuBarImage != null) {
            g.drawImage(menuBarImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.setColor(0x0020211A);
            g.fillRect(0, 305, 240, 15);
        }

        // Draw menu title
        menuFont.drawText(g, game.texts[43].toCharArray(), 120, 10 + starBarImage.getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        // Draw text
        drawTileBand(g, 30, 64, 180, 106, (byte) 0);

        // Presenter animation 2 goes with a win and 1 with a loss. Without the presenter sprite,
        // the text box moves left to x 47 to fill the gap.
        if (game.raceWon) {
            if (presenterSprite == null) {
                smallFont.drawTextBox(g, game.texts[41].toCharArray(), 120 - 73, 64 + smallFont.lineHeight(), 120, 80, Graphics.HCENTER | Graphics.VCENTER, 0, 4);
            } else {
                presenterSprite.draw(g, 2, System.currentTimeMillis(), 7, 45, true, 0);
                smallFont.drawTextBox(g, game.texts[41].toCharArray(), 7 + presenterSprite.frameWidth(0), 64 + smallFont.lineHeight(), 120, 80, Graphics.HCENTER | Graphics.VCENTER, 0, 4);
            }
        } else {
            if (presenterSprite != null) {
                presenterSprite.draw(g, 1, System.currentTimeMillis(), 7, 45, true, 0);
                smallFont.drawTextBox(g, game.texts[42].toCharArray(), 7 + presenterSprite.frameWidth(0), 64 + smallFont.lineHeight() + 5, 120, 80, Graphics.HCENTER | Graphics.VCENTER, 0, 5);
            } else {
                smallFont.drawTextBox(g, game.texts[42].toCharArray(), 120 - 73, 64 + smallFont.lineHeight() + 5, 120, 80, Graphics.HCENTER | Graphics.VCENTER, 0, 5);
            }
        }
    }

    /**
     * Uses the same frame as drawRaceEnd, titled texts[55], with presenter animation 0 and the
     * text from game.presenterText anchored at the top of its box.
     */
    public final void drawRaceStart(Graphics g) {
        setFullClip(g);

        // Paint background
        for (int y = 0; y < 320; y += 32) {
            for (int x = 0; x < 240; x += 32) {
                g.drawImage(tileImage, x, y, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Draw bar
        if (starBarImage != null) {
            g.drawImage(starBarImage, 0, 10, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(0x002C3C7C);
            g.fillRect(0, 10, 240, menuFont.lineHeight() << 1);
        }

        // Draw bottom bar
        if (menuBarImage != null) {
            g.drawImage(menuBarImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.setColor(0x0020211A);
            g.fillRect(0, 305, 240, 15);
        }

        // Draw menu title
        menuFont.drawText(g, game.texts[55].toCharArray(), 120, 10 + starBarImage.getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        // Draw text
        drawTileBand(g, 30, 64, 180, 106, (byte) 0);

        if (presenterSprite != null) {
            presenterSprite.draw(g, 0, System.currentTimeMillis(), 7, 45, true, 0);
            smallFont.drawTextBox(g, game.presenterText.toCharArray(), 7 + presenterSprite.frameWidth(0) + 2, 64 + smallFont.lineHeight(), 120, 80, Graphics.HCENTER | Graphics.TOP, 0, 5);
        } else {
            smallFont.drawTextBox(g, game.presenterText.toCharArray(), 120 - 71, 64 + smallFont.lineHeight(), 120, 80, Graphics.HCENTER | Graphics.TOP, 0, 5);
        }
    }

    /**
     * Combines the race-end panel with a blue-framed panel below it listing four values from the
     * selected car's ranking row. game.selectedCar is 1-based while ranking[i][0] holds a 0-based
     * car index, hence the comparison with type - 1.
     */
    public final void drawRaceRanking(Graphics g) {
        byte type = (byte) game.selectedCar;

        setFullClip(g);

        // Paint background
        for (int y = 0; y < 320; y += 32) {
            for (int x = 0; x < 240; x += 32) {
                g.drawImage(tileImage, x, y, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Draw bar
        if (starBarImage != null) {
            g.drawImage(starBarImage, 0, 10, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(0x002C3C7C);
            g.fillRect(0, 10, 240, menuFont.lineHeight() << 1);
        }

        // Draw bottom bar
        if (menuBarImage != null) {
            g.drawImage(menuBarImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.setColor(0x0020211A);
            g.fillRect(0, 305, 240, 15);
        }

        // Draw menu title
        menuFont.drawText(g, game.texts[43].toCharArray(), 120, 10 + starBarImage.getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        // Draw text
        drawTileBand(g, 30, 64, 180, 106, (byte) 0);

        if (game.raceWon) {
            if (presenterSprite != null) {
                presenterSprite.draw(g, 2, System.currentTimeMillis(), 7, 45, false, 0);
                smallFont.drawTextBox(g, game.texts[41].toCharArray(), 7 + presenterSprite.frameWidth(0), 64 + smallFont.lineHeight(), 120, 80, Graphics.HCENTER | Graphics.VCENTER, 0, 4);
            } else {
                smallFont.drawTextBox(g, game.texts[41].toCharArray(), 120 - 73, 64 + smallFont.lineHeight(), 120, 80, Graphics.HCENTER | Graphics.VCENTER, 0, 4);
            }
        } else {
            if (presenterSprite != null) {
                presenterSprite.draw(g, 1, System.currentTimeMillis(), 7, 45, false, 0);
                smallFont.drawTextBox(g, game.texts[42].toCharArray(), 7 + presenterSprite.frameWidth(0), 64 + smallFont.lineHeight() + 5, 120, 80, Graphics.HCENTER | Graphics.VCENTER, 0, 5);
            } else {
                smallFont.drawTextBox(g, game.texts[42].toCharArray(), 120 - 73, 64 + smallFont.lineHeight() + 5, 120, 80, Graphics.HCENTER | Graphics.VCENTER, 0, 5);
            }
        }

        // The second band starts at y 160 and is 128 tall. Its title and rows are spaced in
        // small-font lines, with rows at 4, 6, 8 and 10 lines below 160.
        drawTileBand(g, 30, 160, 180, 128, (byte) 1);

        menuFont.drawText(g, game.texts[76].toCharArray(), 120, 160 + smallFont.lineHeight(), Graphics.HCENTER | Graphics.TOP); //Title

        // Draw the ranking entry of the selected car
        for (byte i = 0; i < game.ranking.length; i++) {
            // Only the first row that matches the car is shown; if no row matches, the band keeps
            // just its title.
            if (game.ranking[i][0] == type - 1) {
                smallFont.drawText(g, (game.texts[70] + "  " + game.ranking[i][1]).toCharArray(), 60, 160 + (smallFont.lineHeight() << 2), Graphics.LEFT | Graphics.TOP);
                smallFont.drawText(g, (game.texts[71] + "  " + game.ranking[i][2]).toCharArray(), 60, 160 + smallFont.lineHeight() * 6, Graphics.LEFT | Graphics.TOP);
                smallFont.drawText(g, (game.texts[72] + "  " + game.ranking[i][3]).toCharArray(), 60, 160 + (smallFont.lineHeight() << 3), Graphics.LEFT | Graphics.TOP);
                smallFont.drawText(g, (game.texts[73] + "  " + game.ranking[i][4]).toCharArray(), 60, 160 + smallFont.lineHeight() * 10, Graphics.LEFT | Graphics.TOP);

                break;
            }
        }

    }

    // Draws a framed band of 12x12 tiles; the horizontal extent is fixed at 30..210
    private void drawTileBand(Graphics g, int seededX, int y, int width, int height, byte tileType) {
        // Each 12x12 cell is a clip window onto the tile image, so the image works as a nine-part
        // frame. The first cell shows image columns 0 to 11; inner cells are drawn 12 pixels left
        // of their clip and show columns 12 to 23; the last cell is right-anchored at 210 to show
        // the image's last 12 columns. The top, middle and bottom rows pick image rows the same
        // way vertically.
        if (tileType == 0) { // Red tiles
            g.setClip(30, y, 12, 12);
            g.drawImage(redTile, 30, y, Graphics.LEFT | Graphics.TOP);

            for (int x = 30; x < 180; x += 12) {
                g.setClip(x + 12, y, 12, 12);
                g.drawImage(redTile, x, y, Graphics.LEFT | Graphics.TOP);
            }
            // The inner loop's last cell, clipped at 180, and this cell at 186 overlap by 6
            // pixels, closing the row at 210.
            g.setClip(186, y, 12, 12);
            g.drawImage(redTile, 174, y, Graphics.LEFT | Graphics.TOP);
            g.setClip(198, y, 12, 12);
            g.drawImage(redTile, 210, y, Graphics.RIGHT | Graphics.TOP);

            for (int yi = y + 12; yi < y + height - 12; yi += 12) {
                g.setClip(30, yi, 12, 12);
                g.drawImage(redTile, 30, yi - 12, Graphics.LEFT | Graphics.TOP);

                for (int x = 30; x < 180; x += 12) {
                    g.setClip(x + 12, yi, 12, 12);
                    g.drawImage(redTile, x, yi - 12, Graphics.LEFT | Graphics.TOP);
                }
                g.setClip(186, yi, 12, 12);
                g.drawImage(redTile, 174, yi - 12, Graphics.LEFT | Graphics.TOP);
                g.setClip(198, yi, 12, 12);
                g.drawImage(redTile, 210, yi - 12, Graphics.RIGHT | Graphics.TOP);
            }

            // The middle rows above ran while yi < y + height - 12. For y 64 and height 106 they
            // sit at 76, 88 and so on up to 148, and this bottom row at 158 overlaps the last of
            // them by two pixels. A height below 24 makes the top and bottom rows cross.
            g.setClip(30, y + height - 12, 12, 12);
            g.drawImage(redTile, 30, y + height, Graphics.LEFT | Graphics.BOTTOM);

            for (int x = 30; x < 180; x += 12) {
                g.setClip(x + 12, y + height - 12, 12, 12);
                g.drawImage(redTile, x, y + height, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.setClip(186, y + height - 12, 12, 12);
            g.drawImage(redTile, 174, y + height, Graphics.LEFT | Graphics.BOTTOM);
            g.setClip(198, y + height - 12, 12, 12);
            g.drawImage(redTile, 210, y + height, Graphics.RIGHT | Graphics.BOTTOM);
        } else if (tileType == 1) { // Blue tiles
            g.setClip(30, y, 12, 12);
            g.drawImage(blueTile, 30, y, Graphics.LEFT | Graphics.TOP);

            for (int x = 30; x < 180; x += 12) {
                g.setClip(x + 12, y, 12, 12);
                g.drawImage(blueTile, x, y, Graphics.LEFT | Graphics.TOP);
            }
            g.setClip(186, y, 12, 12);
            g.drawImage(blueTile, 174, y, Graphics.LEFT | Graphics.TOP);
            g.setClip(198, y, 12, 12);
            g.drawImage(blueTile, 210, y, Graphics.RIGHT | Graphics.TOP);

            for (int yi = y + 12; yi < y + height - 12; yi += 12) {
                g.setClip(30, yi, 12, 12);
                g.drawImage(blueTile, 30, yi - 12, Graphics.LEFT | Graphics.TOP);

                for (int x = 30; x < 180; x += 12) {
                    g.setClip(x + 12, yi, 12, 12);
                    g.drawImage(blueTile, x, yi - 12, Graphics.LEFT | Graphics.TOP);
                }
                g.setClip(186, yi, 12, 12);
                g.drawImage(blueTile, 174, yi - 12, Graphics.LEFT | Graphics.TOP);
                g.setClip(198, yi, 12, 12);
                g.drawImage(blueTile, 210, yi - 12, Graphics.RIGHT | Graphics.TOP);
            }

            g.setClip(30, y + height - 12, 12, 12);
            g.drawImage(blueTile, 30, y + height, Graphics.LEFT | Graphics.BOTTOM);

            for (int x = 30; x < 180; x += 12) {
                g.setClip(x + 12, y + height - 12, 12, 12);
                g.drawImage(blueTile, x, y + height, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.setClip(186, y + height - 12, 12, 12);
            g.drawImage(blueTile, 174, y + height, Graphics.LEFT | Graphics.BOTTOM);
            g.setClip(198, y + height - 12, 12, 12);
            g.drawImage(blueTile, 210, y + height, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Shows this race's count for each category as a row of icon and text, counting up one row at
     * a time over successive frames. A row behind the current animStage shows "x count = count ×
     * points", the row at the stage shows animCounter, and rows ahead show only their icon.
     * game.score is shown as the total once the stage passes 9.
     */
    public final void drawScoreBreakdown(Graphics g) {
        drawBackground(g);

        int offsetY = 0;

        // Draw subtitle
        menuFont.drawText(g, game.texts[35].toCharArray(), 120, 20 + smallFont.lineHeight() / 2, Graphics.HCENTER | Graphics.TOP);

        // Each category counts up in turn
        iconsSprite.draw(g, 0, 0L, 15, 40 + smallFont.lineHeight() / 2, true, 0);
        // A row counts animCounter from 0 to count - 1, one step per frame, then resets the
        // counter and moves animStage on; its final line appears on the next frame. With a count
        // of 3 the row shows "x 0", "x 1", "x 2" and then "x 3 = 60". A count of 0 skips straight
        // to "x 0 = 0" in the same frame.
        if (animCounter < game.categoryCounts[0] && animStage == 0) {
            smallFont.drawText(g, ("x " + animCounter).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + iconsSprite.frameHeight(0) / 2, Graphics.LEFT | Graphics.VCENTER);

            if (animCounter == game.categoryCounts[0] - 1) {
                animCounter = 0;
                animStage++;
            } else {
                animCounter++;
            }
        } else if (animStage == 0) {
            animStage++;
            smallFont.drawText(g, ("x " + game.categoryCounts[0] + " = " + game.categoryCounts[0] * categoryPoints[0]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + iconsSprite.frameHeight(0) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (animStage > 0) {
            smallFont.drawText(g, ("x " + game.categoryCounts[0] + " = " + game.categoryCounts[0] * categoryPoints[0]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + iconsSprite.frameHeight(0) / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        // Each row sits below the previous one by that row's icon height plus one line. All text
        // starts at 30 plus the width of frame CATEGORY_2, so the numbers line up in one column.
        offsetY += iconsSprite.frameHeight(0) + smallFont.lineHeight();
        // The stage checks run in order within one call, so when a row finishes, the following
        // rows can start in the same frame. With all counts 0, every row finishes in the first
        // call, leaving animStage at 9.
        iconsSprite.draw(g, CATEGORY_8, 0L, 15, 40 + smallFont.lineHeight() / 2 + offsetY, true, 0);
        if (animCounter < game.categoryCounts[CATEGORY_8] && animStage == 1) {
            smallFont.drawText(g, ("x " + animCounter).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_8) / 2, Graphics.LEFT | Graphics.VCENTER);

            if (animCounter == game.categoryCounts[CATEGORY_8] - 1) {
                animCounter = 0;
                animStage++;
            } else {
                animCounter++;
            }
        } else if (animStage == 1) {
            animStage++;
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_8] + " = " + game.categoryCounts[CATEGORY_8] * categoryPoints[CATEGORY_8]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_8) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (animStage > 1) {
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_8] + " = " + game.categoryCounts[CATEGORY_8] * categoryPoints[CATEGORY_8]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_8) / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        offsetY += iconsSprite.frameHeight(CATEGORY_8) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_1, 0L, 15, 40 + smallFont.lineHeight() / 2 + offsetY, true, 0);
        if (animCounter < game.categoryCounts[CATEGORY_1] && animStage == 2) {
            smallFont.drawText(g, ("x " + animCounter).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_1) / 2, Graphics.LEFT | Graphics.VCENTER);

            if (animCounter == game.categoryCounts[CATEGORY_1] - 1) {
                animCounter = 0;
                animStage++;
            } else {
                animCounter++;
            }
        } else if (animStage == 2) {
            animStage++;
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_1] + " = " + game.categoryCounts[CATEGORY_1] * categoryPoints[CATEGORY_1]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_1) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (animStage > 2) {
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_1] + " = " + game.categoryCounts[CATEGORY_1] * categoryPoints[CATEGORY_1]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_1) / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        offsetY += iconsSprite.frameHeight(CATEGORY_1) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_2, 0L, 15, 40 + smallFont.lineHeight() / 2 + offsetY, true, 0);
        if (animCounter < game.categoryCounts[CATEGORY_2] && animStage == 3) {
            smallFont.drawText(g, ("x " + animCounter).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_2) / 2, Graphics.LEFT | Graphics.VCENTER);

            if (animCounter == game.categoryCounts[CATEGORY_2] - 1) {
                animCounter = 0;
                animStage++;
            } else {
                animCounter++;
            }
        } else if (animStage == 3) {
            animStage++;
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_2] + " = " + game.categoryCounts[CATEGORY_2] * categoryPoints[CATEGORY_2]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_2) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (animStage > 3) {
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_2] + " = " + game.categoryCounts[CATEGORY_2] * categoryPoints[CATEGORY_2]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_2) / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        offsetY += iconsSprite.frameHeight(CATEGORY_2) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_4, 0L, 15, 40 + smallFont.lineHeight() / 2 + offsetY, true, 0);
        if (animCounter < game.categoryCounts[CATEGORY_4] & animStage == 4) {
            smallFont.drawText(g, ("x " + animCounter).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_4) / 2, Graphics.LEFT | Graphics.VCENTER);

            if (animCounter == game.categoryCounts[CATEGORY_4] - 1) {
                animCounter = 0;
                animStage++;
            } else {
                animCounter++;
            }
        } else if (animStage == 4) {
            animStage++;
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_4] + " = " + game.categoryCounts[CATEGORY_4] * categoryPoints[CATEGORY_4]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_4) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (animStage > 4) {
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_4] + " = " + game.categoryCounts[CATEGORY_4] * categoryPoints[CATEGORY_4]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_4) / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        offsetY += iconsSprite.frameHeight(CATEGORY_4) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_3, 0L, 15, 40 + smallFont.lineHeight() / 2 + offsetY, true, 0);
        if (animCounter < game.categoryCounts[CATEGORY_3] && animStage == 5) {
            smallFont.drawText(g, ("x " + animCounter).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_3) / 2, Graphics.LEFT | Graphics.VCENTER);

            if (animCounter == game.categoryCounts[CATEGORY_3] - 1) {
                animCounter = 0;
                animStage++;
            } else {
                animCounter++;
            }
        } else if (animStage == 5) {
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_3] + " = " + game.categoryCounts[CATEGORY_3] * categoryPoints[CATEGORY_3]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_3) / 2, Graphics.LEFT | Graphics.VCENTER);
            animStage++;
        } else if (animStage > 5) {
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_3] + " = " + game.categoryCounts[CATEGORY_3] * categoryPoints[CATEGORY_3]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_3) / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        offsetY += iconsSprite.frameHeight(CATEGORY_3) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_6, 0L, 15, 40 + smallFont.lineHeight() / 2 + offsetY, true, 0);
        if (animCounter < game.categoryCounts[CATEGORY_6] && animStage == 6) {
            smallFont.drawText(g, ("x " + animCounter).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_6) / 2, Graphics.LEFT | Graphics.VCENTER);

            if (animCounter == game.categoryCounts[CATEGORY_6] - 1) {
                animCounter = 0;
                animStage++;
            } else {
                animCounter++;
            }
        } else if (animStage == 6) {
            animStage++;
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_6] + " = " + game.categoryCounts[CATEGORY_6] * categoryPoints[CATEGORY_6]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_6) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (animStage > 6) {
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_6] + " = " + game.categoryCounts[CATEGORY_6] * categoryPoints[CATEGORY_6]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_6) / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        offsetY += iconsSprite.frameHeight(CATEGORY_6) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_5, 0L, 15, 40 + smallFont.lineHeight() / 2 + offsetY, true, 0);
        if (animCounter < game.categoryCounts[CATEGORY_5] && animStage == 7) {
            smallFont.drawText(g, ("x " + animCounter).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);

            if (animCounter == game.categoryCounts[CATEGORY_5] - 1) {
                animCounter = 0;
                animStage++;
            } else {
                animCounter++;
            }
        } else if (animStage == 7) {
            animStage++;
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_5] + " = " + game.categoryCounts[CATEGORY_5] * categoryPoints[CATEGORY_5]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (animStage > 7) {
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_5] + " = " + game.categoryCounts[CATEGORY_5] * categoryPoints[CATEGORY_5]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        offsetY += iconsSprite.frameHeight(CATEGORY_5) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_7, 0L, 15, 40 + smallFont.lineHeight() / 2 + offsetY, true, 0);
        if (animCounter < game.categoryCounts[CATEGORY_7] && animStage == 8) {
            smallFont.drawText(g, ("x " + animCounter).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_7) / 2, Graphics.LEFT | Graphics.VCENTER);

            if (animCounter == game.categoryCounts[CATEGORY_7] - 1) {
                animCounter = 0;
                animStage++;
            } else {
                animCounter++;
            }
        } else if (animStage == 8) {
            animStage++;
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_7] + " = " + game.categoryCounts[CATEGORY_7] * categoryPoints[CATEGORY_7]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_7) / 2, Graphics.LEFT | Graphics.VCENTER);
        } else if (animStage > 8) {
            smallFont.drawText(g, ("x " + game.categoryCounts[CATEGORY_7] + " = " + game.categoryCounts[CATEGORY_7] * categoryPoints[CATEGORY_7]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_7) / 2, Graphics.LEFT | Graphics.VCENTER);

            // animStage moves from 9 to 10 only here, one call after the last row finishes, so the
            // total line appears a frame later.
            if (animStage == 9) {
                animStage++;
            }
        }

        if (animStage > 9) {
            offsetY += iconsSprite.frameHeight(CATEGORY_7) + smallFont.lineHeight();
            // The total shown is game.score as stored, not the sum of the rows above, and its
            // position uses frame CATEGORY_5's height.
            smallFont.drawText(g, (game.texts[46] + ": " + game.score).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + offsetY + iconsSprite.frameHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
        }
    }

    /**
     * Draws the same rows as drawScoreBreakdown without animation, using game.categoryTotals,
     * beneath a line showing game.accumulatedScore. The last line is a sum computed here from the
     * rows, so negative categories lower it: totals of 2 in category 0 and 4 in category 3 give 40
     * - 40 = 0.
     */
    public final void drawTotalScores(Graphics g) {
        drawBackground(g);

        int startOffset = 0;

        // Draw subtitle
        menuFont.drawText(g, game.texts[36].toCharArray(), 120, 20 + smallFont.lineHeight() / 2, Graphics.HCENTER | Graphics.TOP);

        // The accumulated-score line sits two small-font lines below the subtitle, and the
        // category rows start two lines further down.
        startOffset += smallFont.lineHeight() << 1;
        smallFont.drawText(g, (game.texts[45] + ": " + game.accumulatedScore).toCharArray(), 15, 40 + iconsSprite.frameHeight(0) / 2 + startOffset, Graphics.LEFT | Graphics.VCENTER);

        startOffset += smallFont.lineHeight() << 1;

        iconsSprite.draw(g, 0, 0L, 15, 40 + smallFont.lineHeight() / 2 + startOffset, true, 0);
        smallFont.drawText(g, ("x " + game.categoryTotals[0] + " = " + game.categoryTotals[0] * categoryPoints[0]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + startOffset + iconsSprite.frameHeight(0) / 2, Graphics.LEFT | Graphics.VCENTER);
        int sum = 0 + game.categoryTotals[0] * categoryPoints[0];

        startOffset += iconsSprite.frameHeight(0) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_8, 0L, 15, 40 + smallFont.lineHeight() / 2 + startOffset, true, 0);
        smallFont.drawText(g, ("x " + game.categoryTotals[CATEGORY_8] + " = " + game.categoryTotals[CATEGORY_8] * categoryPoints[CATEGORY_8]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + startOffset + iconsSprite.frameHeight(CATEGORY_8) / 2, Graphics.LEFT | Graphics.VCENTER);
        sum += game.categoryTotals[CATEGORY_8] * categoryPoints[CATEGORY_8];

        startOffset += iconsSprite.frameHeight(CATEGORY_8) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_1, 0L, 15, 40 + smallFont.lineHeight() / 2 + startOffset, true, 0);
        smallFont.drawText(g, ("x " + game.categoryTotals[CATEGORY_1] + " = " + game.categoryTotals[CATEGORY_1] * categoryPoints[CATEGORY_1]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + startOffset + iconsSprite.frameHeight(CATEGORY_1) / 2, Graphics.LEFT | Graphics.VCENTER);
        sum += game.categoryTotals[CATEGORY_1] * categoryPoints[CATEGORY_1];

        startOffset += iconsSprite.frameHeight(CATEGORY_1) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_2, 0L, 15, 40 + smallFont.lineHeight() / 2 + startOffset, true, 0);
        smallFont.drawText(g, ("x " + game.categoryTotals[CATEGORY_2] + " = " + game.categoryTotals[CATEGORY_2] * categoryPoints[CATEGORY_2]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + startOffset + iconsSprite.frameHeight(CATEGORY_2) / 2, Graphics.LEFT | Graphics.VCENTER);
        sum += game.categoryTotals[CATEGORY_2] * categoryPoints[CATEGORY_2];

        startOffset += iconsSprite.frameHeight(CATEGORY_2) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_4, 0L, 15, 40 + smallFont.lineHeight() / 2 + startOffset, true, 0);
        smallFont.drawText(g, ("x " + game.categoryTotals[CATEGORY_4] + " = " + game.categoryTotals[CATEGORY_4] * categoryPoints[CATEGORY_4]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + startOffset + iconsSprite.frameHeight(CATEGORY_4) / 2, Graphics.LEFT | Graphics.VCENTER);
        sum += game.categoryTotals[CATEGORY_4] * categoryPoints[CATEGORY_4];

        startOffset += iconsSprite.frameHeight(CATEGORY_4) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_3, 0L, 15, 40 + smallFont.lineHeight() / 2 + startOffset, true, 0);
        smallFont.drawText(g, ("x " + game.categoryTotals[CATEGORY_3] + " = " + game.categoryTotals[CATEGORY_3] * categoryPoints[CATEGORY_3]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + startOffset + iconsSprite.frameHeight(CATEGORY_3) / 2, Graphics.LEFT | Graphics.VCENTER);
        sum += game.categoryTotals[CATEGORY_3] * categoryPoints[CATEGORY_3];

        startOffset += iconsSprite.frameHeight(CATEGORY_3) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_6, 0L, 15, 40 + smallFont.lineHeight() / 2 + startOffset, true, 0);
        smallFont.drawText(g, ("x " + game.categoryTotals[CATEGORY_6] + " = " + game.categoryTotals[CATEGORY_6] * categoryPoints[CATEGORY_6]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + startOffset + iconsSprite.frameHeight(CATEGORY_6) / 2, Graphics.LEFT | Graphics.VCENTER);
        sum += game.categoryTotals[CATEGORY_6] * categoryPoints[CATEGORY_6];

        startOffset += iconsSprite.frameHeight(CATEGORY_6) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_5, 0L, 15, 40 + smallFont.lineHeight() / 2 + startOffset, true, 0);
        smallFont.drawText(g, ("x " + game.categoryTotals[CATEGORY_5] + " = " + game.categoryTotals[CATEGORY_5] * categoryPoints[CATEGORY_5]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + startOffset + iconsSprite.frameHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
        sum += game.categoryTotals[CATEGORY_5] * categoryPoints[CATEGORY_5];

        startOffset += iconsSprite.frameHeight(CATEGORY_5) + smallFont.lineHeight();
        iconsSprite.draw(g, CATEGORY_7, 0L, 15, 40 + smallFont.lineHeight() / 2 + startOffset, true, 0);
        smallFont.drawText(g, ("x " + game.categoryTotals[CATEGORY_7] + " = " + game.categoryTotals[CATEGORY_7] * categoryPoints[CATEGORY_7]).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + startOffset + iconsSprite.frameHeight(CATEGORY_7) / 2, Graphics.LEFT | Graphics.VCENTER);
        sum += game.categoryTotals[CATEGORY_7] * categoryPoints[CATEGORY_7];

        startOffset += iconsSprite.frameHeight(CATEGORY_7) + smallFont.lineHeight();
        smallFont.drawText(g, (game.texts[46] + ": " + sum).toCharArray(), 30 + iconsSprite.frameWidth(CATEGORY_2), 40 + smallFont.lineHeight() / 2 + startOffset + iconsSprite.frameHeight(CATEGORY_5) / 2, Graphics.LEFT | Graphics.VCENTER);
    }

    /**
     * Draws a table with one row per entry of game.ranking, listed from the last index to the
     * first. Each row shows the car name from texts[59 + car index] and five numeric columns, and
     * the selected car's row blinks using blinkCounter.
     */
    public final void drawRankingTable(Graphics g) {
        byte state = (byte) game.selectedCar;

        drawBackground(g);

        // Draw subtitle
        menuFont.drawText(g, game.texts[69].toCharArray(), 120, 20 + smallFont.lineHeight() / 2, Graphics.HCENTER | Graphics.TOP);

        int offsetY = 0;
        offsetY += (smallFont.lineHeight() << 1);
        // Columns are right-aligned at 240 - offsetX, with offsetX starting at 12 line heights and
        // shrinking. For line height 10 the headers end at 120, 140, 160, 180 and 230. The rows
        // shrink the last gap by 4 lines instead of 5, so the last values end at 220, one line
        // left of their header.
        int offsetX = smallFont.lineHeight() * 12;
        smallFont.drawText(g, game.texts[70].toCharArray(), 240 - offsetX, offsetY + 40, Graphics.TOP | Graphics.RIGHT);
        offsetX -= (smallFont.lineHeight() << 1);
        smallFont.drawText(g, game.texts[71].toCharArray(), 240 - offsetX, offsetY + 40, Graphics.TOP | Graphics.RIGHT);
        offsetX -= (smallFont.lineHeight() << 1);
        smallFont.drawText(g, game.texts[72].toCharArray(), 240 - offsetX, offsetY + 40, Graphics.TOP | Graphics.RIGHT);
        offsetX -= (smallFont.lineHeight() << 1);
        smallFont.drawText(g, game.texts[73].toCharArray(), 240 - offsetX, offsetY + 40, Graphics.TOP | Graphics.RIGHT);
        offsetX -= smallFont.lineHeight() * 5;
        smallFont.drawText(g, game.texts[46].toCharArray(), 240 - offsetX, offsetY + 40, Graphics.TOP | Graphics.RIGHT);

        for (int i = game.ranking.length - 1; i >= 0; i--) {
            // Each row moves two small-font lines further down. Rows of other cars are always
            // drawn; the selected car's row is drawn only while blinkCounter is above 4.
            offsetX = smallFont.lineHeight() * 12;
            offsetY += (smallFont.lineHeight() << 1);

            // The selected car's row blinks
            if (game.ranking[i][0] != state - 1 || game.ranking[i][0] == state - 1 && blinkCounter > 4) {
                smallFont.drawText(g, game.texts[59 + game.ranking[i][0]].toCharArray(), 15, offsetY + 40, Graphics.LEFT | Graphics.TOP);
                smallFont.drawText(g, ("" + game.ranking[i][1]).toCharArray(), 240 - offsetX, offsetY + 40, Graphics.TOP | Graphics.RIGHT);
                offsetX -= (smallFont.lineHeight() << 1);
                smallFont.drawText(g, ("" + game.ranking[i][2]).toCharArray(), 240 - offsetX, offsetY + 40, Graphics.TOP | Graphics.RIGHT);
                offsetX -= (smallFont.lineHeight() << 1);
                smallFont.drawText(g, ("" + game.ranking[i][3]).toCharArray(), 240 - offsetX, offsetY + 40, Graphics.TOP | Graphics.RIGHT);
                offsetX -= (smallFont.lineHeight() << 1);
                smallFont.drawText(g, ("" + game.ranking[i][4]).toCharArray(), 240 - offsetX, offsetY + 40, Graphics.TOP | Graphics.RIGHT);
                offsetX -= (smallFont.lineHeight() << 2);
                smallFont.drawText(g, ("" + game.ranking[i][5]).toCharArray(), 240 - offsetX, offsetY + 40, Graphics.TOP | Graphics.RIGHT);
            }

            // Blink cycle for the selected car's row
            if (game.ranking[i][0] == state - 1) {
                // blinkCounter goes from 0 to 10 and back to 0, one step per matching row per
                // frame. The selected row is therefore hidden for 5 of every 11 steps (0 to 4) and
                // shown for 6.
                blinkCounter++;
                if (blinkCounter > 10) {
                    blinkCounter = 0;
                }
            }
        }
    }

    /**
     * Wraps the text to 230 pixels in the menu font and centres the block on y 160.
     */
    public final void drawMessage(Graphics g, char[] text) {
        drawBackground(g);

        // Center the wrapped text vertically
        int lineCount = this.menuFont.splitLines(text, 230).length;
        // The height allows one line of space between and around the lines, so n lines take (2n +
        // 1) line heights. Two lines of 12 pixels give 60, placing the top at 130.
        int height = lineCount * this.menuFont.lineHeight() + (lineCount + 1) * this.menuFont.lineHeight();
        this.menuFont.drawLines(g, text, 5, 160 - height / 2, 230, height, Graphics.HCENTER | Graphics.VCENTER, this.menuFont.splitLines(text, 230));
    }

    // Vertical offset on a circle of the given radius at horizontal offset x
    private int circleY(int x, int radius, int originX, int originY) {
        // The result is GameCanvas.sqrt of radius² - x²; only x and radius affect it. With radius
        // 320 and x 192 the argument is 102400 - 36864 = 65536.
        return GameCanvas.sqrt(radius * radius - x * x);
    }

    /**
     * Resets the clip, fills the screen with a dark base colour and centres background_menu.png on
     * it when loaded, so menu screens still clear before that image exists.
     */
    private void drawBackground(Graphics g) {
        setFullClip(g);
        g.setColor(0x0020211A);
        g.fillRect(0, 0, 240, 320);
        if (menuBackground != null) {
            g.drawImage(menuBackground, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * The labels sit 4 pixels above the bottom edge, the left one starting at x 2 and the right
     * one aligned to x 238. A null label is skipped.
     */
    public final void drawSoftKeys(Graphics g, String leftLabel, String rightLabel) {
        if (leftLabel != null) {
            smallFont.drawText(g, leftLabel.toCharArray(), 2, 316, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightLabel != null) {
            smallFont.drawText(g, rightLabel.toCharArray(), 238, 316, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Releases the race assets in the same order and number as startRace loads them, showing the
     * loading bar meanwhile, and then drops game.race. unloadAsset has no case for 2, 20, 21, 22,
     * 23, 26, 27, 28 or 29; those calls only count a step and keep their assets, so loadAsset's
     * null checks skip those groups next time.
     */
    public final void unloadRace() {
        game.gameState = 1;
        game.renderer.startProgress(17);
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
        game.race = null;
        System.gc();
    }

    /**
     * Clears the field of the given group so its memory can be reclaimed, runs the collector,
     * counts one progress step and repaints. Unlike loadAsset it does not notify
     * game.loadingListener. Case 3 also drops the terrain's buffer.
     */
    public final void unloadAsset(int type) {
        switch (type) {
            case 0:
                splashSprite = null;
                break;
            case 1:
                wheelSprite = null;
                break;
            case 3:
                terrain.groundImage = null;
                terrain.stadiumImage = null;
                terrain.buffer = null;
                break;
            case 4:
                skyImage = null;
                break;
            case 5:
                menuFont = null;
                break;
            case 6:
                smallFont = null;
                break;
            case 7:
                coverImage = null;
                break;
            case 9:
                logoImage = null;
                break;
            case 10:
                rolloverImage = null;
                break;
            case 11:
                if (carImages != null) {
                    for (int i = 0; i < carImages.length; i++) {
                        carImages[i] = null;
                    }
                    carImages = null;
                }
                break;
            case 12:
                if (laneImages != null) {
                    for (int i = 0; i < laneImages.length; i++) {
                        laneImages[i] = null;
                    }
                    laneImages = null;
                }
                break;
            case 14:
                plateFont = null;
                break;
            case 15:
                plateImage = null;
                break;
            case 16:
                obstacleSprite = null;
                break;
            case 17:
                truckSprite = null;
                break;
            case 18:
                carsSprite = null;
                break;
            case 25:
                soundPlayer.unload(gameMusicId);
                break;
            case 30:
                photoFlashSprite = null;
                break;
            case 33:
                particleSprite = null;
                break;
            case 34:
                arrowsImage = null;
                break;
        }
        System.gc();
        progress++;
        game.repaint();
        game.serviceRepaints();
    }

    /**
     * The frame comes from the time elapsed since game.timerStart. When no splash sprite is loaded
     * nothing is drawn, not even the black fill.
     */
    public final void drawSplash(Graphics g) {
        setFullClip(g);

        if (splashSprite != null) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, 240, 320);
            splashSprite.draw(g, 0, System.currentTimeMillis() - game.timerStart, 120, 160, false, 0);
        }
    }

    /**
     * Centres cover.png on the screen with no fill behind it, so it needs loadAsset(7) first.
     */
    public final void drawCover(Graphics g) {
        setFullClip(g);

        g.drawImage(coverImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Paints one race frame from back to front: sky and scenery, photo flashes, ground, terrain
     * objects, then the start explosion and finish flag behind the car, the car, their front
     * copies, and finally the progress bar, menu bar and HUD text. The camera follows the car,
     * putting world x state.posX at screen x 120.
     */
    public final void drawRace(Graphics g, RaceState state) {
        setFullClip(g);

        // Draw backdrop
        drawRoadBackdrop(g, state);

        // Draw flashes
        drawParticles(g);

        // Draw main road
        setFullClip(g);

        // posX is fixed point. The ground shifts by posX >> 10, while the other layers convert
        // with MathUtil.fromFixed.
        terrain.drawGround(g, -(int) (state.posX >> 10) + 120, 0);

        // Draw terrain tiles
        setFullClip(g);

        terrain.drawObjects(g, state.posX);

        setFullClip(g);

        // translateX turns world x into screen x: a point at the car's x lands at 120, and one 50
        // units further lands at 170.
        int translateX = -MathUtil.fromFixed(state.posX) + 120;

        // Flag at the end and explosions at the start
        g.drawImage(flagImage, MathUtil.fromFixed(terrain.pointX[terrain.pointX.length - 1] - 2L * state.carWidth) + translateX, 320 - MathUtil.fromFixed(terrain.pointY[terrain.pointX.length - 1]) + 1, Graphics.HCENTER | Graphics.BOTTOM);
        // The explosions sit at the midpoint of terrain points 2 and 3, where startRace places the
        // car; the copy 24 pixels to the left is drawn behind the car. The flag stands two car
        // widths before the last terrain point, and a second copy drawn after the car sits 32
        // pixels to its right.
        explosionSprite.draw(g, 0, System.currentTimeMillis(), MathUtil.fromFixed((terrain.pointX[3] + terrain.pointX[2]) / 2L) - 24 + translateX, 320 - MathUtil.fromFixed(terrain.pointY[3]), true, 0);

        // Blink the car while blinkUntil has not passed
        if (System.currentTimeMillis() > state.blinkUntil || state.frameCount % 2 == 0) {
            // Draw player car
            state.draw(g);
        }

        // frameCount rises every frame, so before blinkUntil has passed the car appears only on
        // even frames, i.e. every other frame.
        state.frameCount++;

        explosionSprite.draw(g, 0, System.currentTimeMillis(), MathUtil.fromFixed((terrain.pointX[3] + terrain.pointX[2]) / 2L) + translateX, 320 - MathUtil.fromFixed(terrain.pointY[3]), true, 0);
        setFullClip(g);
        g.drawImage(flagImage, MathUtil.fromFixed(terrain.pointX[terrain.pointX.length - 1] - 2L * state.carWidth) + translateX + 32, 320 - MathUtil.fromFixed(terrain.pointY[terrain.pointX.length - 1]) + 1, Graphics.HCENTER | Graphics.BOTTOM);

        // Draw distance traveled progress bar
        int barY = 5 * menuFont.lineHeight() / 2 + 1 + 15;
        setFullClip(g);
        g.setColor(0x00FF0000);
        // The bar spans x 48 to 192, centred on barY = 5 line heights / 2 + 16 (46 for line height
        // 12), with a black outline one pixel wider.
        g.fillRect(48, barY - 2, 144, 4);
        g.setColor(0);
        g.drawRect(47, barY - 2, 145, 4);
        // The marker maps the car's x onto the 144-pixel bar, taking the track length as
        // segmentCount × 32. With 100 segments (3200 units), a car at 1600 puts the marker at 72,
        // the middle of the bar. It reads game.race rather than the state argument.
        int markerX = MathUtil.fromFixed(game.race.posX) * 144 / (terrain.segmentCount << 5);
        distanceIconSprite.draw(g, 0, System.currentTimeMillis(), markerX + 48, barY, true, 0);

        // Draw menu bar
        setFullClip(g);
        if (menuBarImage != null) {
            g.drawImage(menuBarImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.setColor(0x0020211A);
            g.fillRect(0, 305, 240, 15);
        }

        setFullClip(g);

        // Time caption
        menuFont.drawText(g,
                game.texts[56].toCharArray(),
                120 - 30, menuFont.lineHeight() / 2,
                Graphics.LEFT | Graphics.TOP);

        // Race time
        smallFont.drawText(g,
                game.raceClock.format(4).toCharArray(),
                120 - 30, menuFont.lineHeight() * 2,
                Graphics.LEFT | Graphics.TOP);

        // Points caption
        menuFont.drawText(g,
                game.texts[57].toCharArray(),
                240 - 5, menuFont.lineHeight() / 2,
                Graphics.RIGHT | Graphics.TOP);

        // Draw total points gained
        smallFont.drawText(g,
                String.valueOf(game.score).toCharArray(),
                240 - 5, menuFont.lineHeight() * 2,
                Graphics.RIGHT | Graphics.TOP);

        // Health caption
        menuFont.drawText(g,
                game.texts[58].toCharArray(),
                15, menuFont.lineHeight() / 2,
                Graphics.LEFT | Graphics.TOP);

        // The health frame's interior is 32 pixels wide, from x 16 to 48. Full health is toughness
        // × 100 / 7, and everything beyond health × 32 / full is covered. For toughness 7 full
        // health is 100, so health 50 covers 16 pixels from x 32. The fill uses the colour current
        // at that point, and toughness must be at least 1 to avoid a division by zero.
        setFullClip(g);

        // Draw car health bar (frame image)
        g.drawImage(healthBarImage,
                15, (5 * menuFont.lineHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);

        // Cover the lost part of the health bar
        g.fillRect(
                16 + (game.health << 5) / (RaceState.toughnessStats[game.selectedCar - 1] * 100 / 7),
                ((5 * menuFont.lineHeight()) / 2) + 1,
                32 - (game.health << 5) / (RaceState.toughnessStats[game.selectedCar - 1] * 100 / 7),
                2);
    }

    /**
     * Draws the closing celebration: the race backdrop and flashes, the finish ground, the car
     * between two explosions, and texts[74] in a box whose colour changes every second.
     */
    public final void drawStagesWin(Graphics g, RaceState state) {
        setFullClip(g);

        drawRoadBackdrop(g, state);
        drawParticles(g);

        setFullClip(g);

        terrain.drawFinishGround(g, -(int) (state.posX >> 10) + 120);

        setFullClip(g);

        int translateX = -MathUtil.fromFixed(state.posX) + 120;

        // Explosions around the car
        explosionSprite.draw(g, 0, System.currentTimeMillis(), explosionX - 24 + translateX, 320 - MathUtil.fromFixed(state.positions[1]) + state.height / 2, true, 0);

        // Draw player car
        state.draw(g);

        explosionSprite.draw(g, 0, System.currentTimeMillis(), explosionX + translateX, 320 - MathUtil.fromFixed(state.positions[1]) + state.height / 2, true, 0);
        // Once the camera has moved more than explosionX from zero, the explosions jump 360 ahead.
        // With explosionX 120 and the car at x 241, translateX is -121, so explosionX becomes 480
        // and the pair moves from just off the left edge to x 359, just past the right edge.
        if (Math.abs(translateX) > explosionX) {
            explosionX += 360;
        }

        setFullClip(g);

        // Draw menu bar
        if (menuBarImage != null) {
            g.drawImage(menuBarImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.setColor(0x0020211A);
            g.fillRect(0, 305, 240, 15);
        }

        // Cycle the text color once per second
        if (menuFont.getColorIndex() == 3 && game.currentTime > game.timerStart) {
            menuFont.setColorIndex(0);
            game.timerStart = game.currentTime + 1000L;
        } else if (menuFont.getColorIndex() == 0 && game.currentTime > game.timerStart) {
            menuFont.setColorIndex(2);
            game.timerStart = game.currentTime + 1000L;
        } else if (menuFont.getColorIndex() == 2 && game.currentTime > game.timerStart) {
            menuFont.setColorIndex(3);
            game.timerStart = game.currentTime + 1000L;
        }

        // The colour index cycles 0, 2, 3, 0, changing each time game.currentTime passes
        // game.timerStart, which is then set one second ahead; index 1 is left unchanged.
        // game.timerStart is also the start time that drawSplash reads.
        menuFont.drawTextBox(g, game.texts[74].toCharArray(), 5, 106, 230, 106, Graphics.HCENTER | Graphics.VCENTER, 0, 3);
    }

    /**
     * Draws camera flashes only during a race with showFlashes or in game state 18, and game.race
     * must exist because it is read first. The positions are re-rolled every frame, so the flashes
     * jump around rather than move.
     */
    private void drawParticles(Graphics g) {
        int particleOffsetX;

        // Place a random number of photo flashes
        if (game.race.showFlashes || game.gameState == 18) {
            // |random| % 5 picks k from 0 to 4, so slots 0..k (1 to 5 flashes) get random spots at
            // x 0 to 239 and y 106 to 185. The remaining slots are parked at (-10, -10), off
            // screen.
            particleOffsetX = Math.abs(game.random.nextInt()) % 5;

            for (int i = 0; i < game.flashX.length; i++) {
                if (i <= particleOffsetX) {
                    game.flashX[i] = Math.abs(game.random.nextInt()) % 240;
                    game.flashY[i] = 106 + Math.abs(game.random.nextInt()) % 80;
                } else {
                    game.flashX[i] = -10;
                    game.flashY[i] = -10;
                }
            }

            for (int i = 0; i < game.flashX.length; i++) {
                photoFlashSprite.draw(g, 0, System.currentTimeMillis(), game.flashX[i], game.flashY[i], true, 0);
            }
        }
    }

    /**
     * Announces a newly unlocked car: title texts[75] in colour index 1 under the logo, then the
     * car and lane images at index unlockedCars - 1, the highest unlocked.
     */
    public final void drawUnlocked(Graphics g) {
        drawBackground(g);

        // Draw logo
        if (logoImage != null) {
            g.drawImage(logoImage, 120, 3, Graphics.HCENTER | Graphics.TOP);
        }

        setFullClip(g);

        // Draw title
        menuFont.setColorIndex(1);
        // The title box is inset by the font spacing, 240 - 4 × spacing wide and four lines tall.
        // The car is placed two lines below the logo, and the lane image one line below the car's
        // bottom.
        menuFont.drawTextBox(g, game.texts[75].toCharArray(), menuFont.spacing(), logoImage.getHeight(), 240 - (menuFont.spacing() << 1) * 2, menuFont.lineHeight() << 2,
                Graphics.HCENTER | Graphics.TOP, 0, 3);

        // Draw the last unlocked car
        setFullClip(g);
        g.drawImage(carImages[game.unlockedCars - 1], 120, logoImage.getHeight() + menuFont.spacing() + (menuFont.lineHeight() << 1), Graphics.HCENTER | Graphics.TOP);

        // Draw its lane image
        g.drawImage(laneImages[game.unlockedCars - 1], 120, logoImage.getHeight() + menuFont.spacing() + menuFont.lineHeight() * 3 + carImages[game.unlockedCars - 1].getHeight(),
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * The scenery scrolls at a quarter of the ground's speed for parallax: with posX >> 10 at 400,
     * the ground offset is -280 and the scenery's is -70. Its top is placed so that sceneryRows -
     * 1 rows of 32 pixels end at the bottom of the screen. Without cieloancho.png the top half is
     * filled with a flat colour.
     */
    private void drawRoadBackdrop(Graphics g, RaceState state) {
        if (skyImage != null) {
            g.drawImage(skyImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(0x004A608D);
            g.fillRect(0, 0, 240, 160);
        }

        // Draw distant backdrop
        terrain.drawScenery(g, (-(int) (state.posX >> 10) + 120) / 4, 320 - ((terrain.sceneryRows - 1) << 5));
    }

    /**
     * All drawing here assumes a 240x320 screen, and this resets the clip to that area after the
     * many narrow clips used for image windows. It is static and uses no instance state.
     */
    public static void setFullClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Builds a fresh Terrain, loads the seventeen race asset groups with the loading bar shown,
     * resets the game's race state and creates the RaceState. Order matters: the terrain must
     * exist before group 3 loads its track, and the car and wheel sprites (groups 2 and 1) must be
     * loaded before RaceState receives them.
     */
    public final void startRace() {
        // Dropping the old terrain and collecting before the new one is built keeps the two from
        // being in memory at the same time.
        terrain = null;
        System.gc();

        if (terrain == null) {
            terrain = new Terrain(this);
        }

        game.gameState = 1;

        game.renderer.startProgress(17);

        loadAsset(1);
        loadAsset(2);
        loadAsset(4);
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

        // game.resetRace runs before the RaceState is created. The car starts at the midpoint of
        // terrain points 2 and 3, the same spot where drawRace draws the start explosions.
        game.resetRace();

        // Place the car at the start of the terrain
        game.race = new RaceState(game, carSprite, wheelSprite, MathUtil.fromFixed((terrain.pointX[3] + terrain.pointX[2]) / 2L), MathUtil.fromFixed(terrain.pointY[3]), 0, terrain);

        // Reset the per-category counters
        game.categoryCounts = new int[CATEGORY_COUNT];
        // categoryCounts is replaced rather than cleared, so drawScoreBreakdown reads a fresh
        // array of CATEGORY_COUNT zeros for the new race.
        for (int i = 0; i < CATEGORY_COUNT; i++) {
            game.categoryCounts[i] = 0;
        }

        // drawRaceEnd and drawRaceRanking choose their win or loss text from raceWon, so it starts
        // false for every race.
        game.raceOver = false;

        game.raceWon = false;

        game.race.lastEvent = -1;
    }
}
