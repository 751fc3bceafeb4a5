/*
 * Checks ResourceIo directly: its line reader, its string replacement, and saving and opening
 * records that each hold a single record. The line tests feed text through lines(), which always
 * asks readLines for 83 lines. The record test needs a running emulator, so it starts a run and
 * stops it in a finally block.
 */
package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.ResourceIo;

/** The text tables and the one-record stores the game keeps its language and progress in. */
public class ResourceIoTest {
    private static String[] lines(String text) throws Exception {
        // ISO-8859-1 turns each character into one byte, so the reader sees exactly the characters
        // of the text.
        return ResourceIo.readLines(new DataInputStream(new ByteArrayInputStream(text.getBytes("ISO-8859-1"))), 83);
    }

    @Test
    public void readLinesTakesLfAndCrLfLinesTurnsTildesIntoNewlinesAndPadsTo83() throws Exception {
        // This gives three ended lines, one with CRLF and two with tildes, followed by "Cut" with
        // no line end.
        String[] list = lines("One\nTwo~lines\r\n~Three\nCut");
        assertEquals(83, list.length);
        assertEquals("One", list[0]);
        assertEquals("Two\nlines", list[1]);
        assertEquals("\nThree", list[2]);
        // A last line without its end is kept, and the slots after the end of the stream are empty.
        assertEquals("Cut", list[3]);
        for (int i = 4; i < 83; i++) {
            assertEquals("", list[i]);
        }
    }

    @Test
    public void anEmptyLineIsReadAsAnEmptyLine() throws Exception {
        // Empty lines are kept both between LF pairs and between CRLF pairs, so later lines keep
        // their slots.
        String[] list = lines("One\n\nThree\r\n\r\nFive");
        assertEquals("One", list[0]);
        assertEquals("", list[1]);
        assertEquals("Three", list[2]);
        assertEquals("", list[3]);
        assertEquals("Five", list[4]);
    }

    @Test
    public void readLinesStopsAfter83Lines() throws Exception {
        StringBuilder text = new StringBuilder();
        // Ninety lines are written, and only "0" to "82" are kept.
        for (int i = 0; i < 90; i++) {
            text.append(i).append("\r\n");
        }
        String[] list = lines(text.toString());
        assertEquals(83, list.length);
        assertEquals("0", list[0]);
        assertEquals("82", list[82]);
    }

    @Test
    public void replaceAllReplacesEveryMatchLeftToRightWithoutOverlap() {
        assertEquals("a\nb\n", ResourceIo.replaceAll("a~b~", "~", "\n"));
        assertEquals("Driver Max/Maxi", ResourceIo.replaceAll("Driver $NAME$/$NAME$i", "$NAME$", "Max"));
        // For "aaa", the match at 0 becomes "b" and the search resumes at 2, where a single "a"
        // cannot match; the result is "ba".
        assertEquals("ba", ResourceIo.replaceAll("aaa", "aa", "b"));
        // The replacement is not searched again.
        assertEquals("aaaa", ResourceIo.replaceAll("aa", "a", "aa"));
        // An empty pattern returns the text unchanged instead of matching everywhere, and an empty
        // text stays empty.
        assertEquals("abc", ResourceIo.replaceAll("abc", "", "x"));
        assertEquals("", ResourceIo.replaceAll("", "a", "x"));
    }

    /**
     * writeUTF stores a length-prefixed string, the form that readUTF reads back from the opened
     * record.
     */
    private static ByteArrayOutputStream utf(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(text);
        return bytes;
    }

    @Test
    public void aSavedRecordReplacesTheOldOneAndMissingOrEmptyStoresReadAsNull() throws Exception {
        // The record store API of the test JVM is the one of the emulator the game runs in.
        RunningGame game = RunningGame.start();
        try {
            ResourceIo.saveRecord("resourceIoTest", utf("first"));
            ResourceIo.saveRecord("resourceIoTest", utf("second"));
            assertEquals("second", ResourceIo.openRecord("resourceIoTest").readUTF());
            RecordStore store = RecordStore.openRecordStore("resourceIoTest", false);
            // Two saves leave exactly one record, so a save replaces the record instead of adding
            // another.
            assertEquals(1, store.getNumRecords());
            store.closeRecordStore();

            // A store that does not exist and a store without records both give null instead of
            // throwing.
            assertNull(ResourceIo.openRecord("noSuchStore"));
            RecordStore.openRecordStore("emptyStore", true).closeRecordStore();
            assertNull(ResourceIo.openRecord("emptyStore"));
        } finally {
            // Stopping in finally takes the MIDlet down even when an assertion fails, so the next
            // test's run can start.
            game.stop();
        }
    }
}
