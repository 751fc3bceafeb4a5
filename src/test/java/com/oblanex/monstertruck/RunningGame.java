package com.oblanex.monstertruck;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The suite jar run in MicroEmulator without a display (Headless, --rms memory), driven the way
 * the host drives it: key codes and pointer presses in, the running GameScreen's fields out. The
 * game's classes come from the jar's own class loader, so they are reached by reflection.
 */
final class RunningGame {
    static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    final MIDlet midlet;
    final Object screen;

    private RunningGame(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        this.screen = read(midlet, "gameCanvas");
    }

    /** Starts a new run of the suite jar with an empty record store. */
    static RunningGame start() throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "memory", System.getProperty("suite.jar", "target/monstertruck.jar")});
        long end = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < end) {
            MIDlet now = MIDletBridge.getCurrentMIDlet();
            if (now != before && now != null && now.getClass().getName().endsWith("GameMIDlet")) {
                return new RunningGame(now);
            }
            Thread.sleep(20L);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Starts a run and answers the first-run questions: English, sound off. Ends on the main menu. */
    static RunningGame atMainMenu() throws Exception {
        RunningGame game = start();
        game.await(2);
        // The splash and cover each wait 3 s; their own test keeps the wait, the rest end it.
        game.set("splash_finish_stamp", Long.valueOf(0L));
        game.await(3);
        game.set("splash_finish_stamp", Long.valueOf(0L));
        game.await(22);
        game.press(DOWN);
        game.press(FIRE);
        game.await(14);
        game.press(RSK);
        game.await(5);
        return game;
    }

    /**
     * From the main menu: championship (or the quick race), the first truck, stage 1, the
     * announcer; ends in the race.
     */
    void raceFromMainMenu(boolean quick) throws Exception {
        if (quick) {
            press(DOWN);
        }
        press(FIRE);
        await(24);
        // The intro runs 5 s from levelStartTime; its own test keeps the wait.
        set("levelStartTime", Long.valueOf(0L));
        await(7);
        press(FIRE);
        if (!quick) {
            await(12);
            press(FIRE);
        }
        await(20);
        press(FIRE);
        await(4);
    }

    /**
     * Drives as a careful player does, throttle on below one speed and off above another, so
     * vehicles are crushed without launching the truck; returns when the race is over.
     */
    void cruise() throws Exception {
        cruise(7000L, 9000L, Integer.MAX_VALUE);
    }

    /** The same between other speeds, until the race is over or the truck passes x (pixels). */
    void cruise(long low, long high, int x) throws Exception {
        boolean held = false;
        long end = System.currentTimeMillis() + 60000L;
        while (state() == 4 && System.currentTimeMillis() < end
                && ((Long) read(truck(), "centerX")).longValue() >> 10 < x) {
            long speed = ((Long) read(truck(), "speed")).longValue();
            if (speed < low && !held) {
                hold(UP);
                held = true;
            } else if (speed >= high && held) {
                release(UP);
                held = false;
            }
            Thread.sleep(20L);
        }
        if (held) {
            release(UP);
        }
    }

    /** On the score tally: lets the count run to its end (countPhase 10), then opens the rankings. */
    void tally() throws Exception {
        await(15);
        long end = System.currentTimeMillis() + 20000L;
        while (((Integer) read(get("renderer"), "countPhase")).intValue() != 10) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the tally did not end");
            }
            Thread.sleep(20L);
        }
        press(FIRE);
        await(25);
    }

    /** From the race end through the judges' marks and the score tally to the rankings. */
    void toRankings() throws Exception {
        await(19);
        press(FIRE);
        await(21);
        press(FIRE);
        tally();
    }

    Object truck() throws Exception {
        return get("truck");
    }

    Object level() throws Exception {
        return read(truck(), "track");
    }

    /** A press and its release, then two frames for the loop to take them. */
    void press(int keyCode) throws Exception {
        invoke("keyPressed", keyCode);
        invoke("keyReleased", keyCode);
        frames(2);
    }

    /** Presses the keys of a text: digits, '*' and '#'. */
    void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /** Moves a list menu's cursor to the row and selects it. */
    void choose(int row) throws Exception {
        while (((Integer) get("cursorY")).intValue() > row) {
            press(UP);
        }
        while (((Integer) get("cursorY")).intValue() < row) {
            press(DOWN);
        }
        press(FIRE);
    }

    void hold(int keyCode) throws Exception {
        invoke("keyPressed", keyCode);
    }

    void release(int keyCode) throws Exception {
        invoke("keyReleased", keyCode);
    }

    /** A touch and its release at a screen point, as the host reports them. */
    void touch(int x, int y) throws Exception {
        call("pointerPressed", Integer.valueOf(x), Integer.valueOf(y));
        call("pointerReleased", Integer.valueOf(x), Integer.valueOf(y));
        frames(2);
    }

    /** Calls a method of the GameScreen (or, failing that, of the MIDlet) the way the host does. */
    Object call(String name, Object... args) throws Exception {
        for (Object owner : new Object[] {screen, midlet}) {
            for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
                for (Method m : type.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                        m.setAccessible(true);
                        return m.invoke(owner, args);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    String[] texts() throws Exception {
        return (String[]) get("stringfile");
    }

    /** The string the game wrote to a record store, or null when there is none. */
    String record(String store) throws Exception {
        RecordStore records;
        try {
            records = RecordStore.openRecordStore(store, false);
        } catch (RecordStoreNotFoundException e) {
            return null;
        }
        try {
            byte[] data = records.enumerateRecords(null, null, false).nextRecord();
            return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } finally {
            records.closeRecordStore();
        }
    }

    int state() throws Exception {
        return ((Integer) get("State")).intValue();
    }

    /** Waits up to 20 s for the state. */
    void await(int state) throws Exception {
        long end = System.currentTimeMillis() + 20000L;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + ", expected " + state);
            }
            Thread.sleep(20L);
        }
        frames(1);
    }

    void frames(int count) throws InterruptedException {
        Thread.sleep(45L * count);
    }

    Object get(String name) throws Exception {
        return read(screen, name);
    }

    void set(String name, Object value) throws Exception {
        write(screen, name, value);
    }

    /**
     * Ends the game loop, as leaving the game does, and waits for the host to take the MIDlet
     * down, so the next run does not start while it does.
     */
    void stop() throws Exception {
        field(midlet.getClass(), "running").setBoolean(midlet, false);
        field(screen.getClass(), "running").setBoolean(screen, false);
        long end = System.currentTimeMillis() + 5000L;
        while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        Thread.sleep(200L);
    }

    static Object read(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    static void write(Object owner, String name, Object value) throws Exception {
        field(owner.getClass(), name).set(owner, value);
    }

    private void invoke(String method, int keyCode) throws Exception {
        screen.getClass().getMethod(method, int.class).invoke(screen, keyCode);
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
