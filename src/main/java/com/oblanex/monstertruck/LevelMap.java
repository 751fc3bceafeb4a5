/*
 * Holds one track's tile grid, a wrapping background grid and the positions of its vehicles,
 * pickups and balloons, and draws them for a horizontal scroll. loadLevel fills the two grids from
 * byte resources and needs tileImage and backgroundImage set beforehand, because their widths give
 * the number of tiles per image row. loadObjects resets and refills the position arrays together
 * with their parallel crush, flag, timer and offset arrays. The three grid drawers share
 * visibleColumns and firstColumn as scratch values recomputed on each call, and drawObjects maps
 * world coordinates to the screen with a centred x offset and a flipped y axis.
 */
package com.oblanex.monstertruck;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile layers and level objects of a track: loading from the level resources and drawing.
 */
public final class LevelMap {

    /**
     * Source of the pickup, car and truck sprites used by drawObjects.
     */
    private ScreenRenderer renderer;
    public byte hitType = 0;
    protected Image tileImage = null;
    protected Image backgroundImage = null;

    /**
     * Row-major grid of tile indices, levelColumns wide; any negative value marks an empty cell
     * that is skipped when drawing.
     */
    protected int[] tileMap = null;
    /**
     * Background grid in the same layout, bgColumns wide, drawn with horizontal wrap.
     */
    private int[] bgMap = null;
    public int levelColumns;
    private int levelRows;
    private int bgColumns;
    public int bgRows;
    /**
     * Number of 32-pixel tiles across one row of tileImage, used to split a tile index into a
     * source row and column.
     */
    private byte tileImageColumns;
    private byte bgImageColumns;
    /**
     * visibleColumns, firstColumn and firstRow are overwritten by each draw call and carry nothing
     * between calls.
     */
    private int visibleColumns;
    private int firstColumn;
    private int firstRow;

    // object positions, stored as x/y pairs
    int[] cars;
    int[] vans;
    int[] buses;
    int[] trailers;
    int[] repairKits;
    int[] mines;
    int[] bonuses;
    int[] gems;
    int[] balloons;
    /**
     * Where the pickup effect is drawn once a repair kit is gone, as x/y pairs parallel to
     * repairKits; mines, bonuses and gems use their own offset arrays the same way.
     */
    public int[] repairKitOffsets;
    public int[] bonusOffsets;
    public int[] gemOffsets;
    /**
     * Position of the sprite that rises after a balloon is removed, as x/y pairs parallel to
     * balloons.
     */
    public int[] enemyRiseOffsets;
    /**
     * Position of the sprite that follows an arc after a balloon is removed; its y climbs to
     * enemyBase plus 104 and then falls.
     */
    public int[] enemyArcOffsets;
    private long[] trailerTimers;
    /**
     * Start time in milliseconds of a repair kit's effect, read at the even (x) index of each
     * pair; -1 means no effect is running.
     */
    public long[] repairKitTimers;
    public long[] gemTimers;
    public long[] bonusTimers;
    public long[] mineTimers;
    /**
     * Fixed-point coordinates with 10 fractional bits, one entry per point; null when the level
     * file has none.
     */
    long[] fixedX;
    long[] fixedY;
    /**
     * One entry per balloon (pair index): the arc sprite climbs until its y reaches this value
     * plus 104.
     */
    public int[] enemyBase;
    public int hitIndex = -1;
    public long[] enemyTimers;
    /**
     * Latches to true once the arc sprite starts falling, so it never climbs again; read at the
     * even index of each pair.
     */
    private boolean[] enemyDescending;

    boolean[] carCounted;
    boolean[] vanCounted;
    boolean[] busCounted;
    boolean[] trailerCounted;
    /**
     * Damage value per car, indexed by pair; divided by a fixed step it offsets the sprite frame,
     * and vanCrush, busCrush and trailerCrush pick frames the same way.
     */
    byte[] carCrush;
    byte[] vanCrush;
    byte[] busCrush;
    byte[] trailerCrush;
    public int[] mineOffsets;

    public LevelMap(ScreenRenderer renderer) {
        super();
        this.renderer = renderer;
    }

    /**
     * Tests the rectangle against a fixed 360 by 520 pixel area; the view parameters do not affect
     * the result. For example a 24-pixel-wide kit at x -20 still counts as visible, since -20 + 24
     * > 0.
     */
    private static boolean isOnScreen(long x, long y, long width, long height, long viewX, long viewY, long viewWidth, long viewHeight) {
        if (x + width > 0L && y + height > 0L && 360L > x && 520L > y) {
            return true;
        }
        return false;
    }

    /**
     * Draws the pickups first, then balloons, cars, vans, buses and trailers, so later groups
     * appear on top of earlier ones.
     */
    protected final void drawObjects(Graphics g, long scrollX) {
        // Screen x is world x plus this offset, so the scroll point lands at x 180; screen y is
        // 520 minus world y. For example a scroll of 500 pixels gives an offset of -320, and a car
        // at x 600 is drawn at 280.
        int offsetX = 180 - unnamed.TrigMath.fixedToInt(scrollX);

        int index;
        // A kit that is present and on screen animates from the clock; otherwise, if its timer is
        // set, frame 10 plays for 425 ms at the stored offset and then the timer is cleared. A kit
        // that is present but off screen also reaches the else branch, where its timer is normally
        // -1.
        for (index = 0; index < repairKits.length; index += 2) {
            if (repairKits[index] != -1 && isOnScreen(repairKits[index] + offsetX, 520 - repairKits[index + 1], 24L, 21L, 0L, 0L, 360L, 520L)) {
                renderer.pickupSprite.drawTimed(g, 3, System.currentTimeMillis(), repairKits[index] + offsetX, 520 - repairKits[index + 1], true, 0);
            } else if (repairKitTimers[index] != -1L) {
                if (425L > System.currentTimeMillis() - repairKitTimers[index]) {
                    renderer.pickupSprite.drawTimed(g, 10, System.currentTimeMillis() - repairKitTimers[index], repairKitOffsets[index] + offsetX, 520 - repairKitOffsets[index + 1], false, 0);
                } else {
                    repairKitTimers[index] = -1L;
                }
            }
        }

        // Mines are drawn unanimated as frame 14, and their removal effect uses frame 6 for 500
        // ms.
        for (index = 0; index < mines.length; index += 2) {
            if (mines[index] != -1 && isOnScreen(mines[index] + offsetX, 520 - mines[index + 1], 16L, 18L, 0L, 0L, 360L, 520L)) {
                renderer.pickupSprite.drawTimed(g, 14, 0L, mines[index] + offsetX, 520 - mines[index + 1], false, 0);
            } else if (mineTimers[index] != -1L) {
                if (500L > System.currentTimeMillis() - mineTimers[index]) {
                    renderer.pickupSprite.drawTimed(g, 6, System.currentTimeMillis() - mineTimers[index], mineOffsets[index] + offsetX, 520 - mineOffsets[index + 1], false, 0);
                } else {
                    mineTimers[index] = -1L;
                }
            }
        }

        for (index = 0; index < bonuses.length; index += 2) {
            if (bonuses[index] != -1 && isOnScreen(bonuses[index] + offsetX, 520 - bonuses[index + 1], 18L, 18L, 0L, 0L, 360L, 520L)) {
                renderer.pickupSprite.drawTimed(g, 5, System.currentTimeMillis(), bonuses[index] + offsetX, 520 - bonuses[index + 1], true, 0);
            } else if (bonusTimers[index] != -1L) {
                if (425L > System.currentTimeMillis() - bonusTimers[index]) {
                    renderer.pickupSprite.drawTimed(g, 10, System.currentTimeMillis() - bonusTimers[index], bonusOffsets[index] + offsetX, 520 - bonusOffsets[index + 1], false, 0);
                } else {
                    bonusTimers[index] = -1L;
                }
            }
        }

        for (index = 0; index < gems.length; index += 2) {
            if (gems[index] != -1 && isOnScreen(gems[index] + offsetX, 520 - gems[index + 1], 18L, 18L, 0L, 0L, 360L, 520L)) {
                renderer.pickupSprite.drawTimed(g, 4, System.currentTimeMillis(), gems[index] + offsetX, 520 - gems[index + 1], true, 0);
            } else if (gemTimers[index] != -1L) {
                if (425L > System.currentTimeMillis() - gemTimers[index]) {
                    renderer.pickupSprite.drawTimed(g, 10, System.currentTimeMillis() - gemTimers[index], gemOffsets[index] + offsetX, 520 - gemOffsets[index + 1], false, 0);
                } else {
                    gemTimers[index] = -1L;
                }
            }
        }

        for (index = 0; index < balloons.length; index += 2) {
            // A balloon whose x is -1 gets the two-sprite animation below; each step happens once
            // per call, so its speed follows the draw rate.
            if (balloons[index] != -1) {
                if (isOnScreen(balloons[index] + offsetX, 520 - balloons[index + 1], 16L, 18L, 0L, 0L, 360L, 520L)) {
                    renderer.pickupSprite.drawTimed(g, 0, System.currentTimeMillis(), balloons[index] + offsetX, 520 - balloons[index + 1], true, 0);
                }
            } else {
                // removed from the track: move the two leftover sprites away
                if (enemyArcOffsets[index] + offsetX < 360) {
                    // The arc sprite is drawn and moved 2 pixels right per call only while its
                    // screen x is below 360.
                    renderer.pickupSprite.drawTimed(g, 1, System.currentTimeMillis(), enemyArcOffsets[index] + offsetX, 520 - enemyArcOffsets[index + 1], true, 0);
                    enemyArcOffsets[index] += 2;
                }

                // Its y keeps updating even after it has left the screen: it climbs 3 per call up
                // to enemyBase + 104 and then falls for good.
                if (enemyArcOffsets[index + 1] < enemyBase[index / 2] + 104 && !enemyDescending[index]) {
                    enemyArcOffsets[index + 1] += 3;
                } else {
                    enemyDescending[index] = true;
                    enemyArcOffsets[index + 1] -= 3;
                }

                // The rising sprite climbs 3 pixels per call until y 556, which maps to screen y
                // -36, above the top edge.
                if (enemyRiseOffsets[index + 1] < 556) {
                    renderer.pickupSprite.drawTimed(g, 2, System.currentTimeMillis(), enemyRiseOffsets[index] + offsetX, 520 - enemyRiseOffsets[index + 1], true, 0);
                    enemyRiseOffsets[index + 1] += 3;
                }
            }
        }

        for (index = 0; index < cars.length; index += 2) {
            if (isOnScreen(cars[index] + offsetX, 520 - cars[index + 1], 32L, 32L, 0L, 0L, 360L, 520L)) {
                // Car frame is 3 plus crush / 10, so a crush of 25 gives frame 5; vans start at 6
                // with the same divisor, and buses start at 0 and divide by 20.
                renderer.carsSprite.drawTimed(g, 3 + (carCrush[index / 2] / 10), System.currentTimeMillis(), cars[index] + offsetX, 520 - cars[index + 1], true, 0);
            }
        }

        for (index = 0; index < vans.length; index += 2) {
            if (isOnScreen(vans[index] + offsetX, 520 - vans[index + 1], 32L, 22L, 0L, 0L, 360L, 520L)) {
                renderer.carsSprite.drawTimed(g, 6 + (vanCrush[index / 2] / 10), System.currentTimeMillis(), vans[index] + offsetX, 520 - vans[index + 1], true, 0);
            }
        }

        for (index = 0; index < buses.length; index += 2) {
            if (isOnScreen(buses[index] + offsetX, 520 - buses[index + 1], 32L, 39L, 0L, 0L, 360L, 520L)) {
                renderer.carsSprite.drawTimed(g, 0 + (busCrush[index / 2] / 20), System.currentTimeMillis(), buses[index] + offsetX, 520 - buses[index + 1], true, 0);
            }
        }

        for (index = 0; index < trailers.length; index += 2) {
            if (isOnScreen(trailers[index] + offsetX, 520 - trailers[index + 1], 79L, 42L, 0L, 0L, 360L, 520L)) {
                // Trailer state is crush / 20: 0 draws frame 1 and resets the timer, 1 starts the
                // timer on its first drawn call and plays frame 0 from then on, and 2 draws frame
                // 2; any other quotient draws nothing. For example a crush of 30 gives state 1.
                switch (trailerCrush[index / 2] / 20) {
                    case 2:
                        renderer.truckSprite.drawTimed(g, 2, System.currentTimeMillis(), trailers[index] + offsetX, 520 - trailers[index + 1], false, 0);
                        break;
                    case 1:
                        if (trailerTimers[index / 2] == 0L) {
                            trailerTimers[index / 2] = System.currentTimeMillis();
                        }

                        renderer.truckSprite.drawTimed(g, 0, System.currentTimeMillis() - trailerTimers[index / 2], trailers[index] + offsetX, 520 - trailers[index + 1], false, 0);
                        break;
                    case 0:
                        renderer.truckSprite.drawTimed(g, 1, System.currentTimeMillis(), trailers[index] + offsetX, 520 - trailers[index + 1], false, 0);
                        trailerTimers[index / 2] = 0L;
                        break;
                    default:
                        break;
                }
            }
        }

    }

    protected final void drawTileMap(Graphics g, int scrollX, int scrollY) {
        // scrollX is the screen x of column 0. For example scrollX -640 gives visibleColumns 1000
        // / 32 + 1 = 32 and firstColumn 32 - 13 = 19, whose left edge lands at -640 + 608 = -32.
        visibleColumns = (360 - scrollX) / 32 + 1;
        if (visibleColumns > levelColumns) {
            visibleColumns = levelColumns;
        }
        // Rows 0 to 3 are never drawn; row 4 starts at y 168.
        firstRow = 4;
        firstColumn = visibleColumns - 11 - 2;
        if (firstColumn < 0) {
            firstColumn = 0;
        }

        int y = 168;
        for (int row = firstRow; row < levelRows; ++row) {
            int x = scrollX + (firstColumn << 5);

            // The inner loop runs from firstColumn to visibleColumns + 2, about 15 columns, so one
            // column hangs past each side; a cell past the end of tileMap is neither drawn nor
            // advances x.
            for (int column = firstColumn; column < visibleColumns + 2; ++column) {
                if (row * levelColumns + column < tileMap.length) {
                    int tile;
                    if ((tile = tileMap[row * levelColumns + column]) >= 0) {
                        int tileRow = tile / tileImageColumns;
                        int tileColumn = tile % tileImageColumns;
                        // The clip limits drawing to the 32 by 32 cell so only the chosen tile of
                        // the sheet shows. For example tile 13 with 8 tiles per row reads source
                        // row 1, column 5; anchor 20 is TOP|LEFT.
                        g.setClip(x, y, 32, 32);
                        g.drawImage(tileImage, x - (tileColumn << 5), y - (tileRow << 5), 20);
                    }

                    // Empty cells also advance x, so later tiles keep their columns.
                    x += 32;
                }
            }

            y += 32;
        }

    }

    /**
     * Draws 13 strips of 32 by 64 pixels along the bottom of the 520-pixel screen, each cut from
     * the sheet region at x 128, y 0.
     */
    protected final void drawGround(Graphics g, int scrollX) {
        visibleColumns = (360 - scrollX) / 32 + 1;
        if (visibleColumns > levelColumns) {
            visibleColumns = levelColumns;
        }

        firstColumn = visibleColumns - 11 - 2;
        if (firstColumn < 0) {
            firstColumn = 0;
        }

        for (int column = 0; column < 13; ++column) {
            // Because firstColumn << 5 is a multiple of 32, the phase equals scrollX % 32, which
            // in Java is zero or negative for a negative scrollX. For scrollX -650 it is -10,
            // giving strips at -10, 22 and so on up to 374, enough to cover 360.
            int x = (column << 5) + (scrollX + (firstColumn << 5)) % 32;
            g.setClip(x, 456, 32, 64);
            g.drawImage(tileImage, x - 128, 456, 20);
        }

    }

    protected final void drawBackground(Graphics g, int scrollX, int scrollY) {
        // firstColumn comes from the uncapped count and is not clamped, so it can be negative; at
        // scrollX 0 visibleColumns is 13 and firstColumn is -1.
        visibleColumns = (360 - scrollX) / 32 + 2;
        firstColumn = visibleColumns - 11 - 3;
        if (visibleColumns > bgColumns) {
            visibleColumns = bgColumns;
        }

        // The first background row is drawn 64 pixels above scrollY.
        int y = -32 + (scrollY - 32);
        for (int row = 0; row < bgRows; ++row) {
            int x = scrollX + (firstColumn << 5);

            // the background repeats horizontally
            for (int column = firstColumn; column < firstColumn + visibleColumns + 1 + 2; ++column) {
                // Adding bgColumns before the modulo keeps the index non-negative for columns down
                // to -bgColumns: with bgColumns 20, column -3 reads column 17.
                if (row * bgColumns + (column + bgColumns) % bgColumns < bgMap.length) {
                    int tile;
                    if ((tile = bgMap[row * bgColumns + (column + bgColumns) % bgColumns]) >= 0) {
                        int tileRow = tile / bgImageColumns;
                        int tileColumn = tile % bgImageColumns;
                        g.setClip(x, y, 32, 32);
                        g.drawImage(backgroundImage, x - (tileColumn << 5), y - (tileRow << 5), 20);
                    }

                    x += 32;
                }
            }

            y += 32;
        }

    }

    /**
     * Reads "/Level<n>.bin" for the tile grid and "/estadio1.bin" for the background. Each starts
     * with two unsigned bytes, columns then rows, followed by one signed byte per cell in row
     * order. Any exception, including one from a missing resource, is printed and leaves the
     * fields as far as they were filled.
     */
    protected final void loadLevel(int levelIndex) {
        try {
            DataInputStream levelStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/Level").append(levelIndex).append(".bin").toString()));
            DataInputStream stadiumStream = new DataInputStream(this.getClass().getResourceAsStream("/estadio1.bin"));
            levelColumns = levelStream.read();
            levelRows = levelStream.read();
            tileMap = new int[levelColumns * levelRows];

            int cell;
            byte value;
            for (cell = 0; cell < tileMap.length; ++cell) {
                // The bytes are signed, so tile indices run from 0 to 127 and -1 marks an empty
                // cell; both branches store the byte's own value.
                if ((value = levelStream.readByte()) != -1) {
                    tileMap[cell] = value;
                } else {
                    tileMap[cell] = -1;
                }
            }

            bgColumns = stadiumStream.read();
            bgRows = stadiumStream.read();
            bgMap = new int[bgColumns * bgRows];

            for (cell = 0; cell < bgMap.length; ++cell) {
                if ((value = stadiumStream.readByte()) != -1) {
                    bgMap[cell] = value;
                } else {
                    bgMap[cell] = -1;
                }
            }

            // A null tileImage or backgroundImage throws here, after both grids are already
            // filled, and the exception is caught below.
            bgImageColumns = (byte) (backgroundImage.getWidth() / 32);
            backgroundImage.getHeight();
            tileImageColumns = (byte) (tileImage.getWidth() / 32);
            tileImage.getHeight();
            levelStream.close();
            stadiumStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every position array is cleared first, so a group absent from this level's file stays empty
     * (the fixed points null) instead of keeping the previous level's data.
     */
    protected final void loadObjects(int levelIndex) {
        fixedX = null;
        fixedY = null;
        cars = new int[0];
        vans = new int[0];
        buses = new int[0];
        trailers = new int[0];
        repairKits = new int[0];
        mines = new int[0];
        bonuses = new int[0];
        gems = new int[0];
        balloons = new int[0];

        try {
            // The .mjm file is a series of groups. Each is a short count of coordinates (two per
            // object) followed by that many shorts, in this order: fixed points, cars, vans, buses,
            // trailers, repair kits, mines, bonuses, gems, then balloons. A count of -1 leaves the
            // group as cleared above.
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/Level").append(levelIndex).append(".mjm").toString()));

            short count;
            // Each count is a number of shorts, so a count of 6 means three points.
            if ((count = stream.readShort()) != -1) {
                fixedX = new long[count / 2];
                fixedY = new long[count / 2];

                for (int fX = 0; fX < count; fX += 2) {
                    short v;
                    if ((v = stream.readShort()) != -1) {
                        // The short is shifted into fixed point with 10 fractional bits, so 100
                        // becomes 102400. A -1 coordinate is skipped and stays 0, as in every
                        // group below.
                        fixedX[fX / 2] = v << 10;
                    }

                    if ((v = stream.readShort()) != -1) {
                        fixedY[fX / 2] = v << 10;
                    }
                }
            }

            if ((count = stream.readShort()) != -1) {
                cars = new int[count];
                // The crush and counted arrays have one entry per car and are only reallocated
                // when the group is present.
                carCrush = new byte[count / 2];
                carCounted = new boolean[count / 2];
                for (int co = 0; co < count; co += 2) {
                    short v;
                    if ((v = stream.readShort()) != -1) {
                        cars[co] = v;
                    }
                    if ((v = stream.readShort()) != -1) {
                        cars[co + 1] = v;
                    }
                }
            }

            if ((count = stream.readShort()) != -1) {
                vans = new int[count];
                vanCrush = new byte[count / 2];
                vanCounted = new boolean[count / 2];
                for (int sX = 0; sX < count; sX += 2) {
                    short v;
                    if ((v = stream.readShort()) != -1) {
                        vans[sX] = v;
                    }
                    if ((v = stream.readShort()) != -1) {
                        vans[sX + 1] = v;
                    }
                }
            }

            if ((count = stream.readShort()) != -1) {
                buses = new int[count];
                busCrush = new byte[count / 2];
                busCounted = new boolean[count / 2];
                for (int tX = 0; tX < count; tX += 2) {
                    short v;
                    if ((v = stream.readShort()) != -1) {
                        buses[tX] = v;
                    }
                    if ((v = stream.readShort()) != -1) {
                        buses[tX + 1] = v;
                    }
                }
            }

            if ((count = stream.readShort()) != -1) {
                trailers = new int[count];
                trailerCrush = new byte[count / 2];
                // Trailer timers start at 0, the value drawObjects treats as not yet started.
                trailerTimers = new long[count / 2];
                trailerCounted = new boolean[count / 2];
                for (int ks = 0; ks < count; ks += 2) {
                    short v;
                    if ((v = stream.readShort()) != -1) {
                        trailers[ks] = v;
                    }
                    if ((v = stream.readShort()) != -1) {
                        trailers[ks + 1] = v;
                    }
                }
            }

            if ((count = stream.readShort()) != -1) {
                repairKits = new int[count];
                // Timers and offsets get one slot per coordinate; both slots start at -1, though
                // drawing reads only the even one.
                repairKitTimers = new long[count];
                repairKitOffsets = new int[count];
                for (int e1 = 0; e1 < count; e1 += 2) {
                    short v1;
                    if ((v1 = stream.readShort()) != -1) {
                        repairKits[e1] = v1;
                    }
                    short v2;
                    if ((v2 = stream.readShort()) != -1) {
                        repairKits[e1 + 1] = v2;
                    }
                    repairKitTimers[e1] = -1L;
                    repairKitTimers[e1 + 1] = -1L;
                }
            }

            if ((count = stream.readShort()) != -1) {
                mines = new int[count];
                mineTimers = new long[count];
                mineOffsets = new int[count];
                for (int b = 0; b < count; b += 2) {
                    short v1;
                    if ((v1 = stream.readShort()) != -1) {
                        mines[b] = v1;
                    }
                    short v2;
                    if ((v2 = stream.readShort()) != -1) {
                        mines[b + 1] = v2;
                    }
                    mineTimers[b] = -1L;
                    mineTimers[b + 1] = -1L;
                }
            }

            if ((count = stream.readShort()) != -1) {
                // Bonuses and gems use the same layout as repair kits and mines, with timers reset
                // to -1 so no effect plays at the start.
                bonuses = new int[count];
                bonusTimers = new long[count];
                bonusOffsets = new int[count];
                for (int x2 = 0; x2 < count; x2 += 2) {
                    short x2byte = stream.readShort();
                    if (x2byte != -1) {
                        bonuses[x2] = x2byte;
                    }
                    short y2byte = stream.readShort();
                    if (y2byte != -1) {
                        bonuses[x2 + 1] = y2byte;
                    }
                    bonusTimers[x2] = -1L;
                    bonusTimers[x2 + 1] = -1L;
                }
            }

            if ((count = stream.readShort()) != -1) {
                gems = new int[count];
                gemTimers = new long[count];
                gemOffsets = new int[count];
                for (int x2 = 0; x2 < count; x2 += 2) {
                    short x2byte = stream.readShort();
                    if (x2byte != -1) {
                        gems[x2] = x2byte;
                    }
                    short y2byte = stream.readShort();
                    if (y2byte != -1) {
                        gems[x2 + 1] = y2byte;
                    }
                    gemTimers[x2] = -1L;
                    gemTimers[x2 + 1] = -1L;
                }
            }

            if ((count = stream.readShort()) != -1) {
                balloons = new int[count];
                // Arc and rise offsets and the descending flags get one slot per coordinate and
                // enemyBase one per balloon; all of them start at 0 or false here.
                enemyTimers = new long[count];
                enemyArcOffsets = new int[count];
                enemyRiseOffsets = new int[count];
                enemyBase = new int[count / 2];
                enemyDescending = new boolean[count];
                // Java already zeroes new boolean arrays, so this loop stores the values that are
                // already there.
                for (int flag = 0; flag < count; ++flag) {
                    enemyDescending[flag] = false;
                }

                for (int x2 = 0; x2 < count; x2 += 2) {
                    short x2byte = stream.readShort();
                    if (x2byte != -1) {
                        balloons[x2] = x2byte;
                    }
                    short y2byte = stream.readShort();
                    if (y2byte != -1) {
                        balloons[x2 + 1] = y2byte;
                    }
                }
            }
            // Reached only when every group was read; a file that ends early throws EOFException,
            // which is printed below, leaving earlier groups loaded and later ones empty.
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
