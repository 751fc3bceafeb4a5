package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Holds up to 15 MIDI players, in slots 1 to 15, and tracks which one is playing; -1 means none.
 */
public final class MidiPlayer {
    private Player[] players;
    private byte[] playerTypes;
    private int playerCount;
    private int currentPlayer;

    public MidiPlayer() {
        currentPlayer = -1;

        players = new Player[16];
        playerTypes = new byte[16];
        playerCount = 0;
    }

    /**
     * The count is raised first, so IDs start at 1 and slot 0 stays empty. Returns -1, and takes
     * the count back, if the player cannot be created.
     */
    public final int createPlayer(byte[] playerData, int playerType) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(playerData);

        try {
            playerCount++;
            players[playerCount] = Manager.createPlayer(byteStream, "audio/midi");
            playerTypes[playerCount] = 0;
            return playerCount;
        } catch (Exception ex) {
            playerCount--;
            return -1;
        }
    }

    /**
     * Stops whatever is playing before starting the new one. Errors are ignored.
     */
    public final void play(int playerID) {
        if (playerID <= playerCount) {
            stop(currentPlayer);
            try {
                switch (playerTypes[playerID]) {
                    case 0:
                        players[playerID].start();
                        currentPlayer = playerID;
                        break;

                    case 1: // fall through
                    case 2:
                        players[playerID].start();
                        currentPlayer = playerID;
                }
            } catch (Exception ex) {
            }
        }
    }

    public final void stop(int playerID) {
        // Does nothing when no player is current, which also keeps -1 from being used as an index.
        if (playerID <= playerCount && currentPlayer != -1) {
            try {
                switch (playerTypes[playerID]) {
                    case 0: // fall through
                    case 1:
                    case 2:
                        players[playerID].stop();
                        currentPlayer = -1;
                }
            } catch (Exception ex) {
            }
        }
    }

    public final boolean isPlaying(int playerID) {
        try {
            // An unknown ID returns false.
            return players[playerID].getState() == Player.STARTED;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void close(int playerID) {
        if (playerID <= playerCount) {
            try {
                switch (playerTypes[playerID]) {
                    case 0: // fall through
                    case 1:
                    case 2:
                        players[playerID].close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
