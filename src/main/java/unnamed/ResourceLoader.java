/*
 * Loads resources by name from the root of the class path, as each name gets a leading "/": as a
 * full byte array, as a decoded Image, or as a DataInputStream that the caller reads and closes. A
 * missing or unreadable resource yields null rather than an exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    public ResourceLoader() {
    }

    public static byte[] readResourceBytes(String res) {
        DataInputStream din;
        byte data[] = new byte[64];
        try {
            int numRead = 0;
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            din = new DataInputStream(
                    byteBuffer.getClass().getResourceAsStream("/" + res));
            // Copies in 64-byte chunks until end of stream; for a missing resource din wraps null,
            // so the first read throws and the catch returns null.
            while ((numRead = din.read(data)) != -1) {
                byteBuffer.write(data, 0, numRead);
            }
            byte b[] = byteBuffer.toByteArray();
            din.close();
            byteBuffer.close();

            return b;
        } catch (Exception e) {
            return null;
        }
    }

    public static Image loadImage(String res) {
        try {
            return Image.createImage("/" + res);
        } catch (IOException ioe) {
            return null;
        }
    }

    public final DataInputStream openResource(String res) {
        try {
            InputStream stream = getClass().getResourceAsStream(("/" + res));
            return stream == null ? null : new DataInputStream(stream);
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }
    }
}
