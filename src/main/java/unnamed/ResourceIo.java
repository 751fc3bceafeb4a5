/*
 * Static helpers for loading game data. patchPalette rewrites colors inside a PNG's PLTE chunk and
 * recomputes its CRC-32. readUtfLines and readLines each load a table of 83 text lines with '~'
 * turned into line breaks. saveRecord and openRecord store and fetch a single byte record in an
 * RMS record store, and replaceAll is the string helper readUtfLines uses. The CRC table is built
 * on the first palette patch and kept in a static field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ResourceIo {

	/**
	 * Each palette int packs a palette index in its top byte and red, green and blue below it. For
	 * example, 0x02FF8000 writes FF, 80, 00 to entry 2, at bytes 6 to 8 of the chunk data. The
	 * array is changed in place, and true is returned once the PLTE chunk is patched; false means
	 * no such chunk came before the end.
	 */
	public static boolean patchPalette(byte png[], int palette[]) {
		short entries[][] = new short[palette.length][4];
		for (int i1 = 0; i1 < palette.length; i1++) {
			entries[i1][0] = (short) (palette[i1] >>> 24);
			entries[i1][1] = (short) (palette[i1] >> 16 & 0xff);
			entries[i1][2] = (short) (palette[i1] >> 8 & 0xff);
			entries[i1][3] = (short) (palette[i1] & 0xff);
		}

		byte data[] = png;
		// Scanning starts after the 8-byte PNG signature.
		int offset = 8, end = data.length;
		do {
			if (offset >= end) {
				return false;
			}
			int chunkLength = (data[offset] << 24) + (data[offset + 1] << 16) + (data[offset + 2] << 8) + (data[offset + 3] & 0xff);
			// Bytes 4 to 7 of a chunk hold its type, and these values spell PLTE in ASCII.
			if (data[offset + 4] == 80 && data[offset + 5] == 76 && data[offset + 6] == 84 && data[offset + 7] == 69) {
				int dataStart = offset + 8;
				// remaining covers the 4 type bytes plus the chunk data, the span a PNG chunk CRC
				// is taken over.
				int remaining = chunkLength + 4, pos = dataStart;
				for (int k = 0; k < entries.length; k++) {
					int target = pos + entries[k][0] * 3;
					data[target] = (byte) entries[k][1];
					data[target + 1] = (byte) entries[k][2];
					data[target + 2] = (byte) entries[k][3];
				}

				// CRC-32 over the chunk type and the chunk data
				pos = offset + 4;
				// Reflected CRC-32 table for polynomial 0xedb88320, built once and reused on later
				// calls.
				if (crcTable == null) {
					crcTable = new int[256];
					for (int n = 0; n < 256; n++) {
						int value = n;
						for (int bit = 8; --bit >= 0;) {
							if ((value & 1) != 0) {
								value = 0xedb88320 ^ value >>> 1;
							} else {
								value >>>= 1;
							}
						}

						crcTable[n] = value;
					}

				}
				int crc = -1;
				while (--remaining >= 0) {
					crc = crcTable[(crc ^ data[pos]) & 0xff] ^ crc >>> 8;
					pos++;
				}

				// Complementing the running value finishes the CRC-32, and its four bytes are
				// written big-endian just after the chunk data, where PNG keeps the chunk CRC.
				long checksum = ~crc & 0xffffffffL;
				pos = dataStart + chunkLength;
				data[pos] = (byte) ((checksum & 0xff000000L) >> 24);
				data[pos + 1] = (byte) ((checksum & 0xff0000L) >> 16);
				data[pos + 2] = (byte) ((checksum & 0xfff00L) >> 8);
				data[pos + 3] = (byte) (checksum & 0xffL);
				return true;
			}
			// Skips the 4-byte length, the 4-byte type, the data and the 4-byte CRC to reach the
			// next chunk.
			offset = offset + 8 + chunkLength + 4;
		} while (true);
	}

	/**
	 * Reads 83 DataInput UTF strings in order. A read that fails is printed and leaves that slot
	 * null, and the loop still tries the rest.
	 */
	public static final String[] readUtfLines(DataInputStream dis, int script) {
		String list[] = new String[83];

		for (int A = 0; A < 83; A++)
			try {
				list[A] = replaceAll(dis.readUTF(), "~", "\n");
			} catch (IOException e) {
				e.printStackTrace();
			}

		return list;
	}

	/**
	 * Splits raw bytes into up to 83 lines ended by \n or \r, turning each byte 126 into a line
	 * break inside the line, and decodes them with the platform default charset. After a \r one
	 * more byte is consumed, treating CRLF as a pair. At end of stream the partial line is kept
	 * and every later slot becomes an empty string, while other read errors leave the slot null.
	 */
	public static final String[] readLines(DataInputStream datastream, int index) {
		String list[] = new String[83];
		int line = 0;

		do {
			if (line >= 83)
				break;

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			try {
				byte c = datastream.readByte();
				while (c != '\n' && c != '\r') {
					if (((c & 0xff) == 126)) {
						c = '\n';
					}

					buffer.write(c);
					c = (byte) datastream.readUnsignedByte();

				}
				list[line] = new String(buffer.toByteArray(), 0, buffer.size());

				if (c == '\r')
					datastream.readByte();
			} catch (EOFException eofexception) {
				list[line] = new String(buffer.toByteArray(), 0, buffer.size());
			} catch (IOException ioexception) {
			}
			line++;
		} while (true);

		return list;
	}

	public static void saveRecord(String recordName, ByteArrayOutputStream buffer) {
		try {
			// The store is created if missing and emptied before the add, so after a successful
			// save it holds just this buffer; any failure is printed and swallowed.
			RecordStore record = RecordStore.openRecordStore(recordName, true);
			RecordEnumeration recordEnumeration = record.enumerateRecords(null, null, false);
			while (recordEnumeration.hasNextElement())
				record.deleteRecord(recordEnumeration.nextRecordId());
			byte bytes[] = buffer.toByteArray();
			record.addRecord(bytes, 0, bytes.length);
			record.closeRecordStore();
			buffer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a stream over the first record the enumeration yields, or null when the store is
	 * missing, empty or fails to open, so callers must check for null.
	 */
	public static DataInputStream openRecord(String recordName) {
		try {
			RecordStore record = RecordStore.openRecordStore(recordName, false);
			RecordEnumeration recordEnumeration = record.enumerateRecords(null, null, false);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(recordEnumeration.nextRecord());
			recordEnumeration.destroy();
			record.closeRecordStore();
			return new DataInputStream(inputStream);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Method with search a string and then replace with other string
	 * 
	 * @param s_cadena
	 *            : String will be edited
	 * @param s_search
	 *            : String will be search and replace
	 * @param s_replace
	 *            : String will be replaced
	 * @return String edited
	 **/
	public static String replaceAll(String s_cadena, String s_search, String s_replace) {

		// An empty source or empty search returns the input unchanged; an empty search would
		// otherwise match at position 0 forever without advancing.
		if (s_cadena.length() == 0)
			return s_cadena;

		final int L_LENGTH = s_search.length();
		int N_POS = 0;

		if (L_LENGTH == 0)
			return s_cadena;

		StringBuffer SB_CHARS = new StringBuffer();

		// Each match appends the text before it plus the replacement, then cuts the source after
		// the match. replaceAll("a~b~", "~", "\n") appends "a\n", then "b\n", then the empty
		// remainder.
		N_POS = s_cadena.indexOf(s_search);
		while (N_POS != -1) {
			if (N_POS == 0)
				SB_CHARS.append(s_replace);
			else {
				// N_POS - L_LENGTH + s_search.length() equals N_POS, so this appends exactly the
				// text before the match.
				SB_CHARS.append(s_cadena.substring(0, N_POS - L_LENGTH + s_search.length()) + s_replace);
			}
			s_cadena = s_cadena.substring(N_POS + L_LENGTH);
			N_POS = s_cadena.indexOf(s_search);
		}
		SB_CHARS.append(s_cadena);

		return SB_CHARS.toString();
	}

	/**
	 * Filled on the first patchPalette call and shared by every later call.
	 */
	private static int crcTable[];

	// Sine (0-90 degrees) and tangent (0-179 degrees) tables scaled by 10000; built but not kept
	static {
		int sinTable[] = new int[] { 0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924,
				3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592,
				5736, 5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771,
				7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272,
				9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962,
				9976, 9986, 9994, 9998, 10000 };
		// Entry 90, where the tangent is undefined, holds Integer.MAX_VALUE, and entries 91 to 179
		// are negative.
		int tanTable[] = new int[] { 0, 174, 349, 524, 699, 874, 1051, 1227, 1405, 1583, 1763, 1943, 2125, 2308, 2493, 2679, 2867, 3057,
				3249, 3443, 3639, 3838, 4040, 4244, 4452, 4663, 4877, 5095, 5317, 5543, 5773, 6008, 6248, 6494, 6745,
				7002, 7265, 7535, 7812, 8097, 8390, 8692, 9004, 9325, 9656, 9999, 10355, 10723, 11106, 11503, 11917,
				12348, 12799, 13270, 13763, 14281, 14825, 15398, 16003, 16642, 17320, 18040, 18807, 19626, 20503, 21445,
				22460, 23558, 24750, 26050, 27474, 29042, 30776, 32708, 34874, 37320, 40107, 43314, 47046, 51445, 56712,
				63137, 71153, 81443, 95143, 114300, 143006, 190811, 286362, 572899, Integer.MAX_VALUE, -572899, -286362,
				-190811, -143006, -114300, -95143, -81443, -71153, -63137, -56712, -51445, -47046, -43314, -40107,
				-37320, -34874, -32708, -30776, -29042, -27474, -26050, -24750, -23558, -22460, -21445, -20503, -19626,
				-18807, -18040, -17320, -16642, -16003, -15398, -14825, -14281, -13763, -13270, -12799, -12348, -11917,
				-11503, -11106, -10723, -10355, -10000, -9656, -9325, -9004, -8692, -8390, -8097, -7812, -7535, -7265,
				-7002, -6745, -6494, -6248, -6008, -5773, -5543, -5317, -5095, -4877, -4663, -4452, -4244, -4040, -3838,
				-3639, -3443, -3249, -3057, -2867, -2679, -2493, -2308, -2125, -1943, -1763, -1583, -1405, -1227, -1051,
				-874, -699, -524, -349, -174 };
	}

}
