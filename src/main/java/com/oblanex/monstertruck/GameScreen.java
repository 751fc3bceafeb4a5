/*
 * Drives menus and races on one canvas. gameLoop reads State on each tick, calls the matching
 * update method, then repaints, and paint draws the screen for that State through ScreenRenderer.
 * Keys reach the update methods through inputQueue: keyPressed and keyReleased fill it, and the
 * update methods drain it. State, backState, cursorY and the menu fields are shared by the update
 * methods, setMenu and paint. backState also decides where confirm and info screens return and
 * whether menu music may start. Progress, the truck count and the chosen language are stored as
 * '#'-separated strings in records, and nextToken parses them back.
 */
package com.oblanex.monstertruck;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.KeyMapper;
import unnamed.KeyQueue;
import unnamed.LapTimer;
import unnamed.ResourceIo;

// Main canvas: menus, races and the state machine that drives them
public final class GameScreen extends Canvas {

    // Cheat flags, enabled by typing codes on the main menu
    public boolean cheatWin = false;
    /**
     * Set by the second main-menu code. It makes the stats screen fill every total with 999 before
     * it is shown.
     */
    private boolean cheatStats = false;

    // Progress through each cheat code
    private byte cheatProgress1 = 0;
    /**
     * Each counter is the number of characters matched so far. It goes back to 0 on a mismatch or
     * on completion, so it stays below the code length and charAt stays in range.
     */
    private byte cheatProgress2 = 0;

    /**
     * Read only together with cheatWin here. It is cleared whenever the rankings screen moves on
     * to the next stage or to the win screen.
     */
    public boolean finished = false;

    /**
     * Index of the stored language in the order loadTexts uses. -1 means none is stored and the
     * first-run language menu is needed.
     */
    private int lang = -1;
    /**
     * gameLoop keeps ticking while this is true. Confirming exit from the main menu clears it.
     */
    boolean running;

    /**
     * Timestamp taken at the start of every tick. updateIntro measures the intro against it.
     */
    public long now;

    public LapTimer lapTimer;
    /**
     * Hits counted in the current race. The rankings screen compares it with bestHits for the
     * level.
     */
    public int score = 0;
    /**
     * Reset from the truck's maxHits at every race start, on a 0 to 100 scale.
     */
    public int health = 100;
    /**
     * Per-stat scores of the last stage. addStepScores adds them into statTotals, so it needs at
     * least STAT_COUNT entries.
     */
    public int[] stepScores;
    /**
     * Running totals over a championship. They are saved and loaded with the progress record and
     * shown on the stats screen.
     */
    public int[] statTotals;
    /**
     * Number of stages whose scores went into statTotals, raised once per addStepScores call.
     */
    public int usageCount;
    /**
     * Best formatted lap time for each of 10 levels, at index level - 1. null means no time yet.
     */
    public String[] bestTimes;
    /**
     * Highest score per level, at the same index as bestTimes.
     */
    public int[] bestHits;

    // Game state
    public int State;
    /**
     * Holds ST_COVER during the first-run language choice. Otherwise it is the state
     * that confirm and info screens return to.
     */
    private int backState;

    /**
     * keyPressed and keyReleased fill it, and the update methods drain it on the game loop. Each
     * event carries a key and a type: 0 for a press, any other value for a release.
     */
    public KeyQueue inputQueue;
    /**
     * Static mapper built in the constructor. Touch events go to it, and paint draws its overlay
     * last.
     */
    private static KeyMapper keyPad;
    public ScreenRenderer renderer;

    // Application variables
    private GameMIDlet mainMidlet;

    /**
     * Deadline of the splash screen, then reused as the deadline of the cover screen.
     */
    private long splash_finish_stamp = 0L;
    /**
     * Start of ST_TRANSITION. advanceAfterDelay waits 2 s from it.
     */
    public long stateStartTime = 0L;
    /**
     * Start of the intro animation. updateIntro ends the intro 5 s after it.
     */
    private long levelStartTime;
    /**
     * Set once, 2.5 s into the intro, when the result flash starts.
     */
    public long flashStartTime;

    public int[] sparkX = new int[5];
    public int[] sparkY = new int[5];

    /**
     * Seeded with the time in the constructor. It is shared by explosions, driver names, the
     * single-race stage and the rival scores.
     */
    Random random = null;
    private Display display = null;

    private String moreGamesUrl;
    /**
     * True only when the URL_ECAP_GMG property was read and is longer than five characters. It
     * adds one item to the main menu.
     */
    private boolean moreGamesEnabled;

    Truck truck = null;

    /**
     * -1 before any game, 1 for a championship across stages, 2 for a single race.
     * advanceAfterDelay and the rankings screen branch on it.
     */
    public byte gameMode = -1;
    /**
     * 1-based truck number. Arrays on Truck and rankTable rows are indexed with selectedTruck - 1.
     */
    public int selectedTruck = -1;
    public String driverName = "";
    public boolean raceOver = false;
    public boolean raceWon = false;
    /**
     * Highest stage reached in the championship. The stage cursor cannot go past it, and the
     * rankings screen raises it only when the newest stage is won.
     */
    public int maxLevel = 0;
    /**
     * Stage being played, 1 to 10. It follows the stage cursor and indexes bestTimes and bestHits
     * as currentLevel - 1.
     */
    public byte currentLevel = 1;

    // Menu cursor and scrolling
    public int cursorY = 1;
    /**
     * Length of the current item list. It bounds the down key and indexOfItem.
     */
    private int items_num;
    /**
     * First visible row of a list menu. The up and down keys change it.
     */
    public int scrollOffset = 0;
    public int visibleItems;
    /**
     * When true, setItemCount leaves cursorY where it was instead of moving it to the top.
     */
    public boolean keepCursor = false;

    /**
     * Labels for the two soft keys. They are set together with each State change, and paint passes
     * them to drawSoftKeyLabels.
     */
    public String softkeyLeft;
    public String softkeyRight;

    /**
     * Held flags for the text screens. They are set on press and cleared on release, so scrolling
     * continues while a key is down.
     */
    private boolean scrollUpHeld = false;
    private boolean scrollDownHeld = false;
    public int textScroll = 0;

    /**
     * 80 slots each. The x and y pairs sit at even and odd indices of explosionPositions, and the
     * times are written at the even indices.
     */
    public long[] explosionTimes;
    public int[] explosionPositions;

    /**
     * 83 text entries for the chosen language, filled by loadTexts. Every menu label and message
     * is picked from it by index.
     */
    public String[] stringfile;
    public String[] itemList;

    // APP config
    public byte LevelsNum = 3;
    /**
     * Sound setting. Menus and pause toggle it, the first-run question sets it, and updateMusic
     * only acts while it is true.
     */
    public boolean m_soundOn = false;
    /**
     * Vibration setting. vibrate does nothing while it is false.
     */
    public boolean m_vibration = false;
    /**
     * Set by loadProgress. It is true when the record holds a non-zero level or truck, and it
     * decides between starting fresh and offering the continue menu.
     */
    private boolean playerHasHisOwnLevels = false;

    // Each row: id, four partial scores, total
    byte[][] rankTable = {{0, 1, 1, 1, 1, 4}, {1, 2, 2, 2, 2, 8}, {2, 3, 3, 3, 3, 12}, {3, 4, 4, 4, 4, 16},
            {4, 5, 5, 5, 5, 20}, {5, 6, 6, 6, 6, 24}, {6, 7, 7, 7, 7, 28}, {7, 8, 8, 8, 8, 32}, {8, 9, 9, 9, 9, 36},
            {9, 10, 10, 10, 10, 40}};

    // Read position used by nextToken
    private int parseIndex;
    /**
     * False until showNotify or sizeChanged sees a screen no wider than it is tall. While false,
     * paint draws black and gameLoop drops input.
     */
    private boolean portrait;

    /**
     * Values for State and backState. gameLoop and paint switch on them, and a value neither
     * switch handles runs no update and draws nothing.
     */
    public static final int ST_LOAD = 1, ST_SPLASH = 2, ST_COVER = 3, ST_GAME = 4, ST_MENU_MAIN = 5, ST_MENU_OPTIONS = 6,
    ST_MENU_TRUCKS = 7, ST_DESCRIPTION = 8, ST_CLIENT_INFO = 9, ST_TRANSITION = 10, ST_MENU_CONTINUE = 11,
    ST_MENU_STAGES = 12, ST_CONFIRM_EXIT = 13, ST_SOUND_CONFIRM = 14, ST_SCORE = 15, ST_STATS = 16,
    ST_STAGES_WIN = 18, ST_RACE_END = 19, ST_RACE_START = 20, ST_RACE_RANKING = 21, ST_MENU_LANGUAGE = 22,
    ST_MENU_PAUSE = 23, ST_INTRO = 24, ST_RANKINGS = 25, ST_UNLOCKED = 26, ST_NEW_GAME_CONFIRM = 27;

    /**
     * Menu ids understood by setMenu.
     */
    public static final int MENU_MAIN = 0, MENU_OPTIONS = 1, MENU_CONTINUE = 2, MENU_LANGUAGE = 3, MENU_PAUSE = 4;

    /**
     * Key values from inputQueue.nextKey are chars 0 to 6 for these named keys. The handlers also
     * accept the digit characters '2', '4', '5', '6' and '8' as directions and fire.
     */
    private static final char KEY_LSOFT = 0, KEY_RSOFT = 1, KEY_FIRE = 2, KEY_LEFT = 3, KEY_RIGHT = 4,
    KEY_UP = 5, KEY_DOWN = 6;

    static
    {
        System.currentTimeMillis();
    }

    /**
     * Builds the renderer, the input queue and the key mapper first, since every later load goes
     * through the renderer. It then loads in two batches while State is ST_LOAD and ends on the
     * splash. cursorY still holds its initial 1 here, so the first texts come from EN.dat until a
     * stored or chosen language replaces them.
     */
    public GameScreen (GameMIDlet main)
    {
        setFullScreenMode(true);

        mainMidlet = main;

        renderer = new ScreenRenderer(this);
        inputQueue = new KeyQueue();
        keyPad = new KeyMapper (this);

        renderer.loadAsset(35);
        random = new Random(System.currentTimeMillis());

        renderer.loadAsset(32);
        renderer.loadAsset(8);

        // In this batch and the next, beginLoading receives the number of assets that follow,
        // while State shows the loading bar.
        State = ST_LOAD;
        renderer.beginLoading (2);
        renderer.loadAsset(24);
        renderer.loadAsset(25);

        State = ST_LOAD;
        renderer.beginLoading (1);
        renderer.loadAsset(0);

        // The "more games" link is only offered when the JAD provides a URL
        try
        {
            moreGamesUrl = mainMidlet.getAppProperty ("URL_ECAP_GMG");
            // A null property, or one of five characters or fewer, leaves moreGamesEnabled false.
            // So does any exception while reading it.
            if (moreGamesUrl != null && moreGamesUrl.length() > 5)
            {
                moreGamesEnabled = true;
                System.out.println ("MoreGames Enabled -> '"+moreGamesUrl+"'");
            }
            else
                System.out.println ("MoreGames DISABLED");
        }
        catch (Exception e)
        {
            System.out.println ("MoreGames DISABLED");
            moreGamesUrl = null;
            moreGamesEnabled = false;
        }
        // loadTexts needs renderer.resources and mainMidlet, so it must run after both exist.
        loadTexts();
        display = Display.getDisplay (mainMidlet);

        State = ST_SPLASH;
        // By default the splash is displayed for 3 seconds
        splash_finish_stamp = System.currentTimeMillis() + 3000L;
        // gameLoop leaves the splash once splash_finish_stamp passes, then gives the cover its own
        // 3 s.
        stateStartTime = System.currentTimeMillis();
    }

    // Language loader, the language is taken from the cursor position
    private void loadTexts()
    {
        // The old table is released and collection requested before reading, so both tables need
        // not be held at the same time.
        stringfile = null;
        System.gc();

        // cursorY picks the file: 0 ES.dat, 1 EN.dat, 2 FR.dat, 3 DE.dat, 4 IT.dat, each read as
        // 83 lines. Any other value leaves stringfile null, and the replacements below then throw
        // NullPointerException.
        if (cursorY == 0)
        {
            stringfile = ResourceIo.readLines (renderer.resources.openResource ("ES.dat"), 83);
            for(int i=0;i<83;i++)
            {
                try
                {
                    // ES.dat lines are re-decoded: getBytes encodes with the platform default and
                    // the bytes are decoded again as UTF-8. If UTF-8 is unsupported, only the
                    // trace is printed and the line stays as read.
                    stringfile[i]=new String(stringfile[i].getBytes(),"UTF-8");
                }catch(UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        if (cursorY == 1)
            stringfile = ResourceIo.readLines (renderer.resources.openResource ("EN.dat"), 83);
        else
        if (cursorY == 2)
            stringfile = ResourceIo.readUtfLines (renderer.resources.openResource ("FR.dat"), 83);
        else
        if (cursorY == 3)
            stringfile = ResourceIo.readUtfLines (renderer.resources.openResource ("DE.dat"), 83);
        else
        if (cursorY == 4)
            stringfile = ResourceIo.readUtfLines (renderer.resources.openResource ("IT.dat"), 83);

        // These run after every load, whatever the language. Entry 24 loses its $SRL$ placeholder
        // and gets the MIDlet-Version property in place of $VERSION$, and entry 25 gets entry 79
        // appended.
        stringfile[24] = ResourceIo.replaceAll (stringfile[24], "$SRL$", "");
        stringfile[24] = ResourceIo.replaceAll (stringfile[24], "$VERSION$", mainMidlet.getAppProperty("MIDlet-Version"));
        stringfile[25] = new StringBuffer ().append (stringfile[25]).append (stringfile[79]).toString();
    }

    // Menu config
    public final void setMenu (int menuId)
    {
        // Each case rebuilds itemList from the current stringfile and calls setItemCount, so it
        // must run again after loadTexts or a toggle to show new text. Every list menu gets entry
        // 10 on the left soft key and no right label. An unknown id changes nothing.
        switch (menuId)
        {
            case MENU_MAIN:
            // With the link the main menu has seven items, otherwise six. Handlers compare item
            // text rather than position, so the missing item shifts nothing.
            if (moreGamesEnabled)
                itemList = new String [] {stringfile[2], stringfile[3], stringfile[4], stringfile[9], stringfile[23], stringfile[6], stringfile[7]};
            else
                itemList = new String [] {stringfile[2], stringfile[3], stringfile[4], stringfile[23], stringfile[6], stringfile[7]};
            this.setItemCount (itemList.length);
            softkeyLeft = stringfile[10];
            softkeyRight = null;
            break;

            case MENU_OPTIONS:
            // Sound and vibration labels append entry 21 or 22 depending on the flag. Handlers
            // therefore find these items by prefix with indexOf, not by equals.
            itemList = new String [] {
                new StringBuffer ().append (stringfile[8]).append (" ").append (m_soundOn ? stringfile[21] : stringfile[22]).toString(),
                new StringBuffer ().append (stringfile[32]).append (" ").append (m_vibration ? stringfile[21] : stringfile[22]).toString(),
                stringfile[47], stringfile[11]};
            this.setItemCount (itemList.length);
            softkeyLeft = stringfile[10];
            softkeyRight = null;
            break;

            case MENU_CONTINUE:
            itemList = new String [] {stringfile[15], stringfile[14], stringfile[36], stringfile[11]};
            this.setItemCount (itemList.length);
            softkeyLeft = stringfile[10];
            softkeyRight = null;
            break;

            case MENU_LANGUAGE:
            // backState ST_COVER marks the first-run choice, which has no back item.
            if (backState != ST_COVER)
                itemList = new String [] {stringfile[48], stringfile[49], stringfile[11]};
            else
                itemList = new String [] {stringfile[48], stringfile[49]};
            this.setItemCount (itemList.length);
            softkeyLeft = stringfile[10];
            softkeyRight = null;
            break;

            case MENU_PAUSE:
            // Entries 15, 78 and 54 appear only here, so their branches in updateCommon run only
            // from the pause menu.
            itemList = new String [] {stringfile[15], stringfile[78],
                new StringBuffer ().append (stringfile[8]).append (" ").append (m_soundOn ? stringfile[21] : stringfile[22]).toString(),
                new StringBuffer ().append (stringfile[32]).append (" ").append (m_vibration ? stringfile[21] : stringfile[22]).toString(),
                stringfile[23], stringfile[54]};
            this.setItemCount (itemList.length);
            softkeyLeft = stringfile[10];
            softkeyRight = null;
            break;

            default:
            break;
        }
    }

    // Input handling for the list menus, truck and stage selection and rankings
    private void updateCommon ()
    {
        // In the pause menu the race music is stopped and updateMusic is skipped, so neither tune
        // plays there.
        if (State != ST_MENU_PAUSE)
        {
            updateMusic();
        }
        else
        {
            if (renderer.soundManager.isPlaying(renderer.gameMusicId))
            {
                renderer.soundManager.stop(renderer.gameMusicId);
            }
        }

        // All queued events are handled in one tick. Each one sees the State left by the one
        // before, so a press that changes screens affects how the next queued key is read.
        while (inputQueue.hasEvents())
        {
            char key = inputQueue.nextKey();
            String itemName = null;
            // Truck, stage and ranking screens have no item list, and their branches never read
            // itemName. In the list states cursorY must be a valid index into itemList.
            if (State != ST_MENU_TRUCKS && State != ST_MENU_STAGES && State != ST_RANKINGS)
                itemName = itemList[cursorY];

            // Only events of type 0 are handled. updateTextScroll treats type 0 as a press and any
            // other type as a release.
            if (inputQueue.getEventType() == 1)
                continue;

            // Cheat codes typed on the main menu
            if (State == ST_MENU_MAIN)
            {
                // Only keypad digits can advance a code, because the key char is compared with the
                // code's characters. A wrong key resets progress to 0 without checking whether it
                // starts the code again.
                if (key == "080684".charAt(cheatProgress1))
                    cheatProgress1++;
                else
                    cheatProgress1 = 0;

                // The flag stays set once the code is complete, and matching restarts from the
                // first character.
                if (cheatProgress1 == "080684".length())
                {
                    cheatWin = true;
                    cheatProgress1 = 0;
                }

                if (key == "8378464".charAt(cheatProgress2))
                    cheatProgress2++;
                else
                    cheatProgress2 = 0;

                if (cheatProgress2 == "8378464".length())
                {
                    cheatStats = true;
                    cheatProgress2 = 0;
                    // LevelsNum bounds the truck cursor, so this makes ten trucks selectable.
                    LevelsNum = 10;
                }
            }

            // Left soft key, fire and '5' select. The right soft key backs out of the truck and
            // stage screens only.
            switch (key)
            {
                case KEY_LSOFT:
                case KEY_FIRE:
                case '5':
                if (State == ST_MENU_MAIN)
                {
                    if (itemName.equals (stringfile[2]))
                    {
                        // loadProgress sets playerHasHisOwnLevels from the stored level and truck,
                        // and leaves it false when no record can be read.
                        loadProgress();
                        // Fresh championship. maxLevel 1 makes updateIntro go to truck selection
                        // once the intro ends.
                        if (!playerHasHisOwnLevels)
                        {
                            State = ST_LOAD;
                            renderer.beginLoading (7);
                            renderer.loadAsset(11);
                            renderer.loadAsset(12);
                            renderer.loadAsset(13);
                            renderer.loadAsset(34);
                            renderer.loadAsset(15);
                            renderer.loadAsset(14);
                            renderer.loadAsset(16);
                            renderer.loadAsset(31);
                            cursorY = 0;
                            levelStartTime = System.currentTimeMillis();
                            // Explosion state is recreated for each intro. The loop below gives
                            // each of the 40 pairs a start time and a position.
                            explosionTimes = new long[80];
                            explosionPositions = new int[80];
                            State = ST_INTRO;
                            ScreenRenderer.scrollOffset = 0;
                            renderer.showResult = false;
                            for (int j = 0; j < explosionPositions.length; j = j + 2)
                            {
                                explosionTimes[j] = System.currentTimeMillis();
                                // Precedence makes this 144 - ((r % width) / 2) + 15, and r can be
                                // negative. For a 100-pixel-wide logo, r % 100 is -99 to 99,
                                // halved to -49 to 49, so x falls between 110 and 208. y spreads a
                                // quarter of the height around 198.
                                explosionPositions[j] = 144 - random.nextInt() % renderer.logoImage.getWidth() / 2 + 15;
                                explosionPositions[j+1] = 208 - random.nextInt() % renderer.logoImage.getHeight() / 4 - 10;
                            }
                            maxLevel = 1;
                            // Totals and the stage count restart with a new championship. Existing
                            // best times and hits are kept.
                            statTotals = new int[ScreenRenderer.STAT_COUNT];
                            if (bestTimes == null)
                            {
                                bestTimes = new String[10];
                                bestHits = new int[10];
                            }
                            usageCount = 0;
                            gameMode = 1;
                        }
                        else
                        {
                            setMenu(MENU_CONTINUE);
                            State = ST_MENU_CONTINUE;
                        }
                    }
                    else
                    if (itemName.equals (stringfile[3]))
                    {
                        // Single race. It plays the same intro without the stage assets, and
                        // gameMode 2 sends updateIntro straight to truck selection.
                        State = ST_LOAD;
                        renderer.beginLoading (6);
                        renderer.loadAsset(11);
                        renderer.loadAsset(12);
                        renderer.loadAsset(13);
                        renderer.loadAsset(34);
                        renderer.loadAsset(16);
                        renderer.loadAsset(31);
                        cursorY = 0;
                        levelStartTime = System.currentTimeMillis();
                        explosionTimes = new long[80];
                        explosionPositions = new int[80];
                        State = ST_INTRO;
                        ScreenRenderer.scrollOffset = 0;
                        renderer.showResult = false;
                        for (int j = 0; j < explosionPositions.length; j = j + 2)
                        {
                            explosionTimes[j] = System.currentTimeMillis();
                            explosionPositions[j] = 144 - random.nextInt() % renderer.logoImage.getWidth() / 2 + 15;
                            explosionPositions[j+1] = 208 - random.nextInt() % renderer.logoImage.getHeight() / 4 - 10;
                        }

                        // The stage is drawn at random from 1 to LevelsNum - 1. With LevelsNum 3,
                        // abs(r % 2) + 1 gives 1 or 2.
                        if (LevelsNum > 1)
                            maxLevel = Math.abs(random.nextInt() % (LevelsNum - 1)) + 1;
                        else
                            maxLevel = 1;

                        gameMode = 2;
                    }
                    else
                    if (itemName.equals (stringfile[4]))
                    {
                        setMenu(MENU_OPTIONS);
                        State = ST_MENU_OPTIONS;
                        backState = ST_MENU_MAIN;
                    }
                    else
                    if (itemName.equals (stringfile[9]))
                    {
                        // Sound is turned off and the menu music stopped before the platform
                        // request. Any exception is ignored, and State stays on the main menu.
                        try
                        {
                            renderer.soundManager.stop(renderer.mainMusicId);
                            m_soundOn = false;
                            mainMidlet.platformRequest (moreGamesUrl);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                    if (itemName.equals (stringfile[23]))
                    {
                        scrollOffset = 0;
                        // The info screen returns to backState when closed, so the menu it came
                        // from is stored here.
                        backState = State;
                        State = ST_CLIENT_INFO;
                        softkeyLeft = null;
                        softkeyRight = stringfile[11];
                    }
                    else
                    if (itemName.equals (stringfile[6]))
                    {
                        scrollOffset = 0;
                        // The description screen always returns to the main menu, so backState is
                        // left as it was.
                        State = ST_DESCRIPTION;
                        softkeyLeft = null;
                        softkeyRight = stringfile[11];
                    }
                    else
                    if (itemName.equals (stringfile[7]))
                    {
                        // backState ST_MENU_MAIN makes the confirmation show entry 30 and, when
                        // confirmed, end the loops instead of leaving a race.
                        backState = ST_MENU_MAIN;
                        State = ST_CONFIRM_EXIT;
                        softkeyLeft = stringfile[12];
                        softkeyRight = stringfile[13];
                    }
                }
                else
                if (State == ST_MENU_CONTINUE)
                {
                    // Continue keeps maxLevel, selectedTruck and the totals read by loadProgress.
                    // Only missing best arrays are created. With a stored maxLevel above 1,
                    // updateIntro goes through advanceAfterDelay to the stage menu with the stored
                    // truck.
                    if (itemName.equals (stringfile[15]))
                    {
                        State = ST_LOAD;
                        renderer.beginLoading (7);
                        renderer.loadAsset(11);
                        renderer.loadAsset(12);
                        renderer.loadAsset(13);
                        renderer.loadAsset(34);
                        renderer.loadAsset(15);
                        renderer.loadAsset(14);
                        renderer.loadAsset(16);
                        renderer.loadAsset(31);
                        cursorY = 0;
                        levelStartTime = System.currentTimeMillis();
                        explosionTimes = new long[80];
                        explosionPositions = new int[80];
                        State = ST_INTRO;
                        ScreenRenderer.scrollOffset = 0;
                        renderer.showResult = false;
                        for (int j = 0; j < explosionPositions.length; j = j + 2)
                        {
                            explosionTimes[j] = System.currentTimeMillis();
                            explosionPositions[j] = 144 - random.nextInt() % renderer.logoImage.getWidth() / 2 + 15;
                            explosionPositions[j+1] = 208 - random.nextInt() % renderer.logoImage.getHeight() / 4 - 10;
                        }
                        if (bestTimes == null)
                        {
                            bestTimes = new String[10];
                            bestHits = new int[10];
                        }
                        gameMode = 1;
                    }
                    else
                    if (itemName.equals (stringfile[14]))
                    {
                        // playerHasHisOwnLevels still holds the loadProgress result. When progress
                        // exists a confirmation comes first, and confirming it in handleMenuKeys
                        // performs the same reset.
                        if (!playerHasHisOwnLevels)
                        {
                            State = ST_LOAD;
                            renderer.beginLoading (7);
                            renderer.loadAsset(11);
                            renderer.loadAsset(12);
                            renderer.loadAsset(13);
                            renderer.loadAsset(34);
                            renderer.loadAsset(15);
                            renderer.loadAsset(14);
                            renderer.loadAsset(16);
                            renderer.loadAsset(31);
                            cursorY = 0;
                            levelStartTime = System.currentTimeMillis();
                            explosionTimes = new long[80];
                            explosionPositions = new int[80];
                            State = ST_INTRO;
                            ScreenRenderer.scrollOffset = 0;
                            renderer.showResult = false;
                            for (int j = 0; j < explosionPositions.length; j = j + 2)
                            {
                                explosionTimes[j] = System.currentTimeMillis();
                                explosionPositions[j] = 144 - random.nextInt() % renderer.logoImage.getWidth() / 2 + 15;
                                explosionPositions[j+1] = 208 - random.nextInt() % renderer.logoImage.getHeight() / 4 - 10;
                            }
                            maxLevel = 1;
                            gameMode = 1;
                            statTotals = new int[ScreenRenderer.STAT_COUNT];
                            if (bestTimes == null)
                            {
                                bestTimes = new String[10];
                                bestHits = new int[10];
                            }
                            usageCount = 0;
                        }
                        else
                        {
                            State = ST_NEW_GAME_CONFIRM;
                            softkeyLeft = stringfile[12];
                            softkeyRight = stringfile[13];
                        }
                    }
                    else
                    if (itemName.equals (stringfile[36]))
                    {
                        // Stats can be opened with nothing loaded, so empty totals are created
                        // first. With cheatStats every slot becomes 999 in the same array that
                        // saveProgress later writes.
                        if (statTotals == null)
                        {
                            statTotals = new int[ScreenRenderer.STAT_COUNT];
                            usageCount = 0;
                        }
                        if (cheatStats)
                        {
                            for (int j = 0; j < ScreenRenderer.STAT_COUNT; j++)
                                statTotals[j] = 999;
                        }
                        renderer.loadAsset(19);
                        State = ST_STATS;
                        softkeyLeft = stringfile[10];
                        softkeyRight = null;
                    }
                    else
                    if (itemName.equals (stringfile[11]))
                    {
                        setMenu(MENU_MAIN);
                        State = ST_MENU_MAIN;
                    }
                }
                else
                if (State == ST_MENU_LANGUAGE)
                {
                    // backState ST_COVER marks the first-run language choice. That
                    // menu has no back item, and the sound question follows with sound off until
                    // it is answered.
                    if (backState == ST_COVER)
                    {
                        // cursorY must be read by loadTexts and stored as lang before any setMenu
                        // call, because setItemCount would reset it. Sound stays off until the
                        // question that follows is answered.
                        loadTexts();
                        lang = cursorY;
                        saveLang();
                        m_soundOn = false;
                        softkeyLeft = stringfile[12];
                        softkeyRight = stringfile[13];
                        State = ST_SOUND_CONFIRM;
                    }
                    else
                    {
                        // The back item is row 2, which loadTexts would map to FR.dat, so it is
                        // excluded by its text. setMenu then builds the options labels from the
                        // texts just loaded.
                        if (!itemName.equals (stringfile[11]))
                        {
                            loadTexts();
                            lang = cursorY;
                            saveLang();
                        }
                        setMenu(MENU_OPTIONS);
                        State = ST_MENU_OPTIONS;
                    }
                }
                else
                if (State == ST_MENU_STAGES)
                {
                    // Assets for menus and selection are released before startRace. The lap timer
                    // starts at 0, and handleMenuKeys calls resume on it when the race-start
                    // screen is confirmed.
                    State = ST_LOAD;
                    renderer.beginLoading (8);
                    renderer.unloadAsset(10);
                    renderer.unloadAsset(9);
                    renderer.unloadAsset(11);
                    renderer.unloadAsset(12);
                    renderer.unloadAsset(13);
                    renderer.unloadAsset(15);
                    renderer.unloadAsset(14);
                    renderer.unloadAsset(34);
                    renderer.startRace();
                    State = ST_RACE_START;
                    lapTimer = new LapTimer();
                    lapTimer.start(0L);
                    score = 0;
                    // selectedTruck is 1-based. A maxHits of 7 gives a health of 100.
                    health = Truck.maxHits[selectedTruck - 1] * 100 / 7;
                    softkeyLeft = stringfile[10];
                    softkeyRight = null;
                    // Both speed limits are static on Truck and scale with speedFactor out of 5. A
                    // factor of 3 gives maxSpeed 16384 * 3 / 5 = 9830 and brakeSpeed 6144 * 3 / 5
                    // = 3686 after truncation.
                    Truck.maxSpeed = 16384L * Truck.speedFactor[selectedTruck - 1] / 5L;
                    Truck.brakeSpeed = 6144L * Truck.speedFactor[selectedTruck - 1] / 5L;
                }
                else
                if (State == ST_MENU_TRUCKS)
                {
                    // cursorY keeps the chosen truck row, which advanceAfterDelay reads after the
                    // 2 s transition. stateStartTime starts that wait.
                    State = ST_TRANSITION;
                    stateStartTime = System.currentTimeMillis();
                    renderer.flashCount = 0;
                    renderer.slideOffset = 0;
                }
                else
                if (State == ST_RANKINGS)
                {
                    // selectedTruck is 1-based while rankTable ids are 0-based, hence truckIndex -
                    // 1 in every comparison.
                    byte truckIndex = (byte) selectedTruck;
                    // && binds tighter than ||. The next stage is offered in two cases. The first
                    // is cheatWin with finished and a level below 10. The second is a race won
                    // below level 10 in mode 1, with the player's id (selectedTruck - 1) in row 7,
                    // 8 or 9, the top three after the sort in updateRace.
                    if (cheatWin && finished && currentLevel < 10 || raceWon && currentLevel < 10 && (rankTable[7][0] == truckIndex - 1
                            || rankTable[8][0] == truckIndex - 1 || rankTable[9][0] == truckIndex - 1) && gameMode == 1)
                    {
                        // Next stage of the championship
                        finished = false;
                        State = ST_LOAD;
                        renderer.loadAsset(34);
                        renderer.loadAsset(15);
                        renderer.loadAsset(14);
                        addStepScores();
                        // Best times compare as integers once ':' becomes '0'. For example 01:23
                        // reads as 1023 and 00:59 as 59, so the smaller number wins. This holds
                        // while both strings have the layout that lapTimer.format(4) produces.
                        if (bestTimes[currentLevel - 1] == null)
                            bestTimes[currentLevel - 1] = lapTimer.format (4);
                        else
                            if (Integer.parseInt (bestTimes[currentLevel - 1].replace (':','0')) > Integer.parseInt (lapTimer.format (4).replace (':','0')))
                                bestTimes[currentLevel - 1] = lapTimer.format (4);

                        // The higher score is kept per level, at index currentLevel - 1.
                        if (score > bestHits[currentLevel - 1])
                            bestHits[currentLevel - 1] = score;

                        // Only a win on the newest stage raises maxLevel. Winning an earlier stage
                        // again leaves it unchanged.
                        if (currentLevel == maxLevel)
                            maxLevel++;

                        // The save happens after the best values and maxLevel are updated. The
                        // stage menu then opens on the newest stage.
                        saveProgress();
                        softkeyLeft = stringfile[10];
                        softkeyRight = stringfile[11];
                        cursorY = maxLevel;
                        currentLevel = (byte) maxLevel;
                        State = ST_MENU_STAGES;
                    }
                    else
                    if (cheatWin && finished || currentLevel > 10 || gameMode != 1 || raceWon && (rankTable[7][0] == truckIndex - 1
                            || rankTable[8][0] == truckIndex - 1 || rankTable[9][0] == truckIndex - 1))
                    {
                        // Here a championship finished at level 10 in the top three, or by
                        // cheatWin with finished, goes to the win screen. The rest of the outer
                        // branch is a single race or a level above 10, which returns to the main
                        // menu.
                        if (cheatWin && finished || raceWon && currentLevel == 10 && (rankTable[7][0] == truckIndex - 1
                                || rankTable[8][0] == truckIndex - 1 || rankTable[9][0] == truckIndex - 1) && gameMode == 1)
                        {
                            // Championship completed
                            finished = false;
                            addStepScores();
                            if (bestTimes[currentLevel - 1] == null)
                                bestTimes[currentLevel - 1] = lapTimer.format (4);
                            else
                                if (Integer.parseInt (bestTimes[currentLevel - 1].replace (':','0')) > Integer.parseInt (lapTimer.format (4).replace (':','0')))
                                    bestTimes[currentLevel - 1] = lapTimer.format (4);

                            if (score > bestHits[currentLevel - 1])
                                bestHits[currentLevel - 1] = score;

                            saveProgress();
                            // The win screen keeps moving the truck and spawning explosions in
                            // gameLoop, so the truck is reset before it opens.
                            truck.reset();
                            State = ST_STAGES_WIN;
                            renderer.unloadAsset(34);
                            softkeyLeft = stringfile[10];
                            softkeyRight = null;
                        }
                        else
                        {
                            // The main menu is built before unloadRace releases the race.
                            State = ST_LOAD;
                            renderer.unloadAsset(34);
                            renderer.beginLoading (1);
                            renderer.loadAsset(10);
                            setMenu(MENU_MAIN);
                            renderer.unloadRace();
                            State = ST_MENU_MAIN;
                        }
                    }
                    else
                    {
                        // Stage lost, choose it again
                        State = ST_LOAD;
                        // Nothing is saved on a loss. The stage menu reopens on maxLevel, which is
                        // unchanged.
                        renderer.loadAsset(34);
                        renderer.loadAsset(15);
                        renderer.loadAsset(14);
                        softkeyLeft = stringfile[10];
                        softkeyRight = stringfile[11];
                        cursorY = maxLevel;
                        currentLevel = (byte) maxLevel;
                        State = ST_MENU_STAGES;
                    }
                }
                else
                if (State == ST_MENU_OPTIONS || State == ST_MENU_PAUSE)
                {
                    // The sound item is found by its label prefix, because the label carries the
                    // current on or off text.
                    if (itemName.indexOf(stringfile[8]) != -1)
                    {
                        // The sound configuration has been changed.
                        m_soundOn = !m_soundOn;
                        // Menu music starts at once only from the options menu. Turning sound off
                        // stops it from either menu.
                        if (m_soundOn && !renderer.soundManager.isPlaying(renderer.mainMusicId) && State != ST_MENU_PAUSE)
                            renderer.soundManager.play(renderer.mainMusicId);
                        else if (!m_soundOn)
                            renderer.soundManager.stop(renderer.mainMusicId);

                        if (State == ST_MENU_OPTIONS)
                        {
                            setMenu(MENU_OPTIONS);
                            // setMenu rebuilt the labels and setItemCount moved the cursor to 0
                            // unless keepCursor is set, so the cursor is put back on the toggled
                            // item by searching the new list.
                            cursorY = indexOfItem (itemList, stringfile[8]);
                        }
                        else
                        {
                            setMenu(MENU_PAUSE);
                            cursorY = indexOfItem (itemList, stringfile[8]);
                        }
                    }
                    else
                    if (itemName.indexOf(stringfile[32]) != -1)
                    {
                        // The vibration has been changed.
                        m_vibration = !m_vibration;

                        // Switching vibration on gives a sample right away. vibrate checks the
                        // flag again.
                        if (m_vibration)
                            vibrate();

                        if (State == ST_MENU_OPTIONS)
                        {
                            setMenu(MENU_OPTIONS);
                            cursorY = indexOfItem (itemList, stringfile[32]);
                        }
                        else
                        {
                            setMenu(MENU_PAUSE);
                            cursorY = indexOfItem (itemList, stringfile[32]);
                        }
                    }
                    else
                    if (itemName.equals (stringfile[47]))
                    {
                        setMenu(MENU_LANGUAGE);
                        // Any backState other than ST_COVER gives the language menu its back item.
                        backState = ST_MENU_MAIN;
                        State = ST_MENU_LANGUAGE;
                    }
                    else
                    if (itemName.equals (stringfile[23]))
                    {
                        scrollOffset = 0;
                        backState = State;
                        State = ST_CLIENT_INFO;
                        softkeyLeft = null;
                        softkeyRight = stringfile[11];
                    }
                    else
                    if (itemName.equals (stringfile[11]))
                    {
                        setMenu(MENU_MAIN);
                        State = ST_MENU_MAIN;
                    }
                    else
                    if (itemName.equals (stringfile[15]))
                    {
                        // Resume the race
                        State = ST_GAME;
                        // backState moves off ST_MENU_PAUSE here, which lets updateMusic start
                        // menu music again on later menus. resume continues the paused lap timer.
                        backState = ST_GAME;
                        renderer.unloadAsset(10);
                        renderer.unloadAsset(9);
                        softkeyLeft = null;
                        softkeyRight = stringfile[1];
                        lapTimer.resume();
                    }
                    else
                    if (itemName.equals (stringfile[78]))
                    {
                        // Restart the race
                        backState = ST_GAME;
                        // Entry 39 is a template whose $NAME$ becomes the truck's entry 59 +
                        // selectedTruck - 1. The result needs a '/', and one side of it is kept at
                        // random, since abs(r % 2) is 0 or 1.
                        driverName = ResourceIo.replaceAll (stringfile[39], "$NAME$", stringfile[59 + selectedTruck - 1]);
                        if (Math.abs(random.nextInt() % 2) == 0)
                        {
                            driverName = driverName.substring(0,driverName.indexOf("/"));
                        }
                        else
                        {
                            driverName = driverName.substring(driverName.indexOf("/")+1,driverName.length());
                        }
                        // A restart repeats the stage menu's race start, so score, health, timer
                        // and speed limits are all set fresh.
                        State = ST_LOAD;
                        renderer.beginLoading (7);
                        renderer.unloadAsset(10);
                        renderer.unloadAsset(9);
                        renderer.unloadAsset(11);
                        renderer.unloadAsset(12);
                        renderer.unloadAsset(13);
                        renderer.startRace();
                        State = ST_RACE_START;
                        lapTimer = new LapTimer();
                        lapTimer.start(0L);
                        score = 0;
                        health = Truck.maxHits[selectedTruck - 1] * 100 / 7;
                        softkeyLeft = stringfile[10];
                        softkeyRight = null;
                        Truck.maxSpeed = 16384L * Truck.speedFactor[selectedTruck - 1] / 5L;
                        Truck.brakeSpeed = 6144L * Truck.speedFactor[selectedTruck - 1] / 5L;
                    }
                    else
                    if (itemName.equals (stringfile[54]))
                    {
                        // backState ST_MENU_PAUSE makes the confirmation show entry 80 and, when
                        // confirmed, leave the race for the main menu.
                        backState = ST_MENU_PAUSE;
                        State = ST_CONFIRM_EXIT;
                        softkeyLeft = stringfile[12];
                        softkeyRight = stringfile[13];
                    }
                }
                break;

                case KEY_RSOFT:
                // From trucks, the selection assets are released and the main menu returns. From
                // stages, the menu assets are loaded again first.
                if (State == ST_MENU_TRUCKS)
                {
                    cursorY = 0;
                    scrollOffset = 0;
                    setMenu(MENU_MAIN);
                    State = ST_MENU_MAIN;
                    renderer.unloadAsset(11);
                    renderer.unloadAsset(12);
                    renderer.unloadAsset(13);
                    renderer.unloadAsset(31);
                    renderer.unloadAsset(34);
                }
                else
                if (State == ST_MENU_STAGES)
                {
                    State = ST_LOAD;
                    renderer.beginLoading (5);
                    renderer.unloadAsset(7);
                    renderer.loadAsset(5);
                    renderer.loadAsset(6);
                    renderer.loadAsset(10);
                    renderer.loadAsset(9);
                    setMenu(MENU_MAIN);
                    State = ST_MENU_MAIN;
                }
                break;

                case KEY_LEFT:
                case '4':
                if (State == ST_MENU_TRUCKS)
                {
                    if (cursorY > 0)
                        cursorY--;
                }
                else
                if (State == ST_MENU_STAGES && cursorY > 1)
                {
                    // The stage cursor runs from 1 to maxLevel and currentLevel follows it, so
                    // only stages already reached can be chosen.
                    cursorY--;
                    currentLevel = (byte) cursorY;
                }
                break;

                case KEY_RIGHT:
                case '6':
                if (State == ST_MENU_TRUCKS)
                {
                    // The truck cursor is 0-based and capped at LevelsNum - 1, so LevelsNum is the
                    // number of selectable trucks. Unlocking and the cheats raise it.
                    if (cursorY < LevelsNum - 1)
                        cursorY++;
                }
                else
                if (State == ST_MENU_STAGES && cursorY < maxLevel)
                {
                    cursorY++;
                    currentLevel = (byte) cursorY;
                }
                break;

                case KEY_UP:
                case '2':
                if (State != ST_MENU_TRUCKS && State != ST_MENU_STAGES && cursorY > 0)
                {
                    // scrollOffset is the first visible row. Moving up from it scrolls up one.
                    // Moving down from the last visible row, scrollOffset + visibleItems - 1,
                    // scrolls down: with 8 visible rows, cursorY 7 and offset 0, a down press
                    // gives offset 1 and cursor 8.
                    if (cursorY == scrollOffset)
                        scrollOffset--;
                    cursorY--;
                }
                break;

                case KEY_DOWN:
                case '8':
                if (State != ST_MENU_TRUCKS && State != ST_MENU_STAGES && cursorY < items_num - 1)
                {
                    if (cursorY >= scrollOffset + visibleItems - 1)
                        scrollOffset++;
                    cursorY++;
                }
                break;

                default:
                break;
            }
        }
    }

    // Switches between the menu music and the race music
    private void updateMusic ()
    {
        // Nothing happens with sound off, so turning sound off must stop the music where the flag
        // changes. States in neither group leave the current music as it is.
        if (m_soundOn)
        {
            // No menu music starts while backState is ST_MENU_PAUSE. handleExitConfirmKeys moves
            // backState on when the pause menu exits to the main menu, and resuming or
            // restarting the race does too.
            if (backState != ST_MENU_PAUSE && (State == ST_MENU_MAIN || State == ST_DESCRIPTION || State == ST_CLIENT_INFO
                    || State == ST_MENU_OPTIONS || State == ST_MENU_TRUCKS || State == ST_MENU_LANGUAGE || State == ST_TRANSITION
                    || State == ST_CONFIRM_EXIT || State == ST_MENU_STAGES || State == ST_MENU_CONTINUE))
            {
                if (renderer.soundManager.isPlaying(renderer.gameMusicId))
                    renderer.soundManager.stop (renderer.gameMusicId);

                if (!renderer.soundManager.isPlaying(renderer.mainMusicId))
                    renderer.soundManager.play (renderer.mainMusicId);
            }
            // Race and result states switch to the race music whatever backState holds.
            if (State == ST_GAME || State == ST_RACE_START || State == ST_STAGES_WIN || State == ST_SCORE
                    || State == ST_RANKINGS || State == ST_RACE_RANKING)
            {
                if (renderer.soundManager.isPlaying(renderer.mainMusicId))
                    renderer.soundManager.stop (renderer.mainMusicId);

                if (!renderer.soundManager.isPlaying(renderer.gameMusicId))
                    renderer.soundManager.play (renderer.gameMusicId);
            }
        }
    }

    /**
     * Load progress stored as records.
     */
    private void loadProgress()
    {
        try
        {
            // One UTF string is split with nextToken in the order saveProgress writes it:
            // maxLevel, selectedTruck, LevelsNum, STAT_COUNT totals, 10 best times, 10 best hits,
            // usageCount. Any failure, including a missing record or a short string, marks
            // progress as absent, and fields read before the failure keep their new values.
            DataInputStream dataInputStream = new DataInputStream (ResourceIo.openRecord("mjgame2"));
            String s = dataInputStream.readUTF();

            // parseIndex is shared, so it must be reset before the first nextToken of every
            // string.
            parseIndex = 0;
            maxLevel = Integer.parseInt (nextToken (s));
            selectedTruck = Integer.parseInt (nextToken (s));
            LevelsNum = (byte)Integer.parseInt (nextToken (s));

            // cheatWin overrides the stored truck count.
            if (cheatWin)
                LevelsNum = 10;

            statTotals = new int[ScreenRenderer.STAT_COUNT];
            for (int j = 0; j < ScreenRenderer.STAT_COUNT; j++)
                statTotals[j] = Integer.parseInt (nextToken (s));

            bestTimes = new String[10];
            for (int j = 0; j < 10; j++)
            {
                bestTimes[j] = nextToken(s);
                // saveProgress writes a missing best time as the text null, which becomes null
                // again here.
                if (bestTimes[j].compareTo("null") == 0)
                    bestTimes[j] = null;
            }

            bestHits = new int[10];
            for (int j = 0; j < 10; j++)
                bestHits[j] = Integer.parseInt(nextToken(s));

            usageCount = Integer.parseInt (nextToken (s));
            // Level 0 with truck 0 is what the win screen saves after a finished championship.
            // That record counts as no progress, yet keeps totals, best values and the truck
            // count.
            if (selectedTruck == 0 && maxLevel == 0)
                playerHasHisOwnLevels = false;
            else
                playerHasHisOwnLevels = true;
        }
        catch (Exception exception)
        {
            playerHasHisOwnLevels = false;
        }
    }

    // Reads the next '#' terminated field
    private String nextToken (String s)
    {
        // A null string gives 0 and leaves parseIndex alone. Otherwise characters are gathered up
        // to the next '#', and parseIndex ends one past it. With 3#1#4# and parseIndex 2, the
        // token is 1 and parseIndex becomes 4. With no further '#', charAt throws
        // StringIndexOutOfBoundsException.
        if (s == null)
            return "0";

        String token = "";

        for (;(s.charAt(parseIndex) != '#');++parseIndex)
            token = new StringBuffer ().append (token).append (s.charAt(parseIndex)).toString();

        ++parseIndex;

        return token;
    }

    /**
     * Saves levels and game progress as records
     */
    private void saveProgress()
    {
        // Each field is followed by '#', and the whole string is written as UTF to the record.
        // statTotals, bestTimes and bestHits must exist; otherwise a NullPointerException is
        // printed and nothing is saved.
        try
        {
            ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
            DataOutputStream dataOutputStream =
                new DataOutputStream(byteArrayOutputStream);
            StringBuffer stringbuffer;
            (stringbuffer = new StringBuffer("")).append(maxLevel);
            stringbuffer.append("#");
            stringbuffer.append(selectedTruck);
            stringbuffer.append("#");
            stringbuffer.append(LevelsNum);
            stringbuffer.append("#");

            for (int i = 0; i < ScreenRenderer.STAT_COUNT; i++)
            {
                stringbuffer.append(statTotals[i]);
                stringbuffer.append("#");
            }

            for (int j = 0; j < 10; j++)
            {
                // StringBuffer appends a null best time as null, which loadProgress recognises.
                stringbuffer.append(bestTimes[j]);
                stringbuffer.append("#");
            }
            for (int k = 0; k < 10; k++)
            {
                stringbuffer.append(bestHits[k]);
                stringbuffer.append("#");
            }
            stringbuffer.append(usageCount);
            stringbuffer.append("#");

            dataOutputStream.writeUTF(stringbuffer.toString());
            ResourceIo.saveRecord("mjgame2", byteArrayOutputStream);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Stores only the language index and a '#' in its own record. The ST_COVER tick of gameLoop
     * reads it back.
     */
    private void saveLang()
    {
        // The language is registered
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream (byteArrayOutputStream);
            StringBuffer stringbuffer;
            (stringbuffer = new StringBuffer ("")).append(lang);
            stringbuffer.append("#");

            dataOutputStream.writeUTF (stringbuffer.toString());
            ResourceIo.saveRecord ("mjgameIdiom2", byteArrayOutputStream);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private int indexOfItem (String[] items, String text)
    {
        // Returns the index of the first item containing text within the first items_num entries,
        // or -1 if none does.
        for (int i = 0; i < items_num; ++i)
            if (items[i].indexOf (text) != -1)
                return i;

        return -1;
    }

    private void setItemCount (int num)
    {
        // Every rebuilt menu starts unscrolled, and on its top item unless keepCursor is
        // set. At most 8 rows show at once.
        if (!keepCursor)
            cursorY = 0;

        this.items_num = num;
        scrollOffset = 0;
        visibleItems = this.items_num < 8 ? this.items_num : 8;
    }

    // Race tick; when the race is over the truck's ranking entry is computed
    private void updateRace()
    {
        // Advances the race by one tick. Once raceOver is true, the same tick stops the truck and
        // the timer and writes a score into row truckIndex - 1 of rankTable, which is then sorted.
        updateMusic();

        // crashFrame 0 means the truck is whole, and only then is input read. Once it crashes,
        // only the wreck's flight advances.
        if (truck.crashFrame == 0)
        {
            truck.processInput(inputQueue);
            truck.updateMotion();
        }
        else
            truck.updateCrash();

        // Pickups are checked every tick, whether the truck is whole or crashing.
        truck.collectPickup();

        // This runs once per race. State leaves ST_GAME here, and gameLoop calls updateRace
        // only in ST_GAME.
        if (raceOver)
        {
            // Leaving ST_GAME here keeps the scoring below from running twice.
            truck.speed = 0L;
            State = ST_RACE_END;
            lapTimer.stop();
            boolean won = raceWon;

            byte bonusMintime=0;
            byte bonusLessHits=0;
            byte bonusMoreNoHits=0;
            byte truckIndex = (byte) selectedTruck;

            // The pickup arrays hold pairs, and a pair counts when its first slot is -1.
            // bonuses and repairKits feed bonusMintime, and gems and mines feed
            // bonusLessHits.
            for(byte b=0;b<truck.track.bonuses.length;b+=2)
            {
                if(truck.track.bonuses[b]==-1)
                bonusMintime++;
            }

            for(byte b=0;b<truck.track.repairKits.length;b+=2)
            {
                if(truck.track.repairKits[b]==-1)
                bonusMintime++;
            }

            for(byte b=0;b<truck.track.gems.length;b+=2)
            {
                if(truck.track.gems[b]==-1)
                bonusLessHits++;
            }

            for(byte b=0;b<truck.track.mines.length;b+=2)
            {
                if(truck.track.mines[b]==-1)
                bonusLessHits++;
            }

            // Values 20 to 29 count here. For busCrush and trailerCrush, which are divided by 20,
            // the range is 40 to 59.
            for(byte b=0;b<truck.track.carCrush.length;b++)
            {
                if((truck.track.carCrush[b]/10)==2)
                bonusMoreNoHits++;
            }

            for(byte b=0;b<truck.track.vanCrush.length;b++)
            {
                if((truck.track.vanCrush[b]/10)==2)
                bonusMoreNoHits++;
            }

            for(byte b=0;b<truck.track.busCrush.length;b++)
            {
                if((truck.track.busCrush[b]/20)==2)
                bonusMoreNoHits++;
            }

            for(byte b=0;b<truck.track.trailerCrush.length;b++)
            {
                if((truck.track.trailerCrush[b]/20)==2)
                bonusMoreNoHits++;
            }

            byte score2;
            // Both branches divide by the pair count of bonuses plus repairKits and by the
            // entry count of gems plus mines. If either is zero, an ArithmeticException
            // ends this tick and gameLoop prints it. When there are no animation entries, the time
            // bonus weighs 20 and the hit penalty 12, instead of 10 and 6.
            if(((truck.track.carCrush.length+truck.track.vanCrush.length+truck.track.busCrush.length+truck.track.trailerCrush.length)>0))
            {
                // Example: 3 bonus pairs and 2 repair pairs, 4 of them taken; 10 crush entries, 5
                // in range; gems and mines with 10 entries and 2 flagged pairs. That gives 20 + 40
                // / 5 = 28, plus 50 / 10 = 5 for 33, minus 12 / 10 = 1 for 32.
                score2 = (byte)(20+(bonusMintime*10)/((truck.track.bonuses.length+truck.track.repairKits.length)/2));
                score2 = (byte)(score2 + (bonusMoreNoHits*10)/(truck.track.carCrush.length+truck.track.vanCrush.length+truck.track.busCrush.length+truck.track.trailerCrush.length));
                score2 = (byte)(score2 - (bonusLessHits*6)/(truck.track.gems.length+truck.track.mines.length));
            }
            else
            {
                score2 = (byte)(20+(bonusMintime*20)/((truck.track.bonuses.length+truck.track.repairKits.length)/2));
                score2 = (byte)(score2 - (bonusLessHits*12)/(truck.track.gems.length+truck.track.mines.length));
            }

            // A lost race costs 10 points, so 32 becomes 22.
            if(!won)
                score2 -= 10;

            // A negative score zeroes the whole row, total included.
            if(score2 < 0 )
            {
                rankTable[truckIndex-1][1] = 0;
                rankTable[truckIndex-1][2] = 0;
                rankTable[truckIndex-1][3] = 0;
                rankTable[truckIndex-1][4] = 0;
                rankTable[truckIndex-1][5] = 0;
            }
            else
            {
                // Parts 1, 3 and 4 get a quarter each and part 2 the rest. For 32 that is 8, 8, 8
                // and 32 - 24 = 8; for 22 it is 5, 5, 5 and 7.
                rankTable[truckIndex-1][1] = (byte)(score2/4);
                rankTable[truckIndex-1][3] = (byte)(score2/4);
                rankTable[truckIndex-1][4] = (byte)(score2/4);

                // A rest of 11 or 12 is capped at 10 in part 2, and part 3, plus part 4 for 12, is
                // set to 10. For 35 the parts become 8, 10, 10, 8, totalling 36. For 39 they
                // become 9, 10, 10, 10, totalling 39.
                switch (score2 - (3 * (score2 / 4)))
                {
                 case 11:
                 rankTable[truckIndex-1][2] = 10;
                 rankTable[truckIndex-1][3] = 10;
                 break;
                 case 12:
                 rankTable[truckIndex-1][2] = 10;
                 rankTable[truckIndex-1][3] = 10;
                 rankTable[truckIndex-1][4] = 10;
                 break;
                 default:
                 rankTable[truckIndex-1][2] = (byte)(score2 - (3 * (score2 / 4)));
                 break;
                }

                // The total is summed from the parts, so after capping it can differ from score2.
                rankTable[truckIndex-1][5] = (byte)(rankTable[truckIndex-1][1] + rankTable[truckIndex-1][2] + rankTable[truckIndex-1][3] + rankTable[truckIndex-1][4]);
            }

            // Insertion sort by total score
            byte index;
            // Rows are sorted ascending by total. Only strictly greater totals shift, so equal
            // totals keep their order. The three highest end in rows 7 to 9, which the rankings
            // screen checks for the player's id.
            for (byte j = 1; j < rankTable.length; ++j)
            {
                byte[] temp = rankTable[j];

                // index is a byte and drops to -1 when every earlier row has a greater total; the
                // row then lands in slot 0.
                for (index = (byte)(j - 1); index >= 0&&rankTable[index][5]>temp[5]; --index)
                    rankTable[index + 1] = rankTable[index];

                rankTable[index + 1] = temp;
            }

            softkeyLeft = stringfile[10];
            softkeyRight = null;
        }
    }

    // Keys of the exit confirmation
    private void handleExitConfirmKeys()
    {
        // Release events are skipped. The left soft key confirms, and the right soft key, fire or
        // '5' cancels. Any backState other than main menu or pause leaves State unchanged.
        while (inputQueue.hasEvents())
        {
            char key = inputQueue.nextKey();

            if (inputQueue.getEventType() == 1)
                continue;

            switch (key)
            {
                case KEY_LSOFT:
                if (backState == ST_MENU_MAIN)
                {
                    // Clearing both flags ends this loop and sets the MIDlet's running flag to
                    // false.
                    running = false;
                    mainMidlet.running = false;
                }
                else if (backState == ST_MENU_PAUSE)
                {
                    renderer.unloadRace();
                    setMenu(MENU_MAIN);
                    // backState moves off ST_MENU_PAUSE, so updateMusic starts the menu music on
                    // the main menu.
                    backState = ST_CONFIRM_EXIT;
                    State = ST_MENU_MAIN;
                }
                break;

                case KEY_RSOFT:
                case KEY_FIRE:
                case '5':
                // Cancel returns to the screen the confirmation came from.
                if (backState == ST_MENU_MAIN)
                {
                    State = ST_MENU_MAIN;
                    softkeyLeft = stringfile[10];
                    softkeyRight = null;
                }
                else if (backState == ST_MENU_PAUSE)
                {
                    State = ST_MENU_PAUSE;
                    softkeyLeft = stringfile[10];
                    softkeyRight = null;
                }
                break;

                default:
                break;
            }
        }
    }

    // Keys of the confirmation, race and score screens
    private void handleMenuKeys()
    {
        // Handles one-button screens. The left soft key, fire or '5' moves on from the current
        // State, and the right soft key only answers the sound question and the new-game
        // confirmation.
        while (inputQueue.hasEvents())
        {
            char key = inputQueue.nextKey();

            if (inputQueue.getEventType() == 1)
                continue;

            switch (key)
            {
                case KEY_LSOFT:
                case KEY_FIRE:
                case '5':
                // The question is always reached with sound off, so only this key turns it on.
                if (State == ST_SOUND_CONFIRM)
                {
                    m_soundOn = true;
                    setMenu(MENU_MAIN);
                    State = ST_MENU_MAIN;
                }
                else if (State == ST_RACE_START)
                {
                    // The race starts, entry 1 labels the right soft key, and the lap timer
                    // resumes.
                    State = ST_GAME;
                    softkeyLeft = null;
                    softkeyRight = stringfile[1];
                    lapTimer.resume();
                }
                else if (State == ST_RACE_END)
                {
                    State = ST_RACE_RANKING;
                    softkeyLeft = stringfile[10];
                    softkeyRight = null;
                }
                else if (State == ST_RACE_RANKING)
                {
                    // The score tally starts with countPhase and countedItems at 0.
                    State = ST_LOAD;
                    renderer.beginLoading (2);
                    renderer.loadAsset(9);
                    renderer.loadAsset(19);
                    renderer.countPhase = 0;
                    renderer.countedItems = 0;
                    State = ST_SCORE;
                    softkeyLeft = stringfile[10];
                    softkeyRight = null;
                }
                else if (State == ST_SCORE)
                {
                    // First press ends the counting, the second one shows the rankings
                    renderer.loadAsset(34);
                    // countPhase 10 means the count is complete. Any other value is forced to 10,
                    // so the full tally shows before the rankings.
                    if (renderer.countPhase == 10)
                    {
                        cursorY = 0;
                        State = ST_RANKINGS;
                        softkeyLeft = stringfile[10];
                        softkeyRight = null;
                    }
                    else
                    {
                        renderer.countPhase = 10;
                    }
                }
                else if (State == ST_STAGES_WIN)
                {
                    // A finished championship may unlock more trucks
                    boolean unlocked;
                    // Raises LevelsNum and never lowers it: trucks 1 to 3 raise it to 4, and truck
                    // n from 4 to 9 to n + 1. With truck 5 and LevelsNum 5 it becomes 6 and the
                    // unlock screen follows; with LevelsNum already 6 nothing changes.
                    switch ((byte) selectedTruck)
                    {
                        case 1:
                        case 2:
                        case 3:
                        if (LevelsNum < 4)
                        {
                            LevelsNum = 4;
                            unlocked = true;
                        }
                        else
                            unlocked = false;
                        break;
                        case 4:
                        if (LevelsNum < 5)
                        {
                            LevelsNum = 5;
                            unlocked = true;
                        }
                        else
                            unlocked = false;
                        break;
                        case 5:
                        if (LevelsNum < 6)
                        {
                            LevelsNum = 6;
                            unlocked = true;
                        }
                        else
                            unlocked = false;
                        break;
                        case 6:
                        if (LevelsNum < 7)
                        {
                            LevelsNum = 7;
                            unlocked = true;
                        }
                        else
                            unlocked = false;
                        break;
                        case 7:
                        if (LevelsNum < 8)
                        {
                            LevelsNum = 8;
                            unlocked = true;
                        }
                        else
                            unlocked = false;
                        break;
                        case 8:
                        if (LevelsNum < 9)
                        {
                            LevelsNum = 9;
                            unlocked = true;
                        }
                        else
                            unlocked = false;
                        break;
                        case 9:
                        if (LevelsNum < 10)
                        {
                            LevelsNum = 10;
                            unlocked = true;
                        }
                        else
                            unlocked = false;
                        break;
                        default:
                        unlocked = false;
                        break;
                    }

                    if (unlocked)
                    {
                        State = ST_LOAD;
                        renderer.beginLoading (3);
                        renderer.loadAsset(11);
                        renderer.loadAsset(34);
                        renderer.loadAsset(12);
                        State = ST_UNLOCKED;
                        softkeyLeft = stringfile[10];
                    }
                    else
                    {
                        State = ST_LOAD;
                        renderer.beginLoading (1);
                        renderer.loadAsset(10);
                        setMenu(MENU_MAIN);
                        renderer.unloadRace();
                        State = ST_MENU_MAIN;
                    }
                    // Level and truck are saved as 0, which loadProgress reads as no progress. The
                    // raised LevelsNum is saved with them.
                    maxLevel = 0;
                    selectedTruck = 0;
                    saveProgress();
                }
                else if (State == ST_STATS)
                {
                    // The stats asset is released before returning to the continue menu.
                    renderer.unloadAsset(19);
                    setMenu(MENU_CONTINUE);
                    State = ST_MENU_CONTINUE;
                }
                else if (State == ST_UNLOCKED)
                {
                    State = ST_LOAD;
                    renderer.beginLoading (1);
                    renderer.loadAsset(10);
                    setMenu(MENU_MAIN);
                    renderer.unloadRace();
                    State = ST_MENU_MAIN;
                }
                else if (State == ST_NEW_GAME_CONFIRM)
                {
                    // Confirmed new game. This repeats the fresh-championship reset over the
                    // loaded values. The old record stays until the next saveProgress.
                    State = ST_LOAD;
                    renderer.beginLoading (8);
                    renderer.loadAsset(11);
                    renderer.loadAsset(12);
                    renderer.loadAsset(13);
                    renderer.loadAsset(34);
                    renderer.loadAsset(15);
                    renderer.loadAsset(14);
                    renderer.loadAsset(16);
                    renderer.loadAsset(31);
                    cursorY = 0;
                    levelStartTime = System.currentTimeMillis();
                    explosionTimes = new long[80];
                    explosionPositions = new int[80];
                    State = ST_INTRO;
                    ScreenRenderer.scrollOffset = 0;
                    renderer.showResult = false;
                    for (int j = 0; j < explosionPositions.length; j = j + 2)
                    {
                        explosionTimes[j] = System.currentTimeMillis();
                        explosionPositions[j] = 144 - random.nextInt() % renderer.logoImage.getWidth() / 2 + 15;
                        explosionPositions[j+1] = 208 - random.nextInt() % renderer.logoImage.getHeight() / 4 - 10;
                    }
                    maxLevel = 1;
                    gameMode = 1;
                    statTotals = new int[ScreenRenderer.STAT_COUNT];
                    if (bestTimes == null)
                    {
                        bestTimes = new String[10];
                        bestHits = new int[10];
                    }
                    usageCount = 0;
                }
                break;

                case KEY_RSOFT:
                if (State == ST_SOUND_CONFIRM)
                {
                    m_soundOn = false;
                    setMenu(MENU_MAIN);
                    State = ST_MENU_MAIN;
                }
                else if (State == ST_NEW_GAME_CONFIRM)
                {
                    // Declining rebuilds the continue menu with the cursor back at its top.
                    setMenu(MENU_CONTINUE);
                    State = ST_MENU_CONTINUE;
                }
                break;

                default:
                break;
            }
        }
    }

    /**
     * Adds the last stage's stepScores into statTotals and counts the stage in usageCount. Both
     * arrays need at least STAT_COUNT entries.
     */
    private void addStepScores ()
    {
        ++usageCount;

        for (int j = 0; j < ScreenRenderer.STAT_COUNT; ++j)
            statTotals[j] += stepScores[j];
    }

    // Scrolling of the text screens
    private void updateTextScroll ()
    {
        while (inputQueue.hasEvents())
        {
            char key = inputQueue.nextKey();

            // Presses set the held flags, and up and down clear each other. Releases clear only
            // their own flag.
            if (inputQueue.getEventType() == 0)
            {
                switch (key)
                {
                    case KEY_RSOFT:
                    if (State == ST_CLIENT_INFO)
                    {
                        textScroll = 0;
                        softkeyLeft = stringfile[10];
                        softkeyRight = null;
                        // The info screen returns to backState and the description to the main
                        // menu. Both restore the list-menu soft keys.
                        State = backState;
                    }
                    else if (State == ST_DESCRIPTION)
                    {
                        textScroll = 0;
                        softkeyLeft = stringfile[10];
                        softkeyRight = null;
                        State = ST_MENU_MAIN;
                    }
                    break;

                    case KEY_UP:
                    case '2':
                    scrollUpHeld = true;
                    scrollDownHeld = false;
                    break;

                    case KEY_DOWN:
                    case '8':
                    scrollUpHeld = false;
                    scrollDownHeld = true;
                    break;

                    default:
                    break;
                }
            }
            else
            {
                switch (key)
                {
                    case KEY_UP:
                    case '2':
                    scrollUpHeld = false;
                    break;

                    case KEY_DOWN:
                    case '8':
                    scrollDownHeld = false;
                    break;

                    default:
                    break;
                }
            }
        }

        // textScroll is the scroll position of the text screens and changes by 1 per tick while a
        // key is held. Scrolling up never goes below 0, and scrolling down has no limit here.
        if (scrollUpHeld && textScroll > 0)
            textScroll--;

        if (scrollDownHeld)
            textScroll++;
    }

    // Intro animation before truck or stage selection
    private void updateIntro ()
    {
        // The intro lasts 5 s from levelStartTime. Explosions respawn throughout, the result flash
        // starts at 2.5 s, and then the next screen is chosen. Keys pressed during the intro are
        // dropped so they do not act on that screen.
        if (now > levelStartTime + 5000L)
        {
            inputQueue.clear();
            // Fresh championships and single races pick a truck first. A continued championship
            // with maxLevel above 1 goes on with its stored truck.
            if (maxLevel == 1 || gameMode == 2)
            {
                State = ST_MENU_TRUCKS;
                softkeyLeft = stringfile[10];
                softkeyRight = stringfile[11];
                return;
            }
            // stateStartTime is never set after an intro starts, so the 2 s wait in
            // advanceAfterDelay has already passed here.
            advanceAfterDelay();
            if (State != ST_MENU_STAGES)
            {
                softkeyLeft = stringfile[10];
                softkeyRight = null;
            }
        }
        else
        {
            for (int j = 0; j < explosionPositions.length; j = j + 2)
            {
                // A pair respawns at least 500 ms after its last spawn, and only when random % 360
                // % 3 is 0. r can be negative, so the result ranges from -2 to 2, and 0 comes up
                // about one tick in three.
                if (System.currentTimeMillis() - explosionTimes[j] > 500L && random.nextInt() % 360 % 3 == 0)
                {
                    explosionTimes[j] = System.currentTimeMillis();
                    explosionPositions[j] = 144 - random.nextInt() % renderer.logoImage.getWidth() / 2 + 15;
                    // Respawned y positions spread over half the logo height, twice the spread
                    // used when the intro starts.
                    explosionPositions[j+1] = 208 - random.nextInt() % renderer.logoImage.getHeight() / 2 - 10;
                }
            }

            // showResult stays true afterwards, so flashStartTime is set only once per intro.
            if (now >= 2500L + levelStartTime && !renderer.showResult)
            {
                flashStartTime = System.currentTimeMillis();
                renderer.showResult = true;
            }
        }
    }

    private void advanceAfterDelay ()
    {
        // The wait is 2 s after stateStartTime, which is set when ST_TRANSITION is entered.
        if (System.currentTimeMillis() > stateStartTime + 2000L)
        {
            inputQueue.clear();

            // Championship: the stage menu opens on the newest stage and the driver name is built.
            // The truck comes from cursorY only on a fresh run (maxLevel 1); otherwise the loaded
            // selectedTruck is kept.
            if (gameMode == 1)
            {
                // cursorY is the 0-based truck row, and selectedTruck is 1-based.
                if (maxLevel == 1)
                    selectedTruck = cursorY + 1;

                renderer.loadAsset(34);
                softkeyLeft = stringfile[10];
                softkeyRight = stringfile[11];
                cursorY = maxLevel;
                currentLevel = (byte) maxLevel;
                State = ST_MENU_STAGES;

                driverName = ResourceIo.replaceAll (stringfile[39], "$NAME$", stringfile[59 + selectedTruck - 1]);

                if (Math.abs(random.nextInt() % 2) == 0)
                {
                    driverName = driverName.substring(0,driverName.indexOf("/"));
                    return;
                }
                driverName = driverName.substring(driverName.indexOf("/")+1,driverName.length());
                return;
            }

            // A single race starts at once with the chosen truck, using the same setup as starting
            // from the stage menu.
            if (gameMode == 2)
            {
                selectedTruck = cursorY + 1;
                driverName = ResourceIo.replaceAll (stringfile[39], "$NAME$", stringfile[59 + selectedTruck - 1]);

                if (Math.abs(random.nextInt() % 2) == 0)
                {
                    driverName = driverName.substring(0,driverName.indexOf("/"));
                }
                else
                {
                    driverName = driverName.substring(driverName.indexOf("/")+1,driverName.length());
                }
                State = ST_LOAD;

                renderer.beginLoading (8);
                renderer.unloadAsset(10);
                renderer.unloadAsset(9);
                renderer.unloadAsset(11);
                renderer.unloadAsset(12);
                renderer.unloadAsset(13);
                renderer.unloadAsset(34);
                renderer.startRace();
                State = ST_RACE_START;

                lapTimer = new LapTimer();
                lapTimer.start(0L);

                score = 0;
                health = Truck.maxHits[selectedTruck - 1] * 100 / 7;

                softkeyLeft = stringfile[10];
                softkeyRight = null;

                Truck.maxSpeed = 16384L * Truck.speedFactor[selectedTruck - 1] / 5L;
                Truck.brakeSpeed = 6144L * Truck.speedFactor[selectedTruck - 1] / 5L;
            }
        }
    }

    /**
     * Draws from State alone, plus backState for the exit confirmation. While not in portrait only
     * a black screen is drawn, and the key overlay is skipped as well.
     */
    public final void paint (Graphics g)
    {
        if (!portrait)
        {
            renderer.drawBlackScreen(g);
            return;
        }

        switch (State)
        {
        case ST_LOAD:
        renderer.drawLoadingBar (g);
        break;

        case ST_SPLASH:
        renderer.drawSplash (g);
        break;

        case ST_COVER:
        renderer.drawCover (g);
        break;

        case ST_GAME:
        renderer.drawRace(g, truck);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_MENU_MAIN:
        case ST_MENU_OPTIONS:
        case ST_MENU_CONTINUE:
        case ST_MENU_LANGUAGE:
        case ST_MENU_PAUSE:
        renderer.drawTextList (g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_MENU_TRUCKS:
        renderer.drawStatBars(g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_DESCRIPTION:
        renderer.drawAboutScreen (g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_CLIENT_INFO:
        renderer.drawHelpScreen (g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_TRANSITION:
        renderer.drawTransition (g);
        break;

        case ST_MENU_STAGES:
        renderer.drawStageSelect(g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_CONFIRM_EXIT:
        // Any other backState draws only the soft keys.
        if (backState == ST_MENU_MAIN)
            renderer.drawTextBlock (g, stringfile[30].toCharArray());
        else
        if (backState == ST_MENU_PAUSE)
            renderer.drawTextBlock (g, stringfile[80].toCharArray());
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_SOUND_CONFIRM:
        renderer.drawTextBlock (g, stringfile[31].toCharArray());
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_SCORE:
        renderer.drawScoreTally (g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_STATS:
        renderer.drawTotalScores (g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_STAGES_WIN:
        renderer.drawStagesWin (g, truck);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_RACE_END:
        renderer.drawRace(g, truck);
        renderer.drawRaceEnd(g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_RACE_START:
        renderer.drawRace(g, truck);
        renderer.drawRaceStart(g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_RACE_RANKING:
        renderer.drawRace(g, truck);
        renderer.drawRaceRanking(g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_INTRO:
        renderer.drawIntro(g);
        break;

        case ST_RANKINGS:
        renderer.drawRankingList (g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_UNLOCKED:
        renderer.drawUnlocked (g);
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        case ST_NEW_GAME_CONFIRM:
        renderer.drawTextBlock (g, stringfile[77].toCharArray());
        renderer.drawSoftKeyLabels (g, softkeyLeft, softkeyRight);
        break;

        default:
        break;
        }

        // Drawn after the state's screen, so the mapper's drawing sits on top.
        KeyMapper.draw(g);
    }

    /**
     * An interruption ends the sleep early and is ignored.
     */
    private static void sleepMillis (int millis)
    {
        try
        {
            Thread.sleep (millis);
        }
        catch (InterruptedException ie)
        {
        }
    }

    /**
     * Every code is printed and queued. It takes effect on the next tick of gameLoop.
     */
    public final void keyPressed (int keyCode)
    {
        System.out.println ("K" + keyCode);

        inputQueue.press (keyCode);
    }

    public final void keyReleased (int keyCode)
    {
        inputQueue.release (keyCode);
    }

    /**
     * Runs until running is false. Each tick stamps now, runs the update for State, repaints and
     * waits with serviceRepaints, then sleeps out the rest of a 40 ms frame. An exception is
     * printed and the next tick goes on from whatever State was reached.
     */
    public final void gameLoop ()
    {
        running = true;

        while (running)
        {
            now = System.currentTimeMillis();

            // While the device is in landscape mode the game is held
            if (!portrait)
            {
                // Keys are dropped while in landscape, so nothing queued then acts once portrait
                // returns.
                inputQueue.clear();
                now = System.currentTimeMillis();
            }
            else
            try
            {
                switch (State)
                {
                case ST_SPLASH:
                    // When the splash deadline passes, the cover loads and gets its own 3 s
                    // deadline.
                    if (splash_finish_stamp < now)
                    {
                        State = ST_LOAD;
                        renderer.beginLoading (2);
                        renderer.unloadAsset(0);
                        renderer.loadAsset(7);
                        splash_finish_stamp = System.currentTimeMillis() + 3000L;
                        State = ST_COVER;
                    }
                    break;

                case ST_COVER:
                    if (splash_finish_stamp < now)
                    {
                        State = ST_LOAD;
                        renderer.beginLoading (5);
                        renderer.unloadAsset(7);
                        renderer.loadAsset(5);
                        renderer.loadAsset(6);
                        renderer.loadAsset(10);
                        renderer.loadAsset(9);

                        // Read the stored language
                        try
                        {
                            // A stored language skips the language menu. Any read or parse failure
                            // counts as none stored.
                            DataInputStream dataInputStream = new DataInputStream (ResourceIo.openRecord("mjgameIdiom2"));
                            String s = dataInputStream.readUTF();
                            parseIndex = 0;
                            lang = Integer.parseInt (nextToken (s));
                        }
                        catch (Exception e)
                        {
                            lang = -1;
                        }

                        if (lang != -1)
                        {
                            // loadTexts reads cursorY, so the stored index is copied there first.
                            cursorY = lang;
                            loadTexts();
                            m_soundOn = false;
                            softkeyLeft = stringfile[12];
                            softkeyRight = stringfile[13];
                            State = ST_SOUND_CONFIRM;
                        }
                        else
                        {
                            // No language stored yet, ask for one first
                            backState = ST_COVER;
                            // backState must be ST_COVER before setMenu runs, so the language menu is
                            // built without a back item.
                            setMenu(MENU_LANGUAGE);
                            State = ST_MENU_LANGUAGE;
                        }
                    }
                    break;

                case ST_GAME:
                    updateRace();
                    break;

                // All list-style screens, plus truck, stage and ranking selection, share
                // updateCommon.
                case ST_MENU_MAIN:
                case ST_MENU_OPTIONS:
                case ST_MENU_TRUCKS:
                case ST_MENU_CONTINUE:
                case ST_MENU_STAGES:
                case ST_MENU_LANGUAGE:
                case ST_MENU_PAUSE:
                case ST_RANKINGS:
                    updateCommon();
                    break;

                case ST_DESCRIPTION:
                case ST_CLIENT_INFO:
                    updateMusic();
                    updateTextScroll();
                    break;

                case ST_TRANSITION:
                    advanceAfterDelay();
                    break;

                case ST_CONFIRM_EXIT:
                    updateMusic();
                    handleExitConfirmKeys();
                    break;

                case ST_SOUND_CONFIRM:
                case ST_SCORE:
                case ST_STATS:
                case ST_RACE_END:
                case ST_RACE_START:
                case ST_RACE_RANKING:
                case ST_UNLOCKED:
                case ST_NEW_GAME_CONFIRM:
                    updateMusic();
                    handleMenuKeys();
                    break;

                case ST_STAGES_WIN:
                    updateMusic();
                    // The win screen keeps the truck moving and spawning explosions while it waits
                    // for a key.
                    truck.moveByVelocity();
                    truck.spawnExplosion();
                    handleMenuKeys();
                    break;

                case ST_INTRO:
                    updateIntro();
                    break;

                default:
                    break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            repaint();
            serviceRepaints();

            // A tick of 12 ms sleeps 28 ms; a tick of 50 ms still sleeps 5 ms.
            long currentTime = System.currentTimeMillis();

            // Aim for 40 ms per frame, always sleeping at least 5 ms
            if ((currentTime - now) < 40L)
                sleepMillis (40 - (int)(currentTime - now));
            else
                sleepMillis (5);
        }
    }

    /**
     * Vibrates for 800 ms only while m_vibration is set. An exception is printed and ignored.
     */
    protected final void vibrate()
    {
        if (m_vibration)
        {
            try
            {
                display.vibrate(800);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // Random number between minimum and maximum, both included
    public final int randomInRange (int minimum, int maximum)
    {
        // For a range of 3 to 5 this is a non-negative random number % 3 + 3, giving 3, 4 or 5.
        return (Math.abs(random.nextInt()) % (maximum - minimum + 1) + minimum);
    }

    // Moves linearly from start towards zero as elapsed goes from 0 to 100
    public static int interpolate (int start, int end, long elapsed, long duration)
    {
        // elapsed acts as a percentage from 0 to 100. With start 200 and elapsed 25: 25 * 100 /
        // 100 = 25, times -200 is -5000, / 100 is -50, giving 150.
        if (elapsed <= 0L)
            return start;

        if (elapsed >= 100L)
            return 0;

        return (int)(start + elapsed * 100L / 100L * (0 - start) / 100L);
    }

    /**
     * All three channels are set to 255 before packing as 0xRRGGBB, so the result is 0xFFFFFF for
     * any arguments.
     */
    public static final int colorWhite(int r, int g, int b)
    {
        r = 255; g = 255; b = 255;
        return (r << 16 | g << 8 | b);
    }

    // Integer square root, bit by bit
    public static final int integerSqrt(int x)
    {
        // Builds the root from bit 128 down to bit 1, keeping each bit whose square stays within
        // x. Results are floor(sqrt(x)), at most 255. For 50: 128 to 8 are dropped, then 4 (16), 2
        // (36) and 1 (49) are kept, giving 7.
        int b = 128;
        int y = 0;

        for (int i = 1; i <= 8; ++i)
        {
            y += b;
            if ( y*y > x )
                y -= b;
            b >>= 1;
        }

        return y;
    }

    // Fills the ranking table with random rivals in three classes
    public final void resetRanks ()
    {
        // Row j gets id j and a random total. Rows 0 to 3 get 14 to 21, rows 4 to 6 get 23 to 29,
        // and rows 7 to 9 get 31 to 37, so the strongest rivals already sit in the top rows. Each
        // total is split into four parts, and the total is then summed again from them.
        for (byte j = 0; j < rankTable.length; ++j)
        {
            rankTable[j][0] = j;

            if (j < 4)
            {
                // A total of 21 splits into 5, 5, 5 and the rest, 6.
                rankTable[j][5] = (byte)((Math.abs(random.nextInt())%8) + 14);
                rankTable[j][1] = (byte)(rankTable[j][5]/4);
                rankTable[j][2] = (byte)(rankTable[j][5]/4);
                rankTable[j][3] = (byte)(rankTable[j][5]/4);
                rankTable[j][4] = (byte)(rankTable[j][5] - (rankTable[j][1] + rankTable[j][2] + rankTable[j][3]));
            }
            else if (j < 7)
            {
                rankTable[j][5] = (byte)((Math.abs(random.nextInt())%7) + 23);
                rankTable[j][4] = (byte)(rankTable[j][5]/4);
                rankTable[j][3] = (byte)(rankTable[j][5]/4);
                rankTable[j][1] = (byte)(rankTable[j][5]/4);
                rankTable[j][2] = (byte)(rankTable[j][5] - (rankTable[j][1] + rankTable[j][3] + rankTable[j][4]));
            }
            else
            {
                rankTable[j][5] = (byte)((Math.abs(random.nextInt())%7) + 31);
                rankTable[j][4] = (byte)(rankTable[j][5]/4);
                rankTable[j][3] = (byte)(rankTable[j][5]/4);
                rankTable[j][2] = (byte)(rankTable[j][5]/4);
                // Only 35 in this range leaves a rest of 11: the parts 8, 8, 8 become 10, 8, 10,
                // 8, and the total is summed to 36.
                switch( rankTable[j][5] - (rankTable[j][4] + rankTable[j][2] + rankTable[j][3]))
                {
                case 11:
                    rankTable[j][3] = 10;
                    rankTable[j][1] = 10;
                break;

                default:
                    rankTable[j][1] = (byte)( rankTable[j][5] - (rankTable[j][4] + rankTable[j][3] + rankTable[j][2]));
                break;
                }
            }

            rankTable[j][5] = (byte)(rankTable[j][1] + rankTable[j][2] + rankTable[j][3] + rankTable[j][4]);
        }
    }

    /**
     * Hiding the canvas pauses the MIDlet.
     */
    protected final void hideNotify ()
    {
        mainMidlet.pauseApp();
    }

    /**
     * Orientation is checked every time the canvas is shown. Wider than tall counts as landscape,
     * and a square screen counts as portrait.
     */
    protected final void showNotify ()
    {
        super.showNotify();

        int width = getWidth();
        int height = getHeight();

        portrait = true;

        if (width > height)
            portrait = false;
    }

    /**
     * Turning to landscape also pauses the MIDlet. Turning back only sets portrait, and the game
     * loop then resumes updates and drawing.
     */
    protected final void sizeChanged (int w, int h)
    {
        if (w > h)
        {
            portrait = false;
            mainMidlet.pauseApp();
        }
        else
        {
            portrait = true;
        }
    }

    /**
     * Touch goes to keyPad. The release coordinates are not passed on.
     */
    protected final void pointerPressed (int x, int y)
    {
        keyPad.pointerPressed (x, y);
    }

    protected final void pointerReleased (int x, int y)
    {
        keyPad.pointerReleased();
    }
}
