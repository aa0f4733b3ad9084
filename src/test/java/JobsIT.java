/*
 * Drives the game end to end through Phone: each test starts the MIDlet in the headless host,
 * sends key codes, and checks the controller's screen number, fields of the current screen read by
 * reflection, the current sound, the last vibration length and the record stores. The small
 * helpers wrap those reflective reads so the tests read as steps of play. Tests that play a level
 * first give the falling piece known colours with colourPiece, so where it lands and what it
 * matches is fixed. The After method stops the loop each test started.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/JOBS.md, each through the MIDlet as the host runs it. */
public class JobsIT {
    /**
     * Keypad digits arrive as their character codes, '0' being 48; the arrow and soft keys come
     * from Phone.
     */
    private static final int KEY_0 = 48, KEY_2 = 50, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;
    /**
     * Values of the game's mode field (1 a level in play, 2 game over, 3 a level cleared) and of
     * its pause field (0 waiting for the player's move).
     */
    private static final int LEVEL_PAUSE = 1, LEVEL_OVER = 2, GAME_CLEAR = 3, PAUSE_MOVE = 0;

    /**
     * One host session per test; set to null by a test that ends the MIDlet itself.
     */
    private Phone phone;

    @After
    public void stopGame() throws Exception {
        // Skipped when the test already ended the MIDlet, as the main menu test does.
        if (phone != null)
            phone.stop();
    }

    private int sound() throws Exception {
        // Index of the sound SoundManager last started; the tests expect -1 when sound is off or
        // the game is paused.
        return (Integer) phone.getStatic("SoundManager", "currentSound");
    }

    private long vibra() throws Exception {
        // Length of the last vibration the device class recorded, 200 after vibration is switched
        // on and 0 when it is off.
        return (Long) phone.getStatic("com.nokia.mid.ui.DeviceControl", "lastVibraDuration");
    }

    private String[] items() throws Exception {
        return (String[]) Phone.get(phone.screen(), "items");
    }

    private int selected() throws Exception {
        return (Integer) Phone.get(phone.screen(), "selected");
    }

    /**
     * Any numeric field is read as an int, so byte, short and long fields compare with int
     * literals alike.
     */
    private static int number(Object target, String field) throws Exception {
        return ((Number) Phone.get(target, field)).intValue();
    }

    /**
     * Block 0 is the bottom block of the falling piece.
     */
    private static Vector<?> piece(Object game) throws Exception {
        return (Vector<?>) Phone.get(game, "currentMess");
    }

    /**
     * The grid is indexed column first; row 10 is the bottom row the pieces land on.
     */
    private static Object cell(Object game, int column, int row) throws Exception {
        return ((Object[][]) Phone.get(game, "grid"))[column][row];
    }

    /** Waits for a new piece in play and gives its blocks, top block last, these colours. */
    private static void colourPiece(Object game, int... colours) throws Exception {
        // Colours are set only once a fresh piece is waiting for moves, so they apply to that
        // piece and not to one still landing.
        Phone.await("a piece in play", () -> number(game, "mode") == LEVEL_PAUSE && number(game, "pause") == PAUSE_MOVE);
        for (int i = 0; i < colours.length; i++)
            Phone.call(piece(game).get(i), "setRandomResult", colours[i]);
    }

    /** From the stage select, drops pieces coloured 0, 1, 2 into column 2 until the game is over. */
    private void gameOver(Object game) throws Exception {
        phone.key(Phone.FIRE);
        // Colours 0, 1, 2 from the bottom never put three alike in one column, so column 2 only
        // fills until a new piece has no room and the mode turns to game over.
        while (number(game, "mode") != LEVEL_OVER) {
            colourPiece(game, 0, 1, 2);
            Object bottom = piece(game).get(0);
            phone.key(KEY_0);
            // Comparing block objects tells a new piece from the old one, whose pixel position
            // alone would not.
            Phone.await("the piece lands", () -> number(game, "mode") == LEVEL_OVER || piece(game).get(0) != bottom);
        }
    }

    /** From the main menu, a new game played until it is over, with the given score. */
    private void gameOverWithScore(int score) throws Exception {
        phone.openMenuItem("New Game");
        Object game = phone.screen();
        gameOver(game);
        // Set after the game is over and before Fire leaves it, so the saved score and the high
        // score check use this value, as the game over test shows with 0 and 120.
        Phone.set(game, "score", score);
    }

    @Test
    public void startAsksForSoundThenFadesInTheSplashAndTitleAndAKeyOpensTheMenu() throws Exception {
        phone = Phone.start();
        // Screen 0 is the "Enable Sound?" question; Left soft answers yes and stores 1 as the
        // first byte of GameEffect record 1.
        assertEquals(0, phone.state());
        phone.key(Phone.LEFT_SOFT);
        assertEquals(1, Phone.record("GameEffect", 1)[0]);
        assertEquals(1, phone.state());
        Image[] images = (Image[]) Phone.get(Phone.call(phone.controller, "getPainter"), "images");
        int[] pixel = new int[1];
        // Image 3 is rebuilt while the splash fades, so its first pixel's blue part rising above
        // 128 shows the fade under way; once screen 2 is reached it rests at 128.
        Phone.await("the splash is faded toward white", () -> {
            images[3].getRGB(pixel, 0, 1, 0, 0, 1, 1);
            return (pixel[0] & 255) > 128;
        });
        phone.awaitState(2);
        images[3].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(128, pixel[0] & 255);
        assertEquals(0, sound());
        // Any key on the title, here 5, opens the main menu, screen 3.
        phone.key(KEY_5);
        assertEquals(3, phone.state());
    }

    @Test
    public void mainMenuCyclesItemsOpensOneAndRightSoftEndsTheMidlet() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        // From Continue, two steps left pass New Game and wrap to About, and 6 steps right back to
        // New Game, so the item list wraps both ways.
        phone.key(Phone.RIGHT);
        assertEquals("Continue", items()[selected()]);
        phone.key(Phone.LEFT, Phone.LEFT);
        assertEquals("About", items()[selected()]);
        phone.key(KEY_6);
        assertEquals("New Game", items()[selected()]);
        // Left soft opens the selected item as Fire does; About is screen 9.
        phone.key(Phone.LEFT, Phone.LEFT_SOFT);
        assertEquals(9, phone.state());
        phone.key(Phone.RIGHT_SOFT);
        phone.awaitState(3);
        phone.key(Phone.RIGHT_SOFT);
        // Right soft on the main menu ends the game and the host's launcher becomes the current
        // MIDlet.
        Phone.await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("Launcher"));
        phone = null;
    }

    @Test
    public void settingsApplySaveSetTheSpeedAndLoadAtTheNextStart() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.openMenuItem("Settings");
        assertEquals(4, phone.state());
        assertArrayEquals(new String[] {"Sound On", "Vibration On", "Quality High"}, items());
        // Right moves to the next item and Fire toggles it; turning vibration back on vibrates for
        // 200.
        phone.key(Phone.RIGHT, Phone.FIRE);
        assertEquals("Vibration Off", items()[1]);
        phone.key(Phone.FIRE);
        assertEquals("Vibration On", items()[1]);
        assertEquals(200, vibra());
        // Quality steps from High to Low, wrapping 2 to 0, and the next Right wraps from the last
        // item to Sound.
        phone.key(Phone.RIGHT, Phone.FIRE);
        assertEquals("Quality Low", items()[2]);
        phone.key(Phone.RIGHT, Phone.FIRE);
        assertEquals("Sound Off", items()[0]);
        // Right soft saves the settings and goes back to the main menu: sound off as the first
        // byte of GameEffect record 1, quality 0 as byte 3 of GameQuality record 1, and a tick
        // rate of 2.
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, phone.state());
        assertEquals(0, Phone.record("GameEffect", 1)[0]);
        assertEquals(0, Phone.record("GameQuality", 1)[3]);
        assertEquals(2, number(phone.controller, "tickRate"));

        // After a restart the tick rate is 2 again, so the quality is read back from the store at
        // start.
        phone = phone.restart();
        phone.key(Phone.LEFT_SOFT);
        phone.awaitState(2);
        assertEquals(2, number(phone.controller, "tickRate"));
    }

    @Test
    public void instructionsAndAboutWrapToTheBoxScrollWhileHeldAndGoBack() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.openMenuItem("Instructions");
        assertEquals(8, phone.state());
        Object font = phone.getStatic("GameData", "smallFont");
        // Every wrapped line, trimmed, must measure at most 105 pixels in the small font.
        for (String line : items()) {
            char[] chars = line.trim().toCharArray();
            assertTrue(line, (Integer) Phone.call(font, "getTextWidth", chars, 0, chars.length) <= 105);
        }
        // Holding Down keeps scrolling until at least three lines have passed; after release the
        // top line stays put for 700 ms, and 2 scrolls back by one.
        phone.press(Phone.DOWN);
        Phone.await("the held key repeats", () -> selected() >= 3);
        phone.release(Phone.DOWN);
        int held = selected();
        Thread.sleep(700);
        assertEquals(held, selected());
        phone.key(KEY_2);
        assertEquals(held - 1, selected());
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, phone.state());
        phone.openMenuItem("About");
        assertTrue(Arrays.stream(items()).anyMatch(line -> line.trim().equals("V.1.0.0")));
    }

    @Test
    public void highScoreTableShowsTheStoredNamesAndScores() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.openMenuItem("High Score");
        assertEquals(7, phone.state());
        // A fresh table holds AAA with score 0 in its tenth and last place.
        assertEquals("AAA", ((String[]) Phone.get(phone.screen(), "highScoreNames"))[9]);
        assertEquals("0", Phone.text("HighScore", 10));
        phone.key(Phone.RIGHT_SOFT);
        // Record 1 of each store is written as the bytes of its text, to show the table is read
        // from these stores at the next start.
        RecordStore names = RecordStore.openRecordStore("HighScoreName", false);
        names.setRecord(1, "BOB".getBytes(), 0, 3);
        names.closeRecordStore();
        RecordStore scores = RecordStore.openRecordStore("HighScore", false);
        scores.setRecord(1, "4321".getBytes(), 0, 4);
        scores.closeRecordStore();

        phone = phone.restart();
        phone.toMainMenu();
        phone.openMenuItem("High Score");
        assertEquals("BOB", ((String[]) Phone.get(phone.screen(), "highScoreNames"))[0]);
        assertEquals(4321, ((int[]) Phone.get(phone.screen(), "highScores"))[0]);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, phone.state());
    }

    @Test
    public void newGameSelectsAStageWithItsMusicGoesBackOrStartsLevelOne() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.openMenuItem("New Game");
        // Stage select is screen 10, with stage 0 playing sound 1.
        assertEquals(10, phone.state());
        Object game = phone.screen();
        assertEquals(1, sound());
        // Each stage plays sound stage + 1; two steps left from stage 1 pass 0 and wrap to 2, so
        // there are three stages.
        phone.key(Phone.RIGHT);
        assertEquals(1, number(game, "stage"));
        assertEquals(2, sound());
        phone.key(Phone.LEFT, Phone.LEFT);
        assertEquals(2, number(game, "stage"));
        assertEquals(3, sound());
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, phone.state());
        assertEquals(0, sound());

        phone.openMenuItem("New Game");
        phone.key(Phone.FIRE);
        game = phone.screen();
        // Fire starts level 1 of the chosen stage with a piece in play.
        assertEquals(LEVEL_PAUSE, number(game, "mode"));
        assertEquals(1, number(game, "level"));
    }

    @Test
    public void pieceFallsMovesTurnsDropsAndLandsAndTheNextPieceFollows() throws Exception {
        phone = Phone.start();
        Object game = phone.startLevel();
        colourPiece(game, 0, 1, 2);
        Object bottom = piece(game).get(0);
        // The piece starts at pixel x 32, column 2, and each move shifts it one 16-pixel column.
        assertEquals(32, number(bottom, "pixelX"));
        int y = number(bottom, "pixelY");
        Phone.await("the piece falls", () -> number(bottom, "pixelY") > y);
        assertEquals(1, number(game, "dropDelay"));
        phone.key(Phone.LEFT);
        assertEquals(16, number(bottom, "pixelX"));
        phone.key(KEY_6);
        assertEquals(32, number(bottom, "pixelX"));
        // Up turns the piece: colours 0, 1, 2 from the bottom become 2, 0, 1.
        phone.key(Phone.UP);
        assertEquals(2, number(piece(game).get(0), "randomResult"));
        // Holding 8 sets the drop delay to 8; release restores the level's 1.
        phone.press(KEY_8);
        assertEquals(8, number(game, "dropDelay"));
        phone.release(KEY_8);
        assertEquals(1, number(game, "dropDelay"));
        // Cloned so the check keeps the blocks named before the drop, whatever the game then puts
        // in nextMess.
        Object[] next = ((Object[]) Phone.get(game, "nextMess")).clone();
        phone.key(KEY_0);
        Phone.await("the next piece", () -> piece(game).get(0) == next[0]);
        // The turned piece lands in column 2 with 2 in row 10, 0 in row 9 and 1 in row 8.
        assertEquals(1, number(cell(game, 2, 10), "cellType"));
        assertEquals(2, number(cell(game, 2, 10), "randomResult"));
        assertEquals(1, number(cell(game, 2, 8), "randomResult"));
        // Counts the threads running GameScreen.run; exactly one game loop may be running.
        long loops = Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("GameScreen") && f.getMethodName().equals("run")))
                .count();
        assertEquals(1, loops);
    }

    @Test
    public void threeOfAColourInARowClearAndScore() throws Exception {
        phone = Phone.start();
        Object game = phone.startLevel();
        colourPiece(game, 0, 1, 2);
        // The cells are changed under the controller's lock, as every edit these tests make to
        // state the loop reads.
        synchronized (phone.controller) {
            // Colour 0 in columns 0 and 1 of the bottom row, so the dropped piece's bottom 0 in
            // column 2 completes a row of three worth 50.
            for (int column = 0; column < 2; column++) {
                Phone.call(cell(game, column, 10), "setCellType", 1);
                Phone.call(cell(game, column, 10), "setRandomResult", 0);
            }
        }
        phone.key(KEY_0);
        Phone.await("the row clears", () -> number(cell(game, 0, 10), "cellType") == 0);
        assertEquals(50, number(game, "score"));
        // After the clear the piece's 1 and 2 fall one row, into rows 10 and 9.
        Phone.await("the blocks above fall", () -> number(cell(game, 2, 10), "randomResult") == 1
                && number(cell(game, 2, 9), "randomResult") == 2 && number(game, "pause") == PAUSE_MOVE);
        assertEquals(1, number(cell(game, 2, 10), "cellType"));
    }

    @Test
    public void fiftyClearedBlocksEndTheLevelWithTheBonusAndAKeyStartsTheNext() throws Exception {
        phone = Phone.start();
        Object game = phone.startLevel();
        // Three 0s in one column clear three blocks, taking the count from 47 to 50, which ends
        // the level.
        colourPiece(game, 0, 0, 0);
        Phone.set(game, "clearedTotal", 47);
        phone.key(KEY_0);
        Phone.await("the level is clear", () -> number(game, "mode") == GAME_CLEAR);
        // The bonus for this clear is 1000, and the score is the 50 for the three blocks plus that
        // bonus.
        assertEquals(500 + 50 * 10, number(game, "bonusScore"));
        assertEquals(50 + 1000, number(game, "score"));
        phone.key(Phone.FIRE);
        assertEquals(LEVEL_PAUSE, number(game, "mode"));
        assertEquals(2, number(game, "level"));

        // Clearing level 50 and pressing Fire plays level 50 again, the score unchanged.
        Phone.set(game, "level", 50);
        colourPiece(game, 0, 0, 0);
        Phone.set(game, "clearedTotal", 47);
        phone.key(KEY_0);
        Phone.await("level 50 is clear", () -> number(game, "mode") == GAME_CLEAR);
        int score = number(game, "score");
        phone.key(Phone.FIRE);
        Object bottom = piece(game).get(0);
        Phone.await("the piece falls", () -> number(bottom, "pixelY") > 0);
        assertEquals("level 50 is played again", LEVEL_PAUSE, number(game, "mode"));
        assertEquals(50, number(game, "level"));
        assertEquals(score, number(game, "score"));
    }

    @Test
    public void gameOverSavesAndGoesToNameEntryWhenTheScoreMakesTheTable() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        gameOverWithScore(0);
        // Game over plays sound 12; with score 0, Fire goes back to the main menu and record 2 of
        // Stage holds "0".
        assertEquals(12, sound());
        phone.key(Phone.FIRE);
        assertEquals(3, phone.state());
        assertEquals("0", Phone.text("Stage", 2));
        phone.openMenuItem("High Score");
        assertEquals(0, Phone.call(Phone.get(phone.screen(), "gameData"), "getBonus"));
        phone.key(Phone.RIGHT_SOFT);

        // Score 120 beats the table's zeros, so Fire opens the name entry, screen 7, and getBonus
        // gives 1.
        gameOverWithScore(120);
        phone.key(Phone.FIRE);
        assertEquals(7, phone.state());
        assertEquals("120", Phone.text("Stage", 2));
        assertEquals(0, Phone.record("Stage", 1)[0]);
        assertEquals(1, Phone.call(Phone.get(phone.screen(), "gameData"), "getBonus"));
    }

    @Test
    public void nameEntryEditsTheNameAndSavesItAtItsRank() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        gameOverWithScore(120);
        phone.key(Phone.FIRE);
        phone.awaitState(7);
        // Up twice turns the first letter from A to C, 2 acts as Up on the second letter, and two
        // Rights end on the third, where Down turns A to a space; Left soft saves "CB ".
        phone.key(Phone.UP, Phone.UP, Phone.RIGHT, KEY_2, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals(3, phone.state());
        // The new entry takes rank 1 and the former first entry, AAA with 0, moves down to rank 2.
        assertEquals("CB ", Phone.text("HighScoreName", 1));
        assertEquals("120", Phone.text("HighScore", 1));
        assertEquals("AAA", Phone.text("HighScoreName", 2));
        assertEquals("0", Phone.text("HighScore", 2));
    }

    @Test
    public void pauseSavesOpensThePauseMenuAndTheSameBoardResumes() throws Exception {
        phone = Phone.start();
        Object game = phone.startLevel();
        colourPiece(game, 0, 1, 2);
        Phone.set(game, "score", 70);
        // Right soft in play opens the pause menu, screen 6, saves the score as record 2 of Stage
        // and stops the sound.
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(6, phone.state());
        assertArrayEquals(new String[] {"Resume Game", "Settings", "Back to Title"}, items());
        assertEquals("70", Phone.text("Stage", 2));
        assertEquals(-1, sound());
        // Settings from the pause menu is screen 5, not the main menu's 4, and Right soft returns
        // to the pause menu.
        phone.key(Phone.RIGHT, Phone.FIRE);
        assertEquals(5, phone.state());
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(6, phone.state());
        phone.key(Phone.FIRE);
        // Resume shows the same game object, not a new level.
        assertSame(game, phone.screen());

        // Left soft in play goes to the main menu, whose first item becomes Resume Game.
        phone.key(Phone.LEFT_SOFT);
        assertEquals(3, phone.state());
        assertEquals("Resume Game", items()[0]);
        phone.key(Phone.FIRE);
        assertSame(game, phone.screen());

        // Hiding the display also opens the pause menu with the sound stopped.
        phone.hide();
        assertEquals(6, phone.state());
        assertEquals(-1, sound());
        phone.show();
        // Waits until the loop has handled the show before Fire resumes the game.
        Phone.await("the loop goes on", () -> !(Boolean) Phone.get(phone.controller, "resumePending"));
        phone.key(Phone.FIRE);
        assertSame(game, phone.screen());
        assertEquals(70, number(game, "score"));
    }

    @Test
    public void continueLoadsTheSavedStageLevelAndScore() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.openMenuItem("New Game");
        // Left from stage 0 wraps to stage 2.
        phone.key(Phone.LEFT, Phone.FIRE);
        Object game = phone.screen();
        Phone.await("level 1", () -> number(game, "level") == 1);
        Phone.set(game, "level", 4);
        Phone.set(game, "score", 960);
        colourPiece(game, 0, 1, 2);
        // Left soft saves stage, level and score, which Continue loads after the restart, back on
        // screen 10 with a piece in play.
        phone.key(Phone.LEFT_SOFT);
        phone.awaitState(3);

        phone = phone.restart();
        phone.toMainMenu();
        phone.openMenuItem("Continue");
        Object continued = phone.screen();
        assertEquals(10, phone.state());
        assertEquals(4, number(continued, "level"));
        assertEquals(2, number(continued, "stage"));
        assertEquals(960, number(continued, "score"));
        assertEquals(LEVEL_PAUSE, number(continued, "mode"));
    }

    @Test
    public void soundManagerPlaysAndStopsTheBankSoundsAndVibratesOnlyWhenOn() throws Exception {
        phone = Phone.start();
        // Right soft answers no to the sound question, storing 0, and the splash and title stay
        // silent.
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.record("GameEffect", 1)[0]);
        phone.awaitState(2);
        assertEquals(-1, sound());
        phone.key(Phone.FIRE);
        phone.openMenuItem("Settings");
        // Fire turns sound on, Right and Fire turn vibration off, and Right soft saves, storing 0
        // as the first byte of GameEffect record 2.
        phone.key(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.RIGHT_SOFT);
        assertEquals(0, Phone.record("GameEffect", 2)[0]);
        Object[] sounds = (Object[]) phone.getStatic("SoundManager", "sounds");
        Object title = sounds[0];
        assertEquals(0, sound());
        assertEquals(0, Phone.call(title, "getState"));

        phone.openMenuItem("New Game");
        // Starting New Game moves the title sound's state from 0 to 1 while stage sound 1 reports
        // 0.
        assertEquals(1, Phone.call(title, "getState"));
        assertEquals(0, Phone.call(sounds[1], "getState"));
        gameOver(phone.screen());
        assertEquals(12, sound());
        // With vibration off, game over records no vibration.
        assertEquals(0L, vibra());
    }

    @Test
    public void aLargerDisplayCentresThePlayAreaAndFillsTheMargins() throws Exception {
        // On a 240 by 320 display the 176 by 208 play area sits at x 32 and y 56, half the spare
        // width and height.
        phone = Phone.start("--resizableDevice", "240", "320");
        phone.key(Phone.LEFT_SOFT);
        phone.awaitState(2);
        // The image is filled white first, so any margin pixel the game did not paint would stay
        // white.
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        synchronized (phone.controller) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().paint(g);
        }
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        // One point in each margin (top, left, right, bottom) must be black.
        assertEquals(0, rgb[10 * 240 + 100] & 0xffffff);
        assertEquals(0, rgb[100 * 240 + 10] & 0xffffff);
        assertEquals(0, rgb[100 * 240 + 230] & 0xffffff);
        assertEquals(0, rgb[300 * 240 + 100] & 0xffffff);
        // Play-area pixel (100, 100) sits at display (132, 156) once offset by 32 and 56.
        assertEquals(0x202020, rgb[(56 + 100) * 240 + 32 + 100] & 0xffffff);
    }
}
