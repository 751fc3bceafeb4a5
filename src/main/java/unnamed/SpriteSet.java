/*
 * Builds an animated sprite from one stream: frame rectangles in a shared image, groups placing
 * frames at offsets, timelines showing groups for set durations, then the encoded image. The
 * tables must be read first because the image is whatever bytes remain, and computeSizes needs
 * groups and frames filled. drawTimed turns a time into a group, drawGroup places its frames, and
 * drawFrame clips and copies one rectangle.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSet {
    private Image image;
    /**
     * Four shorts per frame: x and y in the image, then width and height read as unsigned bytes,
     * so 0 to 255.
     */
    private short frames[];
    /**
     * One array per group, three shorts per entry: frame index, x offset, y offset.
     */
    private short groups[][];
    /**
     * One array per timeline: slot 0 holds the total duration, then pairs of group ID and
     * duration.
     */
    private short timelines[][];
    private int frameCount;
    private int groupCount;
    private int timelineCount;
    /**
     * Scratch bounds rewritten on every getGroupDims call.
     */
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private short widths[];
    private short heights[];

    /**
     * Any failure is printed and swallowed, so the object can be left with only the tables read
     * before the error.
     */
    public SpriteSet(DataInputStream input) {
        try {
            readData(input);
            loadImage(input, null);
            computeSizes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void readData(DataInputStream input) throws IOException {
        frameCount = input.readUnsignedByte();
        frames = new short[frameCount << 2];
        for (int i = 0; i < frameCount; i++) {
            short x = input.readShort();
            short y = input.readShort();
            short w = (short) input.readUnsignedByte();
            short h = (short) input.readUnsignedByte();
            frames[i << 2] = x;
            frames[(i << 2) + 1] = y;
            frames[(i << 2) + 2] = w;
            frames[(i << 2) + 3] = h;
        }

        groupCount = input.readUnsignedByte();
        groups = new short[groupCount][];
        for (int i = 0; i < groupCount; i++) {
            int groupSize = input.readUnsignedByte();
            groups[i] = new short[groupSize * 3];
            for (int j = 0; j < groupSize; j++) {
                short frameNum = (short) input.readUnsignedByte();
                short xOffset = input.readShort();
                short yOffset = input.readShort();
                groups[i][j * 3] = frameNum;
                groups[i][(j * 3) + 1] = xOffset;
                groups[i][(j * 3) + 2] = yOffset;
            }
        }

        timelineCount = input.readUnsignedByte();
        timelines = new short[timelineCount][];
        for (int i = 0; i < timelineCount; i++) {
            short totalTime = 0;
            // This local groupCount shadows the field, so the field keeps the number of groups
            // read above, which computeSizes relies on.
            int groupCount = input.readUnsignedByte();
            timelines[i] = new short[1
                    + (groupCount << 1)];
            for (int j = 0; j < groupCount; j++) {
                short groupID = (short) input.readUnsignedByte();
                short groupTime = input.readShort();
                timelines[i][1 + (j << 1)] = groupID;
                timelines[i][1 + (j << 1) + 1] = groupTime;
                // The total is a short, so durations summing past 32767 wrap around.
                totalTime += groupTime;
            }

            timelines[i][0] = totalTime;
        }

    }

    private void loadImage(DataInputStream input, int palette[]) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte data[] = new byte[128];
        int numRead;
        // Every remaining byte becomes the image, and the input is closed here, so the caller must
        // not use the stream afterwards.
        for (numRead = input.read(data); numRead != -1;
                numRead = input.read(data)) {
            byteBuffer.write(data, 0, numRead);
        }

        data = byteBuffer.toByteArray();
        image = Image.createImage(data, 0, data.length);
        byteBuffer.close();
        input.close();
    }

    private void computeSizes() {
        widths = new short[groupCount];
        heights = new short[groupCount];
        for (int i = 0; i < groupCount; i++) {
            widths[i] = getGroupDims(i)[0];
            heights[i] = getGroupDims(i)[1];
        }

    }

    /**
     * Width spans from the leftmost offset to the furthest right edge: a frame 10 wide at offset
     * -4 and one 6 wide at offset 8 give minX -4, maxX 14, width 18; height works the same way. An
     * empty group leaves both bounds at their extremes, and the int subtraction wraps to 1.
     */
    private short[] getGroupDims(int groupNumber) {
        short[] groupDims =
                new short[]{
            0, 0
        };
        short group[] = groups[groupNumber];
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        for (int j = 0; j < group.length / 3; j++) {
            int frameNum = group[j * 3];
            int xOffset = group[(j * 3) + 1];
            int nFrameWidth = frames[(frameNum << 2) + 2] & 255;
            minX = Math.min(minX, xOffset);
            maxX = Math.max(maxX, xOffset + nFrameWidth);
        }

        groupDims[0] = (short) Math.abs(maxX - minX);
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;
        for (int j = 0; j < group.length / 3; j++) {
            int frameNum = group[j * 3];
            int framePosY = group[(j * 3) + 2];
            int nFrameHeight = frames[(frameNum << 2) + 3] & 255;
            minY = Math.min(minY, framePosY);
            maxY = Math.max(maxY, framePosY + nFrameHeight);
        }

        groupDims[1] = (short) Math.abs(maxY - minY);

        return groupDims;
    }

    public final void drawTimed(Graphics g,
            int animID,
            long time,
            int x,
            int y,
            boolean loop,
            int flip) {
        try {
            // A negative time counts as its absolute value; looping wraps it by the total
            // duration, and a zero total makes the remainder throw, which the catch reports.
            long elapsed = Math.abs(time);
            if (loop) {
                elapsed %= timelines[animID][0];
            }

            long currTime = 0L;
            int k = 0;
            int timelineEntriesCount =
                    (timelines[animID].length - 1) >> 1;
            // Adds durations until the sum passes elapsed, so entry k - 1 holds it: durations 100,
            // 100, 100 and elapsed 150 stop at k = 2, drawing the second group. Without looping,
            // times past the end keep the last group; an empty timeline gives index -1 and draws
            // nothing.
            while ((currTime <= elapsed) && (k < timelineEntriesCount)) {
                currTime += timelines[animID][1 + (k << 1) + 1];
                k++;
            }

            int groupID = timelines[animID][1 + ((k - 1) << 1)];
            drawGroup(g, groupID, x, y, flip);
        } catch (Exception exception) {
            System.out.println("Time = " + time);
        }

    }

    public final void drawGroup(Graphics g,
            int groupID,
            int x,
            int y,
            int flip) {
        short group[] = groups[groupID];
        for (int i = 0; i < group.length / 3; i++) {
            int frameNum = group[i * 3];
            int frameOffsetX = group[(i * 3) + 1];
            int frameOffsetY = group[(i * 3) + 2];
            // TRANS_MIRROR mirrors the group horizontally about x by negating the offsets.
            if (flip == Sprite.TRANS_MIRROR) {
                drawFrame(g, frameNum, x - frameOffsetX, y + frameOffsetY, flip);
            } else {
                drawFrame(g, frameNum, x + frameOffsetX, y + frameOffsetY, flip);
            }
        }

    }

    public final void drawFrame(Graphics g,
            int frameNum,
            int frameOffsetX,
            int frameOffsetY,
            int transform) {
        int frameX = frames[frameNum << 2];
        int frameY = frames[(frameNum << 2) + 1];
        int frameWidth = frames[(frameNum << 2) + 2] & 255;
        int frameHeight = frames[(frameNum << 2) + 3] & 255;
        // Shifting left by the width keeps the mirrored frame ending at
        // the mirrored offset.
        if (transform == Sprite.TRANS_MIRROR) {
            frameOffsetX -= frameWidth;
        }

        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the offset is the frame's top-left corner;
        // the clip stays at this rectangle after the call.
        g.setClip(frameOffsetX, frameOffsetY, frameWidth, frameHeight);
        g.drawRegion(image, frameX, frameY, frameWidth, frameHeight, transform,
                frameOffsetX, frameOffsetY, 20);
    }

    public final int getWidth(int groupID) {
        return widths[groupID];
    }

    public final int getHeight(int groupID) {
        return heights[groupID];
    }
}
