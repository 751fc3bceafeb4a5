package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font read from one stream (.ssf): u8 line height, u8 margin, u8 glyph count, then per
 * glyph u16 char, s16 x, s16 y, u8 w, u8 h, s8 x offset, s8 y offset, u8 advance, sorted by char,
 * followed by an indexed PNG to the end of the stream. Palette index 0 is the ink; each colour
 * set after set 0 is a copy of the PNG with its palette patched.
 */
public final class BitmapFont {
    private Image images[];
    private int colorSet;
    private int lineHeight;
    private int margin;
    private char codes[] = new char[0];
    // Per glyph: x, y, w, h, x offset, y offset, advance.
    private short glyphs[];
    // The box drawScrollingText clips its glyphs to, null otherwise.
    private int box[];

    /**
     * colorSets may be null, giving only set 0. Failures are printed and leave a font that draws
     * nothing.
     */
    public BitmapFont(DataInputStream input, int colorSets[][]) {
        try {
            lineHeight = input.readUnsignedByte();
            margin = input.readUnsignedByte();
            int count = input.readUnsignedByte();
            char readCodes[] = new char[count];
            short readGlyphs[] = new short[count * 7];
            for (int i = 0; i < count; i++) {
                readCodes[i] = input.readChar();
                readGlyphs[i * 7] = input.readShort();
                readGlyphs[(i * 7) + 1] = input.readShort();
                readGlyphs[(i * 7) + 2] = (short) input.readUnsignedByte();
                readGlyphs[(i * 7) + 3] = (short) input.readUnsignedByte();
                readGlyphs[(i * 7) + 4] = input.readByte();
                readGlyphs[(i * 7) + 5] = input.readByte();
                readGlyphs[(i * 7) + 6] = (short) input.readUnsignedByte();
            }

            loadImages(input, colorSets);
            glyphs = readGlyphs;
            codes = readCodes;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Takes the rest of the stream as the PNG and closes it. Set k recolours a copy of the PNG
     * with colorSets[k - 1], whose ints are (palette index << 24) | RGB.
     */
    private void loadImages(DataInputStream input, int colorSets[][]) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte data[] = new byte[128];
        for (int numRead = input.read(data); numRead != -1; numRead = input.read(data)) {
            byteBuffer.write(data, 0, numRead);
        }

        data = byteBuffer.toByteArray();
        byteBuffer.close();
        input.close();
        Image loaded[] = new Image[colorSets == null ? 1 : colorSets.length + 1];
        loaded[0] = Image.createImage(data, 0, data.length);
        for (int k = 1; k < loaded.length; k++) {
            byte copy[] = new byte[data.length];
            System.arraycopy(data, 0, copy, 0, data.length);
            ResourceIo.patchPalette(copy, colorSets[k - 1]);
            loaded[k] = Image.createImage(copy, 0, copy.length);
        }

        images = loaded;
    }

    /**
     * Sets that the font does not have are ignored.
     */
    public final void setColorSet(int set) {
        if (images != null && set >= 0 && set < images.length) {
            colorSet = set;
        }
    }

    public final int getColorSet() {
        return colorSet;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int getMargin() {
        return margin;
    }

    /**
     * One line; '\n' and characters the font lacks are skipped. The anchor combines LEFT, HCENTER
     * or RIGHT with TOP, VCENTER or BOTTOM; the text box is the advances wide and a line high.
     */
    public final void drawText(Graphics g, char text[], int x, int y, int anchor) {
        drawLine(g, text, 0, text.length, alignBox(x, 0, textWidth(text, 0, text.length),
                anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)),
                alignBox(y, 0, lineHeight, anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)));
    }

    /**
     * Wraps the text to the box, clips to it and shifts it up by scroll pixels. When barWidth is
     * above 0, that many pixels on the right of the box are kept for a scroll bar in barColor,
     * drawn while the text is taller than the box. Returns scroll clamped to 0..max(0, text
     * height - h).
     */
    public final int drawScrollingText(Graphics g, char text[], int x, int y, int w, int h,
            int anchor, int scroll, int barWidth, int barColor) {
        int lines[] = wrapText(text, w - barWidth);
        int textHeight = lines.length * lineHeight;
        int maxScroll = Math.max(0, textHeight - h);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        box = new int[] {x, y, w, h};
        // Text taller than the box always starts at its top.
        if (maxScroll > 0) {
            anchor = (anchor & ~(Graphics.VCENTER | Graphics.BOTTOM)) | Graphics.TOP;
        }

        drawBlock(g, text, lines, 0, x, y - scroll, w - barWidth, h, anchor, lineHeight);
        box = null;
        if (barWidth > 0 && maxScroll > 0) {
            g.setClip(x, y, w, h);
            int color = g.getColor();
            int thumb = Math.max(barWidth, h * h / textHeight);
            g.setColor(barColor);
            g.fillRect(x + w - (barWidth * 3 >> 2), y + scroll * (h - thumb) / maxScroll,
                    barWidth >> 1, thumb);
            g.setColor(color);
        }

        return scroll;
    }

    /**
     * Wraps the text to w and aligns the block in the box by the anchor, starting at line
     * firstLine, with lineGap extra pixels between lines.
     */
    public final void drawTextBox(Graphics g, char text[], int x, int y, int w, int h, int anchor,
            int firstLine, int lineGap) {
        drawBlock(g, text, wrapText(text, w), firstLine, x, y, w, h, anchor,
                lineHeight + lineGap);
    }

    /**
     * Returns the offset where each line starts. A line breaks after '\n', else after the last
     * space that keeps it within width; a word wider than width is cut. Empty text is one line.
     * Example: "ab cd" at a width that holds only "ab c" gives {0, 3}.
     */
    public final int[] wrapText(char text[], int width) {
        int starts[] = new int[text.length + 1];
        int count = 0;
        int start = 0;
        do {
            starts[count++] = start;
            int lineWidth = 0;
            int breakAt = start;
            int i;
            for (i = start; i < text.length; i++) {
                char c = text[i];
                if (c == '\n') {
                    i++;
                    break;
                }

                lineWidth += advance(c);
                if (c == ' ') {
                    breakAt = i + 1;
                } else if (lineWidth > width && i > start) {
                    i = breakAt > start ? breakAt : i;
                    break;
                }
            }

            start = i;
        } while (start < text.length);

        int lines[] = new int[count];
        System.arraycopy(starts, 0, lines, 0, count);
        return lines;
    }

    /**
     * Draws lines from wrapText, aligned in the box by the anchor.
     */
    public final void drawLines(Graphics g, char text[], int x, int y, int w, int h, int anchor,
            int lines[]) {
        drawBlock(g, text, lines, 0, x, y, w, h, anchor, lineHeight);
    }

    private void drawBlock(Graphics g, char text[], int lines[], int firstLine, int x, int y,
            int w, int h, int anchor, int pitch) {
        int count = lines.length - firstLine;
        if (count <= 0) {
            return;
        }

        // The last line needs only its own height, not a full pitch.
        int top = alignBox(y, h, (count - 1) * pitch + lineHeight,
                anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM));
        for (int i = firstLine; i < lines.length; i++) {
            int end = i + 1 < lines.length ? lines[i + 1] : text.length;
            // Drops the space or '\n' the line broke at.
            while (end > lines[i] && (text[end - 1] == ' ' || text[end - 1] == '\n')) {
                end--;
            }

            int lineX = alignBox(x, w, textWidth(text, lines[i], end),
                    anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT));
            drawLine(g, text, lines[i], end, lineX, top);
            top += pitch;
        }

    }

    private void drawLine(Graphics g, char text[], int from, int to, int x, int y) {
        Image image = images == null ? null : images[colorSet];
        for (int i = from; i < to; i++) {
            int glyph = find(text[i]);
            if (glyph < 0) {
                continue;
            }

            int base = glyph * 7;
            int w = glyphs[base + 2];
            int h = glyphs[base + 3];
            if (w > 0 && h > 0) {
                // Like SpriteSet, each glyph sets the clip to its own rectangle and leaves it set,
                // so text draws whatever clip the caller left.
                g.setClip(x + glyphs[base + 4], y + glyphs[base + 5], w, h);
                if (box != null) {
                    g.clipRect(box[0], box[1], box[2], box[3]);
                }

                g.drawRegion(image, glyphs[base], glyphs[base + 1], w, h, 0,
                        x + glyphs[base + 4], y + glyphs[base + 5], Graphics.TOP | Graphics.LEFT);
            }

            x += glyphs[base + 6];
        }

    }

    /**
     * Binary search of the sorted codes; -1 when the font lacks the character.
     */
    private int find(char c) {
        int low = 0;
        int high = codes.length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (codes[mid] < c) {
                low = mid + 1;
            } else if (codes[mid] > c) {
                high = mid - 1;
            } else {
                return mid;
            }
        }

        return -1;
    }

    private int advance(char c) {
        int glyph = find(c);
        return glyph < 0 ? 0 : glyphs[(glyph * 7) + 6];
    }

    private int textWidth(char text[], int from, int to) {
        int width = 0;
        for (int i = from; i < to; i++) {
            width += advance(text[i]);
        }

        return width;
    }

    /**
     * Places a span of the given size in the box [pos, pos + size) by one anchor part; a box of
     * size 0 places it by an anchor point.
     */
    private static int alignBox(int pos, int size, int span, int anchor) {
        if ((anchor & (Graphics.HCENTER | Graphics.VCENTER)) != 0) {
            return pos + ((size - span) >> 1);
        }

        return (anchor & (Graphics.RIGHT | Graphics.BOTTOM)) != 0 ? pos + size - span : pos;
    }
}
