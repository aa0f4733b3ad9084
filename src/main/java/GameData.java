/**
 * Keeps the game's saved state (level, stage, score, a quality setting and a ten-place high-score
 * table) in record stores through RecordStoreUtil. Each store is created with defaults on first
 * run and read back on later runs. The constructor loads stage, high scores and quality, then
 * builds two bitmap fonts from the static glyph tables. Score and quality are static, so every
 * instance shares them. isHighScore must run before addHighScore, because it picks the slot that
 * addHighScore fills.
 */
public final class GameData {
    /**
     * Parallel to charset: entry i is the pixel width of charset[i].
     */
    public static final byte[] charWidths;

    public static final char[] charset;

    public static final byte[] smallDigitWidths;

    public static final char[] digitChars;

    public static final byte[] largeDigitWidths;

    public static final char[] digitSymbols;

    /**
     * Index 0 is the best score, and index i is kept in record i+1 of HighScore as decimal text.
     */
    private int[] highScores = new int[10];

    private String[] highScoreNames = new String[10];

    /**
     * Set only by isHighScore and read by addHighScore to know where to insert.
     */
    private int highScoreIndex;

    private byte stage = 0;

    private int bonus;

    public static BitmapFont smallFont;

    public static BitmapFont largeFont;

    private byte level;

    /**
     * Static, so it is shared by every GameData and kept when a new one is built in the same run.
     */
    private static int score;

    private static int quality;

    public GameData() {
	this.loadStage();
	this.loadHighScores();
	loadQuality();
	// Both fonts share one width table and charset and differ only in image id, so the glyphs in
	// image 6 must have the same widths as those in image 5.
	smallFont = new BitmapFont((short)5, charWidths, (byte)8, charset);
	largeFont = new BitmapFont((short)6, charWidths, (byte)8, charset);
    }
    
    private final void loadQuality() {
	// Record 1 holds quality as four bytes; a first run stores the default 2.
	if (RecordStoreUtil.recordStoreExists("GameQuality")) {
	    byte[] data = RecordStoreUtil.getRecord("GameQuality", 1);
	     quality = RecordStoreUtil.bytesToInt(data[0], data[1], data[2], data[3]);
	} else {
	    RecordStoreUtil.createRecordStore("GameQuality");
	     quality = 2;
	    RecordStoreUtil.addRecord("GameQuality", RecordStoreUtil.intToBytes(quality));
	}
    }
    
    public final void saveQuality() {
	RecordStoreUtil.setRecord("GameQuality", 1, RecordStoreUtil.intToBytes(quality));
    }

    private final void loadStage() {
	if (RecordStoreUtil.recordStoreExists("Stage")) {
	    byte[] data = RecordStoreUtil.getRecord("Stage", 1);
	    // Record 1 of Stage holds level and stage as single bytes, and record 2 holds the score as
	    // decimal text.
	    this.level = data[0];
	    this.stage = data[1];
	    // The stored text must be a valid integer or parseInt throws NumberFormatException.
	    score = Integer.parseInt(new String(RecordStoreUtil.getRecord("Stage", 2)));
	} else {
	    RecordStoreUtil.createRecordStore("Stage");
	    // On first run the current level and stage are written before the score, so they take
	    // record ids 1 and 2, the ids saveStage later overwrites.
	    RecordStoreUtil.addRecord("Stage", new byte[] {
		this.level,
		this.stage
	    });
	    RecordStoreUtil.addRecord("Stage", String.valueOf(score).getBytes());
	}
    }

    private final void loadHighScores() {
	if (RecordStoreUtil.recordStoreExists("HighScore") && RecordStoreUtil.recordStoreExists("HighScoreName")) {
	    for (int i = 0; i < 10; i++) {
		this.highScores[i] = Integer.parseInt(new String(RecordStoreUtil.getRecord("HighScore", i + 1)));
		this.highScoreNames[i] = new String(RecordStoreUtil.getRecord("HighScoreName", i + 1));
	    }
	} else {
	    // The default table is ten scores of 0, each named AAA.
	    RecordStoreUtil.createRecordStore("HighScore");
	    RecordStoreUtil.createRecordStore("HighScoreName");
	    int i;
	    for (i = 0; i < 10; i++) {
		RecordStoreUtil.addRecord("HighScore", "0".getBytes());
		this.highScores[i] = 0;
	    }
	    for (int j = 0; j < 10; j++) {
		RecordStoreUtil.addRecord("HighScoreName", "AAA".getBytes());
		this.highScoreNames[j] = "AAA";
	    }
	}
    }

    public final void saveStage() {
	RecordStoreUtil.setRecord("Stage", 1, new byte[] {
	    level,
	    stage
	});
	RecordStoreUtil.setRecord("Stage", 2, String.valueOf(score).getBytes());
    }

    public final boolean isHighScore() {
	boolean b = false;
	// Finds the first slot whose score is strictly lower, so a tie does not beat an entry: against
	// 500,300,200 a score of 300 takes index 2. If nothing is beaten it returns false and leaves
	// highScoreIndex unchanged.
	for (int i = 0; i < 10; i++) {
	    if (score <= this.highScores[i]) {
		continue;
	    }
	    this.highScoreIndex = i;
	    b = true;
	    break;
	}
	return b;
    }

    public final void addHighScore(String name) {
	// Moves each entry below the insertion point down one place, which drops the tenth.
	for (int i = 9; i > this.highScoreIndex; i--) {
	    this.highScores[i] = this.highScores[i - 1];
	}
	for (int i = 9; i > this.highScoreIndex; i--) {
	    this.highScoreNames[i] = this.highScoreNames[i - 1];
	}
	this.highScores[this.highScoreIndex] = score;
	this.highScoreNames[this.highScoreIndex] = name;
	// Rewrites all ten records, because the shift moved every entry below the new one.
	for (int i = 0; i < 10; i++) {
	    RecordStoreUtil.setRecord("HighScore", i + 1, String.valueOf(this.highScores[i]).getBytes());
	}
	for (int i = 0; i < 10; i++) {
	    RecordStoreUtil.setRecord("HighScoreName", i + 1, this.highScoreNames[i].getBytes());
	}
    }

    public final int getHighScoreIndex() {
	return this.highScoreIndex;
    }

    public final void setQuality(int quality) {
	GameData.quality = quality;
    }
    
    public final int getQuality(){
	return GameData.quality;
    }

    /**
     * Returns the live array, so changes the caller makes alter the table.
     */
    public final int[] getHighScores() {
	return this.highScores;
    }

    public final void setLevel(byte level) {
	this.level = level;
    }

    public final byte getLevel() {
	return this.level;
    }

    public final int getScore() {
	return score;
    }

    public final void setScore(int score) {
	GameData.score = score;
    }

    public final int getStage() {
	return stage;
    }

    public final void setStage(byte stage) {
	this.stage = stage;
    }

    public final String[] getHighScoreNames() {
	return this.highScoreNames;
    }

    public final int getBonus() {
	return this.bonus;
    }

    public final void setBonus(int bonus) {
	this.bonus = bonus;
    }

    static {
	// The order of this string is the glyph order that charWidths and the font images follow.
	charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.:!?/()'+-=*#&% ".toCharArray();
	charWidths = new byte[] {
	    7,
	    7,
	    6,
	    7,
	    6,
	    6,
	    6,
	    7,
	    3,
	    5,
	    7,
	    6,
	    8,
	    7,
	    7,
	    7,
	    7,
	    7,
	    7,
	    7,
	    7,
	    7,
	    8,
	    7,
	    7,
	    6,
	    6,
	    6,
	    5,
	    6,
	    6,
	    4,
	    6,
	    6,
	    3,
	    4,
	    6,
	    3,
	    9,
	    6,
	    6,
	    6,
	    6,
	    5,
	    5,
	    4,
	    6,
	    6,
	    8,
	    6,
	    6,
	    6,
	    6,
	    4,
	    6,
	    6,
	    6,
	    6,
	    6,
	    6,
	    6,
	    6,
	    3,
	    3,
	    3,
	    3,
	    6,
	    4,
	    4,
	    4,
	    3,
	    6,
	    6,
	    6,
	    6,
	    6,
	    7,
	    7,
	    5
	};
	// One width per digit 0 to 9, in the order of digitChars.
	smallDigitWidths = new byte[] {
	    6,
	    3,
	    6,
	    6,
	    6,
	    6,
	    6,
	    6,
	    6,
	    6
	};
	digitChars = "0123456789".toCharArray();
	largeDigitWidths = new byte[] {
	    12,
	    9,
	    11,
	    10,
	    11,
	    11,
	    10,
	    10,
	    10,
	    9
	};
	digitSymbols = "0123456789".toCharArray();
    }
}
