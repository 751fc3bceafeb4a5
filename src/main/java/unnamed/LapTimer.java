package unnamed;

/**
 * Race clock in milliseconds. It starts paused, runs between resume and pause, and stop freezes
 * the value for good.
 */
public final class LapTimer {
    private long elapsed;
    private long runStart;
    private boolean running;
    private boolean stopped;

    public LapTimer() {
    }

    /**
     * Sets the clock to ms and leaves it paused until resume.
     */
    public final void start(long ms) {
        elapsed = ms;
        running = false;
        stopped = false;
    }

    public final void pause() {
        if (running) {
            elapsed += System.currentTimeMillis() - runStart;
            running = false;
        }
    }

    public final void resume() {
        if (!running && !stopped) {
            runStart = System.currentTimeMillis();
            running = true;
        }
    }

    public final void stop() {
        pause();
        stopped = true;
    }

    /**
     * Minutes and seconds, each zero-padded to digits / 2 places: 4 gives "01:05" for 65 s. Only
     * digits and ':' appear, so callers can compare times once ':' becomes '0'.
     */
    public final String format(int digits) {
        long ms = running ? elapsed + System.currentTimeMillis() - runStart : elapsed;
        return pad(ms / 60000L, digits / 2) + ":" + pad(ms / 1000L % 60L, digits - digits / 2);
    }

    private static String pad(long value, int width) {
        String s = String.valueOf(value);
        while (s.length() < width) {
            s = "0" + s;
        }
        return s;
    }
}
