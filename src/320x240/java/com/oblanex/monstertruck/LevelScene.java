/*
 * Holds one level's tile grids and object lists, loads them from resource files and draws them
 * each frame onto a 320x240 screen. loadTiles reads the foreground and background grids and takes
 * the tiles per row from the widths of foregroundImage and backgroundImage, so both images must be
 * set before it runs. loadObjects fills the object coordinate arrays from a file read section by
 * section. The draw methods turn level coordinates, whose y grows upward, into screen coordinates
 * with screen y = 240 - y, and draw through the sprites of the owning GameScreenRenderer.
 */
package com.oblanex.monstertruck;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.CameraMath;

public final class LevelScene {

    /**
     * One spider per entry, at index i / 2 of the coordinate count, kept in fixed point.
     */
    long[] positionsX;
    long[] positionsY;
    /**
     * One kind per object, indexed by pair index i / 2; drawObjects divides it to pick the
     * animation.
     */
    byte[] sprite1Kinds;
    byte[] sprite2Kinds;
    byte[] sprite3Kinds;
    /**
     * One state per trigger; drawObjects uses state / 20 to choose among three truck animations.
     */
    byte[] triggerStates;
    /**
     * Time the current state-1 animation started, with 0 meaning it has not started yet.
     */
    private long[] triggerTimes;
    /**
     * Position arrays store interleaved x, y pairs, so object k sits at 2k and 2k + 1; y is
     * measured upward from the bottom of the screen.
     */
    int[] sprite1Positions;
    int[] sprite2Positions;
    int[] sprite3Positions;
    int[] triggerPositions;
    int[] bonusPositions;
    int[] pickupPositions;
    int[] effectPositions;
    int[] flashPositions;
    int[] enemyPositions;
    public byte scrollMode = 0;
    public int activeFrame = -1;
    /**
     * The times and offsets arrays have one slot per coordinate, but only even indices are used. A
     * time of -1 means no removal animation is running; otherwise it is the start time in
     * milliseconds, and the offsets say where to draw the animation.
     */
    public long[] pickupTimes;
    public int[] pickupOffsets;
    public long[] effectTimes;
    public int[] effectOffsets;
    public long[] flashTimes;
    public int[] flashOffsets;
    public long[] bonusTimes;
    public int[] bonusOffsets;
    public long[] enemyTimes;
    /**
     * Falling drop per enemy, as an x, y pair whose y climbs by 3 each frame until it reaches 276.
     */
    public int[] enemyDrops;
    public int[] enemyOffsets;
    /**
     * One limit per enemy, indexed by i / 2; the enemy rises until its y reaches this value plus
     * 48.
     */
    public int[] enemyLimits;
    /**
     * Per-slot flag, read at even indices, latched once the enemy passes its limit so that it
     * keeps descending.
     */
    private boolean[] enemyTurned;
    boolean[] sprite1Flags;
    boolean[] sprite2Flags;
    boolean[] sprite3Flags;
    boolean[] triggerFlags;
    protected Image foregroundImage = null;
    protected Image backgroundImage = null;
    /**
     * The width of the level, in tiles
     */
    public int levelWidth;
    /**
     * The height of the level, in tiles
     */
    private int levelHeight;
    private int bgWidth;
    public int bgHeight;
    /**
     * Tile indices in row-major order, levelWidth per row; a negative value means no tile at that
     * cell.
     */
    protected int[] levelTiles = null;
    private int[] bgTiles = null;
    /**
     * The number of tiles in a row in the tile images
     */
    private byte tilesPerRow;
    private byte bgTilesPerRow;
    private int visibleColumns;
    private int firstRow;
    private int firstColumn;
    // The game screen that owns the sprites drawn here
    private GameScreenRenderer game;

    public LevelScene(GameScreenRenderer game) {
        this.game = game;
    }

    /**
     * Checks whether a rectangle at the given screen position overlaps the
     * 320x240 screen. Only the position and the size are used.
     */
    private static boolean isVisible(long pozitileX, long pozitileY, long width,
            long height, long viewX, long viewY, long viewWidth, long viewHeight) {
        // Bounds are half-open, so a 24-wide rectangle at x = -24 is out (-24 + 24 <= 0) while one
        // at x = -23 is in.
        if ((pozitileX + width <= 0L) || (pozitileY + height <= 0L)
                || (320 <= pozitileX) || (240 <= pozitileY)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param g               The graphics object to draw to
     * @param cameraPositionX The camera's X position
     */
    protected final void drawObjects(Graphics g, long cameraPositionX) {
        // Adding offsetX turns a level x into a screen x; it is 160 minus the scroll offset, which
        // puts the camera point at the horizontal centre of the 320-wide screen.
        int offsetX = 160 - CameraMath.scrollOffset(cameraPositionX);

        // Each of the next four loops handles items in two phases. While x is not -1, the item is
        // drawn in place with a clock-driven animation; once x is -1, a 425 or 500 ms animation
        // plays from the recorded time and offsets, and then the time is reset to -1.
        for (int i = 0; i < bonusPositions.length; i += 2) {
            if (bonusPositions[i] != -1) {
                // An item still in place but off-screen falls through to the timer check; with its
                // time at -1 as loaded, now - (-1) exceeds 425, so the time is just written back
                // as -1.
                if (isVisible(bonusPositions[i] + offsetX, 240
                        - bonusPositions[i + 1], 24, 21, 0, 0, 320, 240)) {
                    game.obstacleSprite.draw(g, 3,
                            System.currentTimeMillis(),
                            bonusPositions[i] + offsetX,
                            240 - bonusPositions[i + 1], true, 0);
                    continue;
                }
            } else if (bonusTimes[i] == -1) {
                continue;
            }
            // Elapsed milliseconds are passed as the animation time, so frames count from the
            // recorded moment; at 425 ms or more the slot stops drawing.
            if (425 > System.currentTimeMillis() - bonusTimes[i]) {
                game.obstacleSprite.draw(g, 10,
                        System.currentTimeMillis() - bonusTimes[i],
                        bonusOffsets[i] + offsetX,
                        240 - bonusOffsets[i + 1], false, 0);
            } else {
                bonusTimes[i] = -1;
            }


        }

        for (int i = 0; i < pickupPositions.length; i += 2) {
            if (pickupPositions[i] != -1) {
                if (isVisible(pickupPositions[i] + offsetX, 240
                        - pickupPositions[i + 1], 16, 18, 0, 0, 320, 240)) {
                    game.obstacleSprite.draw(g, 14, 0,
                            pickupPositions[i] + offsetX,
                            240 - pickupPositions[i + 1], false, 0);
                    continue;
                }
            } else if (pickupTimes[i] == -1) {
                continue;
            }

            if (500 > System.currentTimeMillis() - pickupTimes[i]) {
                game.obstacleSprite.draw(g, 6,
                        System.currentTimeMillis() - pickupTimes[i],
                        pickupOffsets[i] + offsetX,
                        240 - pickupOffsets[i + 1], false, 0);
            } else {
                pickupTimes[i] = -1;
            }
        }

        for (int i = 0; i < effectPositions.length; i += 2) {
            if (effectPositions[i] != -1) {
                if (isVisible(effectPositions[i] + offsetX, 240
                        - effectPositions[i + 1], 18, 18, 0, 0, 320, 240)) {
                    game.obstacleSprite.draw(g, 5,
                            System.currentTimeMillis(),
                            effectPositions[i] + offsetX,
                            240 - effectPositions[i + 1], true, 0);
                    continue;
                }
            } else if (effectTimes[i] == -1) {
                continue;
            }
            if (425 > System.currentTimeMillis() - effectTimes[i]) {
                game.obstacleSprite.draw(g, 10,
                        System.currentTimeMillis() - effectTimes[i],
                        effectOffsets[i] + offsetX,
                        240 - effectOffsets[i + 1], false, 0);
            } else {
                effectTimes[i] = -1;
            }

        }

        for (int i = 0; i < flashPositions.length; i += 2) {
            if (flashPositions[i] != -1) {
                if (isVisible(flashPositions[i] + offsetX, 240
                        - flashPositions[i + 1], 18, 18, 0, 0, 320, 240)) {
                    game.obstacleSprite.draw(g, 4,
                            System.currentTimeMillis(),
                            flashPositions[i] + offsetX,
                            240 - flashPositions[i + 1], true, 0);
                    continue;
                }
            } else if (flashTimes[i] == -1) {
                continue;
            }
            if (425 > System.currentTimeMillis() - flashTimes[i]) {
                game.obstacleSprite.draw(g, 10,
                        System.currentTimeMillis() - flashTimes[i],
                        flashOffsets[i] + offsetX,
                        240 - flashOffsets[i + 1], false, 0);
            } else {
                flashTimes[i] = -1;
            }

        }

        // Enemies still in place are drawn when visible and are not moved here. Only once their x
        // is -1 do their offsets and drops move, by fixed steps per drawn frame rather than per
        // elapsed time.
        for (int i = 0; i < enemyPositions.length; i += 2) {
            if (enemyPositions[i] != -1) {
                if (isVisible(enemyPositions[i] + offsetX, 240
                        - enemyPositions[i + 1], 16, 18, 0, 0, 320, 240)) {
                    game.obstacleSprite.draw(g, 0, System.currentTimeMillis(),
                            enemyPositions[i] + offsetX,
                            240 - enemyPositions[i + 1], true, 0);
                }
                continue;
            }
            // The rightward step of 2 happens only while the enemy's screen x is under 320, so it
            // stops moving and drawing once past the right edge.
            if (enemyOffsets[i] + offsetX < 320) {
                game.obstacleSprite.draw(g, 1, System.currentTimeMillis(),
                        enemyOffsets[i] + offsetX,
                        240 - enemyOffsets[i + 1], true, 0);
                enemyOffsets[i] += 2;
            }

            // The enemy climbs 3 per frame until its y reaches the limit plus 48, then enemyTurned
            // latches and it drops 3 per frame from then on; with a limit of 100 it turns at y
            // 148.
            if (enemyOffsets[i + 1] < enemyLimits[i / 2] + 48
                    && !enemyTurned[i]) {
                enemyOffsets[i + 1] += 3;
            } else {
                enemyTurned[i] = true;
                enemyOffsets[i + 1] -= 3;
            }
            // A drop at y 276 would sit at screen y 240 - 276 = -36, and from that point it
            // neither moves nor draws.
            if (enemyDrops[i + 1] < 276) {
                game.obstacleSprite.draw(g, 2, System.currentTimeMillis(),
                        enemyDrops[i] + offsetX,
                        240 - enemyDrops[i + 1], true, 0);
                enemyDrops[i + 1] += 3;
            }

        }

        for (int i = 0; i < sprite1Positions.length; i += 2) {
            if (isVisible(sprite1Positions[i] + offsetX, 240
                    - sprite1Positions[i + 1],
                    32, 32, 0, 0, 320, 240)) {
                // The animation is 3 plus kind / 10 with integer division, so kinds 0 to 9 give
                // animation 3 and kind 25 gives 5.
                game.carsSprite.draw(g, 3 + sprite1Kinds[i / 2] / 10,
                        System.currentTimeMillis(),
                        sprite1Positions[i] + offsetX,
                        240 - sprite1Positions[i + 1], true, 0);
            }
        }

        for (int i = 0; i < sprite2Positions.length; i += 2) {
            if (isVisible(sprite2Positions[i] + offsetX, 240
                    - sprite2Positions[i + 1],
                    32, 22, 0, 0, 320, 240)) {
                game.carsSprite.draw(g, 6 + sprite2Kinds[i / 2] / 10,
                        System.currentTimeMillis(),
                        sprite2Positions[i] + offsetX,
                        240 - sprite2Positions[i + 1], true, 0);
            }
        }

        for (int i = 0; i < sprite3Positions.length; i += 2) {
            if (isVisible(sprite3Positions[i] + offsetX, 240
                    - sprite3Positions[i + 1],
                    32, 39, 0, 0, 320, 240)) {
                // This group uses kind / 20, so kinds 0 to 19 give animation 0 and 20 to 39 give
                // 1.
                game.carsSprite.draw(g, 0 + sprite3Kinds[i / 2] / 20,
                        System.currentTimeMillis(),
                        sprite3Positions[i] + offsetX,
                        240 - sprite3Positions[i + 1], true, 0);
            }
        }

        for (int i = 0; i < triggerPositions.length; i += 2) {
            if (isVisible(triggerPositions[i] + offsetX, 240
                    - triggerPositions[i + 1],
                    79, 42, 0, 0, 320, 240)) {
                // Integer division maps states 0 to 19 (and -1 to -19) to case 0, 20 to 39 to case
                // 1 and 40 to 59 to case 2; any other state draws nothing.
                switch (triggerStates[i / 2] / 20) {
                    case 0:
                        game.truckSprite.draw(g, 1,
                                System.currentTimeMillis(),
                                triggerPositions[i] + offsetX,
                                240 - triggerPositions[i + 1], false, 0);
                        // Clearing the time here makes the next entry into state 1 restart its
                        // animation from the first frame.
                        triggerTimes[i / 2] = 0;
                        break;
                    case 1:
                        // The animation starts from the first frame this state is drawn
                        if (triggerTimes[i / 2] == 0) {
                            triggerTimes[i / 2] = System.currentTimeMillis();
                        }
                        game.truckSprite.draw(g, 0,
                                System.currentTimeMillis() - triggerTimes[i / 2],
                                triggerPositions[i] + offsetX,
                                240 - triggerPositions[i + 1], false, 0);
                        break;
                    case 2:
                        game.truckSprite.draw(g, 2,
                                System.currentTimeMillis(),
                                triggerPositions[i] + offsetX,
                                240 - triggerPositions[i + 1], false, 0);
                        break;
                }
            }
        }
    }

    protected final void drawForeground(Graphics g, int x, int y) {
        // Columns are counted from the screen's right edge; x = -640 gives (320 + 640) / 32 + 1 =
        // 31, capped at levelWidth.
        visibleColumns = (320 - x) / 32 + 1;
        if (visibleColumns > levelWidth) {
            visibleColumns = levelWidth;
        }
        // Rows above 4 are never drawn; row 4 starts at screen y -112, so row r lands at -112 + 32
        // * (r - 4).
        firstRow = 4;

        // Drawing starts 12 columns before the last visible one, floored at 0; with 31 visible
        // this is 19, placed at x + 19 * 32 = -32 for x = -640.
        firstColumn = (visibleColumns - 10 - 2);
        if (firstColumn < 0) {
            firstColumn = 0;
        }

        int offsetY = -112;

        // Desenez tile-urile vizibile
        int row, column;
        for (row = firstRow; row < levelHeight; row++) {
            int offsetX = x + (firstColumn << 5);
            // Columns run up to visibleColumns + 1, so a partly scrolled column on the right is
            // still filled.
            for (column = firstColumn; column < visibleColumns + 2; column++) {

                //daca nu am depasit lungimea nivelului
                int index;
                // Only the total array length is checked, and offsetX advances only inside this
                // check; once an index runs past the end, every later one in the row does too.
                if ((index = row * levelWidth + column) < levelTiles.length) {
// Obtin tipul tile-ului
                    int tileKind;
                    if ((tileKind = levelTiles[index]) >= 0) {
                        // Desenez portiunea din tile
                        int sourceX = (tileKind % tilesPerRow) << 5;
                        int sourceY = (tileKind / tilesPerRow) << 5;
                        // Clipping to the 32x32 cell and drawing the whole image shifted by the
                        // source offset shows only the wanted tile; the clip stays set afterwards,
                        // so later drawing must set its own.
                        g.setClip(offsetX, offsetY, 32, 32);
                        g.drawImage(foregroundImage, offsetX - sourceX,
                                offsetY - sourceY,
                                Graphics.LEFT | Graphics.TOP);
                    }

                    // The x advances for empty cells too, so gaps keep later tiles in their own
                    // columns.
                    offsetX += 32;
                }
            }
            offsetY += 32;
        }
    }

    /**
     * Draws a strip of twelve 32x64 ground pieces along the bottom of the
     * screen, taken from the foreground image.
     */
    protected final void drawGroundStrip(Graphics g, int x) {
        // Uses the same column arithmetic as drawForeground, though here only firstColumn feeds
        // the drawing.
        visibleColumns = (320 - x) / 32 + 1;
        if (visibleColumns > levelWidth) {
            visibleColumns = levelWidth;
        }
        firstColumn = visibleColumns - 10 - 2;
        if (firstColumn < 0) {
            firstColumn = 0;
        }



        // Twelve 32-pixel pieces span 384 pixels, enough to cover the 320-wide screen at any
        // sub-tile shift with a negative x.
        for (int i = 0; i < 12; i++) {
            // firstColumn * 32 is a multiple of 32, so this reduces to x % 32, and Java keeps the
            // sign of x: x = -650 gives -10, so pieces start at -10, 22, 54 and so on.
            int offsetX = (i << 5) + (x + (firstColumn << 5)) % 32;
            g.setClip(offsetX, 176, 32, 64);
            // Shifting the image left by 128, with the clip at y 176, shows the image's region
            // from x 128 to 160 and y 0 to 64 in every piece.
            g.drawImage(foregroundImage,
                    offsetX - 128,
                    176,
                    Graphics.LEFT | Graphics.TOP);
        }

    }

    /**
     * Draws the background tiles, based on the current X location
     *
     * @param g          The graphics object to draw to
     * @param x          The current X camera location
     * @param cameraLeft The vertical offset the background rows are drawn from
     */
    protected final void drawBackground(Graphics g, int x, int cameraLeft) {
        // Verific cate "coloane" pot fi vizibile pe ecran curent
        visibleColumns = (320 - x) / 32 + 2;
        // firstColumn is computed before visibleColumns is capped and is not floored at 0, so it
        // can be negative; the wrap below maps such columns to the right end of the background.
        firstColumn = (visibleColumns - 10 - 3);
        if (visibleColumns > bgWidth) {
            visibleColumns = bgWidth;
        }

        // Rows start 64 pixels above cameraLeft, and every background row from 0 is drawn.
        int offsetY = -32 + (cameraLeft - 32);
        for (int row = 0; row < bgHeight; row++) {
            int offsetX = x + (firstColumn << 5);
            // Adding bgWidth before the modulo keeps columns down to -bgWidth non-negative; with
            // bgWidth 10, column -3 reads column 7.
            for (int column = firstColumn; column < firstColumn + visibleColumns + 1 + 2; column++) {
                int index;
                // The background wraps around horizontally; tiles are 32x32
                if ((index = row * bgWidth + (column + bgWidth) % bgWidth) < bgTiles.length) {
                    //What kind of "sprite" is it?
                    int tileKind;
                    if ((tileKind = bgTiles[index]) >= 0) {
                        int sourceX = (tileKind % bgTilesPerRow) << 5;
                        int sourceY = (tileKind / bgTilesPerRow) << 5;
                        g.setClip(offsetX, offsetY, 32, 32);
                        g.drawImage(backgroundImage, offsetX - sourceX, offsetY - sourceY,
                                Graphics.LEFT | Graphics.TOP);
                    }

                    offsetX += 32;
                }
            }

            offsetY += 32;
        }
    }

    protected final void loadTiles(int situation) {
        // Each resource holds a width byte, a height byte, then width * height signed tile bytes
        // in row-major order.
        try {
            // Level data
            DataInputStream levelTilesFile = new DataInputStream(getClass()
                    .getResourceAsStream(new StringBuffer().append("/Level")
                    .append(situation).append(".bin").toString()));
            // The background grid comes from one fixed resource whatever the level number.
            DataInputStream bgFile = new DataInputStream(getClass().
                    getResourceAsStream("/estadio1.bin"));
            // read() returns 0 to 255, or -1 at the end of the stream; -1 makes the allocation
            // below throw, and the failure is only printed.
            levelWidth = levelTilesFile.read();
            levelHeight = levelTilesFile.read();

            levelTiles = new int[levelWidth * levelHeight];
            for (int index = 0; index < levelTiles.length; index++) {
                byte levelTile;
                // Bytes 0x80 to 0xFF come back negative and are stored as they are, so the draw
                // methods treat them all as empty cells; drawable tile kinds run from 0 to 127.
                if ((levelTile = levelTilesFile.readByte()) != -1) {
                    levelTiles[index] = levelTile;
                } else {
                    levelTiles[index] = -1;
                }
            }

            bgWidth = bgFile.read();

            bgHeight = bgFile.read();

            bgTiles = new int[bgWidth * bgHeight];
            for (int index = 0; index < bgTiles.length; index++) {

                byte bgTile;
                if ((bgTile = bgFile.readByte()) != -1) {
                    bgTiles[index] = bgTile;
                } else {
                    bgTiles[index] = -1;
                }
            }

            // Calculate the number of tiles in a row in the tile images
            bgTilesPerRow = (byte) (backgroundImage.getWidth() / 32);
            // The height is queried but not used
            backgroundImage.getHeight();
            // Calculate the number of tiles in a row in the tile images
            tilesPerRow = (byte) (foregroundImage.getWidth() / 32);
            // The height is queried but not used
            foregroundImage.getHeight();

            // Clean up
            levelTilesFile.close();
            bgFile.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the level's .mjm resource in a fixed order: spiders, three sprite groups, triggers,
     * bonuses, pickups, effects, flashes and enemies. Each section starts with a short count of
     * coordinate values, two per object, or -1 when the section is absent and no coordinates
     * follow.
     */
    protected final void loadObjects(int level) {
        // Clearing first means an empty section, or any section after a read failure, stays empty,
        // since drawObjects reads the length of every position array. The spider ones, which it
        // does not read, stay null.
        positionsX = null;
        positionsY = null;
        sprite1Positions = new int[0];
        sprite2Positions = new int[0];
        sprite3Positions = new int[0];
        triggerPositions = new int[0];

        bonusPositions = new int[0];
        pickupPositions = new int[0];
        effectPositions = new int[0];
        flashPositions = new int[0];
        enemyPositions = new int[0];

        try {
            DataInputStream objectsFile;
            short spiderDataLength;
            short sprite1DataLength;
            // SPIDERS
            if ((spiderDataLength = (objectsFile = new DataInputStream(
                    getClass().getResourceAsStream(
                    new StringBuffer().append("/Level").append(level)
                    .append(".mjm").toString()))).readShort()) != -1) {
                // The count is in coordinates, so 6 yields three objects; an odd count makes the
                // last y write past the array end, which throws and leaves later sections at their
                // cleared values.
                positionsX = new long[spiderDataLength / 2];
                positionsY = new long[spiderDataLength / 2];
                for (int i = 0; i < spiderDataLength; i += 2) {
                    short x;
                    // A coordinate of -1 is still consumed from the stream, but leaves the slot at
                    // 0.
                    if ((x = objectsFile.readShort()) != -1) {
                        // Shifting by 10 gives fixed point with 10 fractional bits, so x = 5 is
                        // stored as 5120.
                        positionsX[i / 2] = x << 10;
                    }
                    short y;
                    if ((y = objectsFile.readShort()) != -1) {
                        positionsY[i / 2] = y << 10;
                    }
                }

            }
            // SPRITE1S

            if ((sprite1DataLength = objectsFile.readShort()) != -1) {
                sprite1Positions = new int[sprite1DataLength];
                // Kinds and flags are sized per object and left at their defaults; a section
                // marked -1 keeps whatever these arrays held from an earlier call.
                sprite1Kinds = new byte[sprite1DataLength / 2];
                sprite1Flags = new boolean[sprite1DataLength / 2];
                for (int i = 0; i < sprite1DataLength; i += 2) {
                    short x;
                    if ((x = (objectsFile.readShort())) != -1) {
                        sprite1Positions[i] = x;
                    }
                    short y;
                    if ((y = (objectsFile.readShort())) != -1) {
                        sprite1Positions[i + 1] = y;
                    }
                }

            }
            // SPRITE2S
            short sprite2DataLength;

            if ((sprite2DataLength = objectsFile.readShort()) != -1) {
                sprite2Positions = new int[sprite2DataLength];
                sprite2Kinds = new byte[sprite2DataLength / 2];
                sprite2Flags = new boolean[sprite2DataLength / 2];
                for (int i = 0; i < sprite2DataLength; i += 2) {
                    short x;
                    if ((x = objectsFile.readShort()) != -1) {
                        sprite2Positions[i] = x;
                    }
                    short y;
                    if ((y = objectsFile.readShort()) != -1) {
                        sprite2Positions[i + 1] = y;
                    }
                }

            }
            // SPRITE3S
            short sprite3DataLength;

            if ((sprite3DataLength = objectsFile.readShort()) != -1) {
                sprite3Positions = new int[sprite3DataLength];
                sprite3Kinds = new byte[sprite3DataLength / 2];
                sprite3Flags = new boolean[sprite3DataLength / 2];
                for (int i = 0; i < sprite3DataLength; i += 2) {
                    short x;
                    if ((x = objectsFile.readShort()) != -1) {
                        sprite3Positions[i] = x;
                    }
                    short y;
                    if ((y = objectsFile.readShort()) != -1) {
                        sprite3Positions[i + 1] = y;
                    }
                }

            }
            // TRIGGERS
            short triggerDataLength;

            if ((triggerDataLength = objectsFile.readShort()) != -1) {
                triggerPositions = new int[triggerDataLength];
                triggerStates = new byte[triggerDataLength / 2];
                // Trigger times start at 0, which drawObjects reads as an animation not yet
                // started.
                triggerTimes = new long[triggerDataLength / 2];
                triggerFlags = new boolean[triggerDataLength / 2];
                for (int i = 0; i < triggerDataLength; i += 2) {
                    short x;
                    if ((x = objectsFile.readShort()) != -1) {
                        triggerPositions[i] = x;
                    }
                    short y;
                    if ((y = objectsFile.readShort()) != -1) {
                        triggerPositions[i + 1] = y;
                    }
                }

            }
            short bonusDataLength;
            //BONUSURILE

            if ((bonusDataLength = objectsFile.readShort()) != -1) {
                bonusPositions = new int[bonusDataLength];
                bonusTimes = new long[bonusDataLength];
                bonusOffsets = new int[bonusDataLength];
                for (int i = 0; i < bonusDataLength; i += 2) {
                    short x;
                    if ((x = objectsFile.readShort()) != -1) {
                        bonusPositions[i] = x;
                    }

                    short y;
                    if ((y = objectsFile.readShort()) != -1) {
                        bonusPositions[i + 1] = y;
                    }

                    // Both slots of each pair start at -1, so drawObjects plays no removal
                    // animation for items still in place.
                    bonusTimes[i] = -1;
                    bonusTimes[i + 1] = -1;
                }

            }
            short pickupDataLength;
            // PICKUP

            if ((pickupDataLength = objectsFile.readShort()) != -1) {
                pickupPositions = new int[pickupDataLength];
                pickupTimes = new long[pickupDataLength];
                pickupOffsets = new int[pickupDataLength];
                for (int i = 0; i < pickupDataLength; i += 2) {
                    short x;
                    if ((x = objectsFile.readShort()) != -1) {
                        pickupPositions[i] = x;
                    }
                    short y;
                    if ((y = objectsFile.readShort()) != -1) {
                        pickupPositions[i + 1] = y;
                    }
                    pickupTimes[i] = -1;
                    pickupTimes[i + 1] = -1;
                }

            }
            short effectDataLength;
            // EFFECTS

            if ((effectDataLength = objectsFile.readShort()) != -1) {
                effectPositions = new int[effectDataLength];
                effectTimes = new long[effectDataLength];
                effectOffsets = new int[effectDataLength];
                for (int i = 0; i < effectDataLength; i += 2) {
                    short x;
                    if ((x = objectsFile.readShort()) != -1) {
                        effectPositions[i] = x;
                    }
                    short y;
                    if ((y = objectsFile.readShort()) != -1) {
                        effectPositions[i + 1] = y;
                    }
                    effectTimes[i] = -1;
                    effectTimes[i + 1] = -1;
                }

            }
            short flashDataLength;
            // FLASH

            if ((flashDataLength = objectsFile.readShort()) != -1) {
                flashPositions = new int[flashDataLength];
                flashTimes = new long[flashDataLength];
                flashOffsets = new int[flashDataLength];
                for (int i = 0; i < flashDataLength; i += 2) {
                    short x;
                    if ((x = objectsFile.readShort()) != -1) {
                        flashPositions[i] = x;
                    }
                    short y;
                    if ((y = objectsFile.readShort()) != -1) {
                        flashPositions[i + 1] = y;
                    }
                    flashTimes[i] = -1;
                    flashTimes[i + 1] = -1;
                }

            }
            short enemyDataLength;
            // ENEMY

            if ((enemyDataLength = objectsFile.readShort()) != -1) {
                enemyPositions = new int[enemyDataLength];
                enemyTimes = new long[enemyDataLength];
                enemyOffsets = new int[enemyDataLength];
                enemyDrops = new int[enemyDataLength];
                // Limits are per object while the other enemy arrays are per coordinate, matching
                // how drawObjects indexes them with i / 2 and i; offsets, drops and limits all
                // start at 0.
                enemyLimits = new int[enemyDataLength / 2];
                enemyTurned = new boolean[enemyDataLength];
                for (int i = 0; i < enemyDataLength; i++) {
                    enemyTurned[i] = false;
                }
                for (int i = 0; i < enemyDataLength; i += 2) {
                    short x;
                    if ((x = objectsFile.readShort()) != -1) {
                        enemyPositions[i] = x;
                    }
                    short y;
                    if ((y = objectsFile.readShort()) != -1) {
                        enemyPositions[i + 1] = y;
                    }
                }
            }
            // Any failure before this point jumps to the catch, so sections read before it keep
            // their data and the rest keep the empty arrays set above.
            objectsFile.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
