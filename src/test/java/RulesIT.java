/*
 * Checks single game rules on one level started for the whole class, with the loop held so nothing
 * moves unless a test calls it. Each test writes cells with board, calls the game's own methods
 * such as markMatches, update, nextLevel and spawnNextBlocks by reflection, then reads the result
 * back, often as text from marks. All tests share that one game object, so board resets the cells
 * and the play state before a layout is checked.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, on a level the host runs. The game loop is held, and each test lays
 * out the board and runs the game's own steps itself.
 */
public class RulesIT {
    /**
     * Values of the game's mode and pause fields as these tests set and compare them.
     */
    private static final int LEVEL_PAUSE = 1, LEVEL_OVER = 2, PAUSE_MOVE = 0, PAUSE_CHECK = 1, PAUSE_HIT = 2;

    private static Phone phone;
    private static Object game;

    @BeforeClass
    public static void startLevel() throws Exception {
        phone = Phone.start();
        game = phone.startLevel();
        synchronized (phone.controller) {
            // Set under the controller's lock so the change does not race a step of the loop.
            Phone.set(phone.controller, "paused", true);
        }
    }

    @AfterClass
    public static void stopGame() throws Exception {
        phone.stop();
    }

    private static Object cell(int column, int row) throws Exception {
        return ((Object[][]) Phone.get(game, "grid"))[column][row];
    }

    private static int number(Object target, String field) throws Exception {
        return ((Number) Phone.get(target, field)).intValue();
    }

    private static void fill(int column, int row, int colour) throws Exception {
        // A negative colour leaves the cell empty, type 0; any other value fills it with type 1
        // and that value as its colour, 10, 11 and 12 giving bomb, line and random blocks.
        Phone.call(cell(column, row), "setCellType", colour < 0 ? 0 : 1);
        Phone.call(cell(column, row), "setRandomResult", colour);
    }

    /**
     * Lays out the bottom rows of the board, the last string the bottom row: '.' empty, a digit a
     * colour, B a bomb, L a line block, R a random block. Nothing falls, and play waits for a move.
     */
    private static void board(String... rows) throws Exception {
        // The board is 11 rows by 7 columns; the first 11 minus rows.length rows are empty, so
        // board("000....") fills only row 10 and board() empties the board.
        for (int row = 0; row < 11; row++)
            for (int column = 0; column < 7; column++) {
                int line = row - (11 - rows.length);
                char c = line < 0 ? '.' : rows[line].charAt(column);
                fill(column, row, c == '.' ? -1 : c == 'B' ? 10 : c == 'L' ? 11 : c == 'R' ? 12 : c - '0');
            }
        ((Vector<?>) Phone.get(game, "currentMess")).clear();
        Phone.set(game, "mode", LEVEL_PAUSE);
        Phone.set(game, "pause", PAUSE_MOVE);
    }

    /** The bottom rows as board() takes them, with x for a cell marked to clear. */
    private static String[] marks(int rows) throws Exception {
        String[] lines = new String[rows];
        for (int line = 0; line < rows; line++) {
            StringBuilder text = new StringBuilder();
            for (int column = 0; column < 7; column++) {
                Object cell = cell(column, 11 - rows + line);
                int type = number(cell, "cellType");
                // Cell type 3 is shown as x, a filled cell as its colour digit and anything else
                // as a dot.
                text.append(type == 3 ? 'x' : type == 1 ? (char) ('0' + number(cell, "randomResult")) : '.');
            }
            lines[line] = text.toString();
        }
        return lines;
    }

    private static boolean markMatches() throws Exception {
        return (Boolean) Phone.call(game, "markMatches");
    }

    private static void updateUntilMove() throws Exception {
        // At most 100 updates, so a step that never returns to the move state cannot hang the
        // test.
        for (int i = 0; i < 100 && (number(game, "pause") != PAUSE_MOVE || number(game, "mode") != LEVEL_PAUSE); i++)
            Phone.call(game, "update");
    }

    @Test
    public void threeOfAColourMatchInARowAColumnAndBothDiagonalsButTwoDoNot() throws Exception {
        board("000....");
        assertTrue(markMatches());
        assertArrayEquals(new String[] {"xxx...."}, marks(1));

        board("1......", "1......", "1......");
        assertTrue(markMatches());
        assertArrayEquals(new String[] {"x......", "x......", "x......"}, marks(3));

        board("2......", ".2.....", "..2....");
        assertTrue(markMatches());
        assertArrayEquals(new String[] {"x......", ".x.....", "..x...."}, marks(3));

        board("....2..", "...2...", "..2....");
        assertTrue(markMatches());
        assertArrayEquals(new String[] {"....x..", "...x...", "..x...."}, marks(3));

        // Two alike in a row and two in a column, with a gap, mark nothing.
        board("00.0...", "01.....");
        assertFalse(markMatches());
        assertArrayEquals(new String[] {"00.0...", "01....."}, marks(2));
    }

    @Test
    public void aBombClearsItsColourBelowALineBlockItsSquareAndARandomBlockTakesAColour() throws Exception {
        // A bomb resting on a 1 marks itself and each 1 on this board, while the 0 stays.
        board(".B.....", "01.1..1");
        assertTrue(markMatches());
        assertArrayEquals(new String[] {".x.....", "0x.x..x"}, marks(2));

        // No three colours line up here, so each of the nine cells around the line block is marked
        // by it alone.
        board("012....", "1L2....", "201....");
        assertTrue(markMatches());
        assertArrayEquals(new String[] {"xxx....", "xxx....", "xxx...."}, marks(3));

        // A random block marks nothing and takes a colour from 0 up to the current selColor.
        board("R......");
        assertFalse(markMatches());
        int colour = number(cell(0, 10), "randomResult");
        assertTrue(colour >= 0 && colour < number(game, "selColor"));
    }

    @Test
    public void aClearLetsTheBlocksAboveFallAndChainWithTheComboScore() throws Exception {
        // The three 0s clear for 50, then the 1 above column 2 falls into row 10 and makes three
        // 1s for another 50, and the second clear in a chain adds 200, with sound 11 and a 200
        // vibration.
        board("..1....", "00011..");
        Phone.set(game, "score", 0);
        Phone.set(game, "comboCount", 0);
        phone.setStatic("com.nokia.mid.ui.DeviceControl", "lastVibraDuration", 0L);
        Phone.set(game, "pause", PAUSE_CHECK);
        updateUntilMove();
        assertArrayEquals(new String[] {".......", "......."}, marks(2));
        assertEquals(50 + 50 + 200, number(game, "score"));
        assertEquals(2, number(game, "maxCombo"));
        assertTrue((Boolean) Phone.get(game, "showCombo"));
        assertEquals(11, phone.getStatic("SoundManager", "currentSound"));
        assertEquals(200L, phone.getStatic("com.nokia.mid.ui.DeviceControl", "lastVibraDuration"));
    }

    @Test
    public void thePaletteGrowsEveryTwoLevelsAndThePieceFallsFaster() throws Exception {
        // Each entry is level, colour count and drop delay: one colour more every two levels from
        // level 3 up to 10, and a delay of 1 at the start rising to 9 at level 50.
        int[][] levelColoursSpeed = {{1, 3, 1}, {2, 3, 1}, {3, 4, 1}, {14, 9, 3}, {15, 10, 3}, {50, 10, 9}};
        for (int[] expected : levelColoursSpeed) {
            Phone.set(game, "level", expected[0] - 1);
            Phone.call(game, "nextLevel");
            assertEquals(expected[0], number(game, "level"));
            assertEquals("colours at level " + expected[0], expected[1], number(game, "selColor"));
            assertEquals("speed at level " + expected[0], expected[2], number(game, "dropDelay"));
        }
    }

    @Test
    public void aGarbageRowRisesFromLevelSixAndRowsStartFilledFromLevelTen() throws Exception {
        // Level 5 adds no row; at level 6 one update lifts the bottom 0 to row 9 and fills row 10
        // without a gap.
        for (int level = 5; level <= 6; level++) {
            board("0......");
            Phone.call(game, "spawnNextBlocks");
            Phone.set(game, "level", level);
            Phone.set(game, "animDelay", 300);
            Phone.call(game, "update");
            String[] bottom = marks(2);
            assertEquals("level " + level, level == 6, bottom[0].startsWith("0") && !bottom[1].contains("."));
        }

        board("000....");
        markMatches();
        Phone.set(game, "clearedTotal", 0);
        Phone.set(game, "animDelay", 300);
        // While a clear is shown the count of cleared blocks is updated but no row rises; the row
        // comes once play is back at the move state.
        Phone.set(game, "pause", PAUSE_HIT);
        Phone.set(game, "hitFrame", 8);
        Phone.call(game, "update");
        assertEquals("a row waits while a clear is shown", 3, number(game, "clearedTotal"));
        updateUntilMove();
        Phone.call(game, "update");
        assertFalse(marks(1)[0].contains("."));

        // From an empty board, applyMode takes level 9 to 10, which starts with the bottom row
        // filled and row 9 empty.
        board();
        Phone.set(game, "level", 9);
        Phone.call(game, "applyMode");
        assertEquals(10, number(game, "level"));
        assertFalse(marks(1)[0].contains("."));
        assertEquals(0, number(cell(0, 9), "cellType"));
    }

    @Test
    public void aMoveIsRefusedAtTheWallAndBesideAFilledCell() throws Exception {
        board();
        Phone.call(game, "spawnNextBlocks");
        Object bottom = ((Vector<?>) Phone.get(game, "currentMess")).get(0);
        // Two Lefts take the piece from column 2 to 0 and the third is refused at the wall; a
        // filled cell in column 1, row 1 refuses the move back right.
        phone.key(Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(0, number(bottom, "pixelX"));
        fill(1, 1, 0);
        phone.key(Phone.RIGHT);
        assertEquals(0, number(bottom, "pixelX"));
    }

    @Test
    public void aFilledSpawnCellEndsTheLevel() throws Exception {
        // Eleven rows lay out the whole board, with only the top cell of column 2, where pieces
        // start, filled; one check step ends the level.
        board("..0....", ".......", ".......", ".......", ".......", ".......", ".......", ".......",
                ".......", ".......", ".......");
        Phone.set(game, "pause", PAUSE_CHECK);
        Phone.call(game, "update");
        assertEquals(LEVEL_OVER, number(game, "mode"));
    }

    @Test
    public void aTyingScoreDoesNotPlaceAndAPlacingOneShiftsTheRestDownInBothStores() throws Exception {
        Object data = Phone.get(phone.controller, "gameData");
        // Score 0 only ties the table's zeros and does not place; the second 5 ties the first and
        // goes below it, so ONE stays first, TWO is second and AAA moves to third.
        Phone.call(data, "setScore", 0);
        assertFalse((Boolean) Phone.call(data, "isHighScore"));
        for (String name : new String[] {"ONE", "TWO"}) {
            Phone.call(data, "setScore", 5);
            assertTrue((Boolean) Phone.call(data, "isHighScore"));
            Phone.call(data, "addHighScore", name);
        }
        assertEquals("5", Phone.text("HighScore", 1));
        assertEquals("TWO", Phone.text("HighScoreName", 2));
        assertEquals("5", Phone.text("HighScore", 2));
        assertEquals("AAA", Phone.text("HighScoreName", 3));
        assertEquals("0", Phone.text("HighScore", 3));
    }

    @Test
    public void wrapTextBreaksAtANewlineAtTheLastSpaceAndInsideAWordTooLong() throws Exception {
        Object font = phone.getStatic("GameData", "smallFont");
        // At width 30 a newline ends a line, shown as a space, a word too long for a line is cut,
        // and otherwise a line breaks after its last space.
        assertArrayEquals(new String[] {"aa ", "aaaaa", "aa b"},
                (String[]) Phone.call(font, "wrapText", "aa\naaaaaaa b".toCharArray(), 30));
        assertArrayEquals(new String[] {"aa ", "aaaa ", "bb"},
                (String[]) Phone.call(font, "wrapText", "aa aaaa bb".toCharArray(), 30));
    }
}
