/*
 * Runs a falling-block matching game on a 7-by-11 board, where after a stage is picked a
 * three-block piece falls into column 2 and lines of three equal colours clear. update drives two
 * state machines: mode for the screen and pause for the play phase. The play phase cycles move,
 * check, hit, fall and drop, so each clear lets blocks above fall and may chain. Moving blocks
 * reserve their landing cell as STATE_LOCK through placeBlock, and MapCell.move is handed this
 * screen, whose getGrid and getDropDelay expose board and speed. paint and the key handlers share
 * this state, and GameData receives progress when a level is left or lost.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class PuzzleScreen implements GameView
{

	/**
	 * Supplies the entry mode read in onEnter and receives the setMode and setScreen calls that
	 * leave this screen.
	 */
	private GameController controller;

	/**
	 * Board width in cells; grid is indexed grid[column][row], with row 0 at the top, since pixel
	 * Y is row * CELL_SIZE and pieces enter at negative Y.
	 */
	private static final int	   COLUMN_NUM	 = 7;
	private static final int	   ROW_NUM		 = 11;

	private GameData		   data;

	/**
	 * Running score, restored from GameData on resume; addScore and addBonus are the only places
	 * that add to it.
	 */
	private int				   score;

	/**
	 * Clear steps in the current chain; it is zeroed on every PAUSE_MOVE frame, so a chain counts
	 * only the clears that follow one landing.
	 */
	private int				   comboCount;			
	
	/**
	 * Level-clear bonus from checkBonus, kept for the GAME_CLEAR info panel.
	 */
	private int				   bonusScore;

	/**
	 * Longest chain this level, reset by nextLevel and by the replay branch in applyMode.
	 */
	private int				   maxCombo;			
	/**
	 * Cells removed in the current hit step; addScore reads it and it is then zeroed.
	 */
	private int				   clearedInTurn;		
	/**
	 * Cells cleared this level; reaching 50 ends the level in checkBonus.
	 */
	private int				   clearedTotal;		

	/**
	 * Level number, raised by nextLevel; GameData stores it minus one.
	 */
	private int				   level				= 0;	
	/**
	 * Speed read through getDropDelay; nextLevel sets it, fast drop forces 8 and a cascade forces
	 * 16, while savedDropDelay holds the level value.
	 */
	private int				   dropDelay;			
	/**
	 * Palette size passed to setMaxRandom for new block colours; nextLevel raises it with the
	 * level.
	 */
	private int				   selColor;			
	/**
	 * Sound index of the level music, replayed when onEnter sees mode 2.
	 */
	private int				   currentSong			= 0;


	/**
	 * Cells are created in onEnter; every phase and paint reads cell type and colour
	 * (randomResult, -1 when none) from here.
	 */
	private MapCell			   grid[][]	= new MapCell[COLUMN_NUM][ROW_NUM];	

	/**
	 * Blocks currently moving: either the player's three-block piece kept bottom first, or during
	 * a cascade the cells gathered by collectFalling.
	 */
	private Vector			   currentMess			= new Vector();								
	/**
	 * Preview piece; spawnNextBlocks hands these same objects to currentMess, and
	 * generateNextBlocks then refills the array with new ones.
	 */
	private MapCell			   nextMess[]			= new MapCell[3];	

	/**
	 * Screen mode, one of STAGE_PAUSE, LEVEL_PAUSE, LEVEL_OVER or GAME_CLEAR; change it through
	 * setMode so the sounds and playing follow.
	 */
	private int				   mode;	
	private int				   pause;								

	/**
	 * Set only by setMode: false on the stage picker, true once a level is playing.
	 */
	public static boolean playing = false;
	/**
	 * Frame counter shared by the end-screen blink in update and the combo timeout in drawMessage;
	 * PAUSE_CHECK zeroes it when a clear starts.
	 */
	private int anim;
	/**
	 * Update frames since the last garbage row rose.
	 */
	private int animDelay;

	/**
	 * Keeps the controller and data for later mode and save calls, and builds the combo and score
	 * fonts from GameData tables.
	 */
	public PuzzleScreen(GameController controller, GameData data)
	{
		this.controller = controller;

		comboFont = new BitmapFont((short)30, GameData.largeDigitWidths, (byte)29,
				GameData.digitSymbols);
		scoreFont = new BitmapFont((short)35, GameData.smallDigitWidths, (byte)5, GameData.digitChars);
		scoreFont.setLetterSpacing(-1);
		this.data = data;
	}

	public final void onEnter()
	{
		// Picks the entry path from the controller's mode: 3 resumes a saved game, 2 only restarts
		// the level music, 0 opens the stage picker on an empty board.
		switch(controller.getMode())
		{
		// Resume restores progress and goes straight to play, skipping the picker.
		case 3:
			level = data.getLevel();
			score = data.getScore();
			stage = data.getStage();
			setMode(LEVEL_PAUSE);
			controller.setMode((byte)0);
			// The board must exist before applyMode, which reads and fills grid cells.
			for(int i = 0; i < COLUMN_NUM; i++)
				for(int j = 0; j < ROW_NUM; j++)
				{
					grid[i][j] = new MapCell();
					grid[i][j].setCellType(STATE_EMPTY);
					grid[i][j].setRandomResult(-1);
				}

			// paint's drawSprite needs this data during play; on a new game it is loaded when a
			// stage is picked instead.
			loadSpriteData();
			applyMode();
			break;

		// The board is kept here and only the music restarts.
		case 2:
			SoundManager.playSound(currentSong, false);
			controller.setMode((byte)0);
			break;
		// New game: the stage picker over an empty board, with applyMode playing the stage's song.
		case 0:
			setMode(STAGE_PAUSE);
			for(int i = 0; i < COLUMN_NUM; i++)
				for(int j = 0; j < ROW_NUM; j++)
				{
					grid[i][j] = new MapCell();
					grid[i][j].setCellType(STATE_EMPTY);
					grid[i][j].setRandomResult(-1);
				}

			applyMode();
			break;
		}
	}

	public final void onExit()
	{
	}

	/**
	 * Stops sound and moves to screen 6 with controller mode 1, as the -7 key does in play, but
	 * without saving progress.
	 */
	public final void onHide()
	{
		SoundManager.stopAll();
		controller.setMode((byte)1);
		controller.setScreen((byte)6);
	}

	public final void onShow()
	{
	}

	/**
	 * Stores the new screen mode after its side effect: the playing flag for the picker and for
	 * play, and a sound plus optional vibration for level over and level clear.
	 */
	public final void setMode(int mode)
	{
		switch(mode)
		{
		case STAGE_PAUSE:
			playing = false;
			break;
		case LEVEL_PAUSE:
			playing = true;
			break;
		case LEVEL_OVER:
			SoundManager.playSound(12, false);
			if(SoundManager.isVibrationOn())
				SoundManager.vibrate();
			break;
		case GAME_CLEAR:
			SoundManager.playSound(10, false);
			if(SoundManager.isVibrationOn())
				SoundManager.vibrate();
			break;
		}
		this.mode = mode;
	}

	public final void update()
	{
		switch(mode)
		{
		// Runs the garbage timer, then the play phase, then the character animation, once per
		// update.
		case LEVEL_PAUSE:
			animDelay++;
			// From level 6 on, a new garbage row rises every 301 update frames, once no clear is
			// under way.
			if(level > 5 && animDelay > 300 && pause == PAUSE_MOVE)
			{
				pushRowUp();
				animDelay = 0;
			}
			updatePhase();
			advanceAnimation();
			break;
		// On both end screens blink flips every fourth update: anim counts 1 to 4 and is then
		// reset.
		case LEVEL_OVER:
		case GAME_CLEAR:
			anim++;
			if(anim > 3)
			{
				if(blink)
					blink = false;
				else
					blink = true;
				anim = 0;
			}
			break;
		}
	}

	/**
	 * Advances the play phase by one step. Clears run CHECK, HIT, FALL, DROP and back to CHECK
	 * while anything still matches. Play returns to MOVE with a new piece once nothing clears or
	 * falls.
	 */
	private final void updatePhase()
	{
		switch(pause)
		{
		case PAUSE_MOVE:
			// Zeroed on every frame the piece moves, so combos count only clears chained from one
			// landing.
			comboCount = 0;
			// This check runs only while a piece is moving, after a chain has finished, so the
			// level ends between pieces.
			checkBonus();
			for(int i = 0; i < currentMess.size(); i++)
			{
				MapCell cell = (MapCell)currentMess.elementAt(i);
				cell.move(this);
			}

			checkGameOver();

			// currentMess is kept bottom first, so its last element is the top block of the piece;
			// once that block stops, play moves on to the match check.
			if(((MapCell)currentMess.lastElement()).getMode() == MODE_STOP)
				pause = PAUSE_CHECK;
			break;
		case PAUSE_CHECK:
			// Marked cells get eight frames of highlight before removal; anim restarts so a combo
			// banner shown next is timed from zero.
			if(markMatches())
			{
				SoundManager.playSound(13, false);
				hitFrame = 0;
				anim = 0;
				pause = PAUSE_HIT;
			}
			else if(grid[2][0].getCellType() == STATE_FIX)
				setMode(LEVEL_OVER);
			else
			{
				// Spawn must come before generate: spawn moves the previewed cells into play, and
				// generate replaces the preview array with new cells.
				spawnNextBlocks();
				generateNextBlocks();
				pause = PAUSE_MOVE;
			}
			break;
		case PAUSE_HIT:
			// hitFrame runs from 0 to 8, so removal happens on the ninth update of this phase,
			// after frames 0 to 7 were drawn.
			if(hitFrame > 7)
			{
				for(int i = 0; i < COLUMN_NUM; i++)
					for(int j = 0; j < ROW_NUM; j++)
						if(grid[i][j].getCellType() == STATE_MARK)
						{
							clearedInTurn++;
							clearedTotal++;
							// The colour is reset as well, so the emptied cell keeps no stale
							// colour for colour-based checks such as the bomb's.
							grid[i][j].setCellType(STATE_EMPTY);
							grid[i][j].setRandomResult(-1);
						}

				// Each clear step of a chain adds one; from the second step on, the combo banner
				// shows and a combo sound plays.
				comboCount++;
				if(comboCount > 1)
				{
					showCombo = true;
					anim = 0;
					lastCombo = comboCount;
					SoundManager.playSound(11, false);
					if(SoundManager.isVibrationOn())
						SoundManager.vibrate();
				}
				if(comboCount > maxCombo)
					maxCombo = comboCount;
				// Scores this step from clearedInTurn and comboCount before the counter is zeroed.
				addScore();
				clearedInTurn = 0;
				pause = PAUSE_FALL;
			}
			hitFrame++;
			break;
		case PAUSE_FALL:
			// Blocks left above a gap are lifted out of the grid and dropped as a group at the
			// fixed cascade speed 16, while savedDropDelay keeps the level speed.
			if(collectFalling())
			{
				savedDropDelay = dropDelay;
				dropDelay = 16;
				for(int i = 0; i < currentMess.size(); i++)
				{
					MapCell cell = (MapCell)currentMess.elementAt(i);
					cell.setMode(MODE_FALL);
					// Reserves each block's landing cell; collectFalling adds each column bottom
					// first, so lower blocks claim lower cells.
					placeBlock(cell);
				}

				pause = PAUSE_DROP;
			}
			else
			{
				// Nothing is left to fall, so the chain is over and the next piece enters.
				spawnNextBlocks();
				generateNextBlocks();
				pause = PAUSE_MOVE;
			}
			break;
		case PAUSE_DROP:
			for(int i = 0; i < currentMess.size(); i++)
			{
				MapCell cell = (MapCell)currentMess.elementAt(i);
				cell.move(this);
			}

			// The group counts as landed only when every block reports MODE_STOP. Colours above
			// each column's lowest gap are then cleared and matches are checked again, which is
			// how chains continue.
			int stopped = 0;
			for(int i = 0; i < currentMess.size(); i++)
			{
				MapCell cell = (MapCell)currentMess.elementAt(i);
				if(cell.getMode() == MODE_STOP)
					stopped++;
			}

			if(stopped == currentMess.size())
			{
				compactColumns();
				dropDelay = savedDropDelay;
				pause = PAUSE_CHECK;
			}
			break;
		}
	}

	/**
	 * The level ends after 50 cleared cells. With a best combo of 4 and 52 cells cleared, the
	 * bonus is 4*500 + 52*10 = 2520, added to the score.
	 */
	private final void checkBonus()
	{
		if(clearedTotal >= 50)
		{
			bonusScore = maxCombo * 500 + clearedTotal * 10;
			addBonus(bonusScore);
			setMode(GAME_CLEAR);
		}
	}

	/**
	 * A negative limit is the -CELL_SIZE that placeBlock leaves when the column's top cell is
	 * taken and no empty cell was found, so a block stopping there loses the level.
	 */
	private final void checkGameOver()
	{
		for(int i = 0; i < currentMess.size(); i++)
		{
			MapCell cell = (MapCell)currentMess.elementAt(i);
			if(cell.getMode() == MODE_STOP && cell.getLimit() < 0)
				setMode(LEVEL_OVER);
		}

	}

	/**
	 * Plays sound 0 and switches to screen 3, the screen LEVEL_OVER goes to without a high score.
	 */
	private final void goToTitle()
	{
		SoundManager.playSound(0, false);
		controller.setScreen((byte)3);
	}

	public final void paint(Canvas g)
	{
		switch(mode)
		{
		case STAGE_PAUSE:
			g.drawImage(40, 0, 0);
			g.drawImage(20, 49, 32);
			g.drawImage(ss_stage_image + stage, 62 + ss_stage_image_x[stage], 77 + ss_stage_image_y[stage]);
			// Centres the label on x 88, half of the 176-pixel width used by the GAME_CLEAR clip.
			g.drawImage(ss_stage_label + stage, (88 - g.getImageWidth(ss_stage_label + stage) / 2), 155);
			// Soft keys and arrows are hidden while the controller mode is 1.
			if(controller.getMode() != 1)
			{
				drawSoftKeys(g, "Select", "Back");
				g.drawImage(ss_arrow, 121, 154);
				g.drawImageFlipped(ss_arrow, 41, 154, 1);
			}
			break;

		case LEVEL_PAUSE:
		case LEVEL_OVER:
		case GAME_CLEAR:
			drawBackground(g);
			// MOVE and DROP draw the moving blocks at their pixel positions. In HIT each marked
			// cell shows the clear animation instead of its block. CHECK and FALL draw no moving
			// layer.
			switch(pause)
			{
			case PAUSE_MOVE:
			{
				for(int i = 0; i < currentMess.size(); i++)
				{
					MapCell cell = (MapCell)currentMess.elementAt(i);
					drawBlock(g, BOARD_X + cell.getPixelX(), BOARD_Y + cell.getPixelY(),
							cell.getRandomResult());
				}

				break;
			}

			case PAUSE_HIT:
			{
				for(int i = 0; i < COLUMN_NUM; i++)
					for(int j = 0; j < ROW_NUM; j++)
					{
						if(grid[i][j].getCellType() != STATE_MARK)
							continue;
						drawSelection(g, (BOARD_X + i * CELL_SIZE) + 1, (BOARD_Y + j * CELL_SIZE) + 1, hitFrame);
					}

				break;
			}

			case PAUSE_DROP:
				for(int i = 0; i < currentMess.size(); i++)
				{
					MapCell cell = (MapCell)currentMess.elementAt(i);
					drawBlock(g, BOARD_X + cell.getPixelX(), BOARD_Y + cell.getPixelY(),
							cell.getRandomResult());
				}

				break;
			}
			// drawBlock leaves a small clip set, so it is cleared before the full-size images.
			g.resetClip();
			g.drawImage(ss_max_girl + stage, 53, 0);

			g.drawImage(ss_title + stage, 0, 208 - ss_title_height[stage]);

			drawSprite(g, stage, animId, ss_sprite_x[stage], ss_sprite_y[stage]);
			String drawScore;
			// Left-pads the score with zeros to six digits, e.g. 1234 becomes 001234; longer
			// scores are drawn in full.
			for(drawScore = score + ""; drawScore.length() < 6; drawScore = "0" + drawScore);
			scoreFont.drawString(g, 8, ss_titleTxtY[stage], drawScore);

			// Draw next block
			for(int i = 0; i < nextMess.length; i++)
				drawBlock(g, 21, ss_next_y[stage] + i * -15, nextMess[i].getRandomResult());

			scoreFont.drawStringAligned(g, 123, 2, String.valueOf(level), (byte)1);
			// Draw map
			for(int i = 0; i < COLUMN_NUM; i++)
			{
				for(int j = 0; j < ROW_NUM; j++)
				{
					if(grid[i][j] == null)
						continue;
					// Only fixed cells are drawn here; locked cells are just reservations, and
					// marked cells appear through the HIT animation.
					if(grid[i][j].getCellType() != STATE_FIX)
						continue;
					drawBlock(g, BOARD_X + i * CELL_SIZE, BOARD_Y + j * CELL_SIZE,
							grid[i][j].getRandomResult());
				}

			}

			// Draw combo string
			if(showCombo)
			{
				g.resetClip();
				g.drawImage(ss_combo, 77, 90);
				drawMessage(g, String.valueOf(lastCombo), true);
			}

			// Draw level over
			if(mode == LEVEL_OVER)
			{
				g.resetClip();
				g.drawImage(ss_level_over, 68, 90);
				if(blink)
					g.drawImage(ss_levelbreak, 75, 20);
			}

			// Draw game clear
			if(mode == GAME_CLEAR)
			{
				// Sets a 176 by 208 clip before the bonus panel.
				g.clipRect(0, 0, 176, 208);
				drawInfoPanel(g, 62, 70);
				if(blink)
					g.drawImage(ss_levelbreak, 75, 20);
			}
			break;
		}
	}

	/**
	 * Draws soft-key labels on a mirrored pair of key images along the bottom, with the text 2
	 * pixels above y 208; a null label leaves that side blank.
	 */
	private final void drawSoftKeys(Canvas g, String left, String right)
	{
		if(left != null)
		{
			g.drawImage(ss_softkey, 0, 193);
			GameData.smallFont.drawStringAligned(g, (11 + 10), 208
					- GameData.smallFont.getHeight() - 2, left, (byte)1);
		}
		if(right != null)
		{
			g.drawImageFlipped(ss_softkey, 128, 193, 1);
			GameData.smallFont.drawStringAligned(g, (11 + 144), 208
					- GameData.smallFont.getHeight() - 2, right, (byte)1);
		}
	}

	/**
	 * Chooses frame number frame from a strip of 21-pixel-wide cells by shifting the source 21
	 * pixels per frame, e.g. frame 3 uses offset -63; it is placed 3 pixels left of and 1 above
	 * the cell.
	 */
	private final void drawSelection(Canvas g, int x, int y, int frame)
	{
		g.drawGlyph(ss_puzbord, x - 3, y - 1, 21, 15, -frame * 21, 0);
	}

	private final void drawBackground(Canvas g)
	{
		// Stage-specific background and board frame, each image index offset by stage.
		g.drawImage(ss_bg1 + stage, 0, 0);
		g.drawImage(ss_bgbo1 + stage, 58, 11);
	}

	/**
	 * Splits bonusScore into the same two parts checkBonus adds, e.g. with maxCombo 4 the second
	 * line reads 4 X 500 : 2000.
	 */
	private final void drawInfoPanel(Canvas g, int x, int y)
	{
		// A 104 by 79 box under a 100 by 75 box inset by 2 gives a 2-pixel border.
		g.setColor(8684676);
		g.fillRoundRect(x, y, 104, 79, 8, 8);
		g.setColor(12763842);
		g.fillRoundRect(x + 2, y + 2, 100, 75, 8, 8);
		GameData.smallFont.drawString(g, x + 11, y + 10, "Combo Hit :");
		GameData.smallFont.drawString(g, x + 16, y + 22, maxCombo + " X 500 : " + maxCombo * 500);
		GameData.smallFont.drawString(g, x + 11, y + 34, "Block Clear :");
		GameData.smallFont.drawString(g, x + 16, y + 46, clearedTotal + " X 10 : " + clearedTotal * 10);
		g.setColor(0);
		g.drawLine(x + 6, y + 58, x + 96, y + 58);
		g.drawLine(x + 6, y + 58, x + 96, y + 58);
		GameData.smallFont.drawString(g, x + 16, y + 62, "Bonus : " + bonusScore);
	}

	/**
	 * BLOCK_BOMB, BLOCK_LINE and BLOCK_RAND draw a 3-frame strip of 14-pixel frames inside a 14 by
	 * 14 clip inset by one pixel. Other values index a sheet of 16-pixel colour tiles, so colour 3
	 * draws the sheet at x - 48.
	 */
	private final void drawBlock(Canvas g, int x, int y, int which)
	{
		switch(which)
		{
		case BLOCK_BOMB:
			g.clipRect(x + 1, y + 1, 14, 14);
			// animStep is one counter for all special blocks and advances on each such draw, so
			// the frame cycles 0, 1, 2 per call rather than per screen refresh.
			g.drawImage(puzbombx, x + 1 - animStep * 14, y + 1);
			animStep++;
			if(animStep > 2)
			{
				animStep = 0;
				return;
			}
			break;

		case BLOCK_LINE:
			g.clipRect(x + 1, y + 1, 14, 14);
			g.drawImage(puzlinex, x + 1 - animStep * 14, y + 1);
			animStep++;
			if(animStep > 2)
			{
				animStep = 0;
				return;
			}
			break;

		case BLOCK_RAND:
			g.clipRect(x + 1, y + 1, 14, 14);
			g.drawImage(puzrandstar, x + 1 - animStep * 14, y + 1);
			animStep++;
			if(animStep > 2)
			{
				animStep = 0;
				return;
			}
			break;

		default:
			g.clipRect(x, y, 16, 16);
			g.drawImage(ss_icons, x - which * 16, y);
			break;
		}
	}

	/**
	 * Draws str at a fixed spot in the combo font; with usetimer it also ends the combo display
	 * once anim passes 20, on the 21st paint after the banner appeared.
	 */
	private final void drawMessage(Canvas g, String str, boolean usetimer)
	{
		comboFont.drawString(g, 143, 90, str);
		if(usetimer)
		{
			anim++;
			if(anim > 20)
				showCombo = false;
		}
	}

	private final void chooseRandomTrack()
	{
		// Values 0 to 5 map to sounds 4 to 9; any other value keeps currentSong, and the chosen
		// sound starts at once.
		switch(GameScreen.randomInt(6))
		{
		case 0:
			currentSong = 4;
			break;

		case 1:
			currentSong = 5;
			break;

		case 2:
			currentSong = 6;
			break;

		case 3:
			currentSong = 7;
			break;

		case 4:
			currentSong = 8;
			break;

		case 5:
			currentSong = 9;
			break;

		default:
			break;
		}
		SoundManager.playSound(currentSong, false);
	}

	/**
	 * Starts the content for the current mode: the stage's preview song on the picker, or a fresh
	 * level on LEVEL_PAUSE.
	 */
	private final void applyMode()
	{
		switch(mode)
		{
		case STAGE_PAUSE:
			// Stages 0 to 2 use sounds 1 to 3.
			SoundManager.playSound(1 + stage, false);
			break;

		case LEVEL_PAUSE:
			// The level only advances below 50. From there on the same level is replayed with its
			// counts reset and fresh music.
			if(level < 50)
				nextLevel();
			else
			{
				maxCombo = 0;
				clearedTotal = 0;
			}
			chooseRandomTrack();
			// Releases cells still reserved by a piece that was falling, e.g. when GAME_CLEAR cut
			// it short; fixed blocks stay on the board between levels.
			for(int i = 0; i < COLUMN_NUM; i++)
				for(int j = 0; j < ROW_NUM; j++)
					if(grid[i][j].getCellType() == STATE_LOCK)
					{
						grid[i][j].setCellType(STATE_EMPTY);
						grid[i][j].setRandomResult(-1);
					}

			// level / 10 rows of garbage fill the bottom: none below level 10, two rows at level
			// 23. This runs after nextLevel so the rows use the new palette.
			addGarbageRows(level / 10);

			// The first call fills the preview, spawn puts it in play, and the second call makes
			// the next preview.
			generateNextBlocks();
			spawnNextBlocks();
			generateNextBlocks();
			break;

		default:
			break;
		}
	}

	/**
	 * Reserves the lowest empty cell in the block's column as STATE_LOCK and sets the block's
	 * limit to that row's pixel Y, e.g. row 9 gives 144. Successive calls for one column therefore
	 * stack upward. If the top cell is fixed or locked and no empty cell is found, the limit stays
	 * at -CELL_SIZE, above the board.
	 */
	private final void placeBlock(MapCell cell)
	{
		for(int r = ROW_NUM - 1; r >= 0; r--)
		{
			int col = cell.getTileX(); 
			if(grid[col][0].getCellType() == STATE_FIX || grid[col][0].getCellType() == STATE_LOCK)
				cell.setLimit(-1 * CELL_SIZE); 
			if(grid[col][r].getCellType() == STATE_EMPTY)
			{
				grid[col][r].setCellType(STATE_LOCK); 
				cell.setLimit(r * CELL_SIZE);
				return; 
			}
		}
	}

	/**
	 * Marks every fixed cell that should clear this step and reports whether anything fired. It
	 * scans from the bottom-right: bombs and line blocks fire on their own, a random block rerolls
	 * its colour, and twelve checks then test each three-cell line through the cell.
	 */
	private final boolean markMatches()
	{
		boolean firedAny = false;
		for(int i = COLUMN_NUM - 1; i >= 0; i--)
		{
			for(int j = ROW_NUM - 1; j >= 0; j--)
			{
				if(grid[i][j].getCellType() != STATE_FIX)
					continue;
				if(grid[i][j].getRandomResult() == BLOCK_BOMB)
				{
					grid[i][j].setCellType(STATE_MARK);
					// Remove every block of the type below
					if(j + 1 < ROW_NUM)
					{
						// Marks, across the whole board, every cell whose colour equals that of
						// the cell directly below the bomb, whatever its type; a bomb on the
						// bottom row clears only itself.
						int colorBelow = grid[i][j + 1].getRandomResult();
						for(int i2 = 0; i2 < COLUMN_NUM; i2++)
							for(int j2 = 0; j2 < ROW_NUM; j2++)
								if(grid[i2][j2].getRandomResult() == colorBelow)
									grid[i2][j2].setCellType(STATE_MARK);
					}
					firedAny = true;
				}
				if(grid[i][j].getRandomResult() == BLOCK_LINE)
				{
					// Remove the surrounding blocks
					grid[i][j].setCellType(STATE_MARK);
					// The four 2-by-2 squares with this cell as a corner together cover its eight
					// neighbours; a square is skipped when it leaves the board, and only fixed
					// neighbours are marked.
					if(i - 1 >= 0 & j - 1 >= 0)
						markThreeMatch(i, j - 1, i - 1, j, i - 1, j - 1);
					if(i + 1 < COLUMN_NUM && j - 1 >= 0)
						markThreeMatch(i, j - 1, i + 1, j, i + 1, j - 1);
					if(i - 1 >= 0 && j + 1 < ROW_NUM)
						markThreeMatch(i - 1, j, i, j + 1, i - 1, j + 1);
					if(i + 1 < COLUMN_NUM && j + 1 < ROW_NUM)
						markThreeMatch(i + 1, j, i, j + 1, i + 1, j + 1);
					firedAny = true;
				}
				if(grid[i][j].getRandomResult() == BLOCK_RAND)
				{
					// Turn into random
					grid[i][j].setMaxRandom(selColor);
					grid[i][j].rollRandom();
				}
				// The checks place the cell at the top end, middle and bottom end of a vertical
				// triple, then do the same horizontally and along both diagonals. Only the cell
				// itself is marked, so a line of four is fully marked because each of its cells
				// lies in some triple.
				if(j - 2 >= 0)
					if(markLineMatch(i, j, i, j - 1, i, j - 2))
						firedAny = true;
				if(j + 1 < ROW_NUM && j - 1 >= 0)
					if(markLineMatch(i, j, i, j - 1, i, j + 1))
						firedAny = true;
				if(j + 2 < ROW_NUM)
					if(markLineMatch(i, j, i, j + 1, i, j + 2))
						firedAny = true;
				if(i - 2 >= 0)
					if(markLineMatch(i, j, i - 1, j, i - 2, j))
						firedAny = true;
				if(i + 1 < COLUMN_NUM && i - 1 >= 0)
					if(markLineMatch(i, j, i - 1, j, i + 1, j))
						firedAny = true;
				if(i + 2 < COLUMN_NUM)
					if(markLineMatch(i, j, i + 1, j, i + 2, j))
						firedAny = true;
				if(i + 2 < COLUMN_NUM && j + 2 < ROW_NUM)
					if(markLineMatch(i, j, i + 1, j + 1, i + 2, j + 2))
						firedAny = true;
				if(i + 1 < COLUMN_NUM && j + 1 < ROW_NUM && i - 1 >= 0 && j - 1 >= 0)
					if(markLineMatch(i, j, i + 1, j + 1, i - 1, j - 1))
						firedAny = true;
				if(i - 2 >= 0 && j - 2 >= 0)
					if(markLineMatch(i, j, i - 1, j - 1, i - 2, j - 2))
						firedAny = true;
				if(i - 2 >= 0 && j + 2 < ROW_NUM)
					if(markLineMatch(i, j, i - 1, j + 1, i - 2, j + 2))
						firedAny = true;
				if(i - 1 >= 0 && j + 1 < ROW_NUM && i + 1 < COLUMN_NUM && j - 1 >= 0)
					if(markLineMatch(i, j, i - 1, j + 1, i + 1, j - 1))
						firedAny = true;
				if(i + 2 < COLUMN_NUM && j - 2 >= 0)
					if(markLineMatch(i, j, i + 1, j - 1, i + 2, j - 2))
						firedAny = true;
			}

		}

		return firedAny;
	}

	/**
	 * The first index of each pair is the column and the second is the row,
	 * matching grid[column][row]. Cells already marked still count as partners, so one block can
	 * take part in several overlapping lines in the same pass. Only the first cell is marked here.
	 * The partners are marked when the scan reaches them as the centre.
	 */
	private final boolean markLineMatch(int col1, int row1, int col2, int row2, int col3, int row3)
	{
		if(grid[col2][row2].getCellType() != STATE_FIX && grid[col2][row2].getCellType() != STATE_MARK
				|| grid[col3][row3].getCellType() != STATE_FIX && grid[col3][row3].getCellType() != STATE_MARK)
			return false;
		if(grid[col2][row2].getRandomResult() == grid[col1][row1].getRandomResult()
				&& grid[col3][row3].getRandomResult() == grid[col1][row1].getRandomResult())
		{
			grid[col1][row1].setCellType(STATE_MARK);
			return true;
		}
		return false;
	}

	/**
	 * Marks each of the three cells only if it is fixed; empty, locked or already marked cells are
	 * left unchanged.
	 */
	private final void markThreeMatch(int col1, int row1, int col2, int row2, int col3, int row3)
	{
		if(grid[col1][row1].getCellType() == STATE_FIX)
			grid[col1][row1].setCellType(STATE_MARK);
		if(grid[col2][row2].getCellType() == STATE_FIX)
			grid[col2][row2].setCellType(STATE_MARK);
		if(grid[col3][row3].getCellType() == STATE_FIX)
			grid[col3][row3].setCellType(STATE_MARK);
	}

	/**
	 * For each column, finds the lowest empty cell and lifts every fixed cell at or above it into
	 * currentMess. Each lifted cell keeps its current pixel position and its grid slot is emptied.
	 * Columns are taken right to left, each bottom first, and the result tells whether anything
	 * was lifted.
	 */
	private final boolean collectFalling()
	{
		currentMess.removeAllElements();
		for(int i = COLUMN_NUM - 1; i >= 0; i--)
		{
			int j;
			for(j = ROW_NUM - 1; j >= 0; j--)
			{
				// The condition reduces to skipping every cell that is not empty.
				if(grid[i][j].getCellType() == STATE_FIX
						|| grid[i][j].getCellType() != STATE_EMPTY)
					continue;
				for(int k = j; k >= 0; k--)
				{
					if(grid[i][k].getCellType() != STATE_FIX)
						continue;
					MapCell cell = grid[i][k];
					cell.setPixelX(i * CELL_SIZE);
					cell.setPixelY(k * CELL_SIZE);
					currentMess.addElement(cell);
					grid[i][k].setCellType(STATE_EMPTY);
				}

				break;
			}

		}

		if(currentMess.size() > 0)
			return true;
		return false;
	}

	/**
	 * After a cascade, finds each column's lowest empty cell and sets the colour of it and of
	 * every cell above it to -1; cell types are not changed.
	 */
	private final void compactColumns()
	{
		for(int i = COLUMN_NUM - 1; i >= 0; i--)
		{
			int j;
			for(j = ROW_NUM - 1; j >= 0; j--)
			{
				if(grid[i][j].getCellType() == STATE_FIX)
					continue;
				if(grid[i][j].getCellType() != STATE_EMPTY)
					continue;
				for(int k = j; k >= 0; k--)
				{
					grid[i][k].setRandomResult(-1);
				}

				break;
			}

		}

	}

	/**
	 * A step that clears n cells gives 50 * (n - 2) from three cells on, and chain step c adds 200
	 * * (c - 1) from the second step on; 4 cells on the second step give 100 + 200 = 300.
	 */
	private final void addScore()
	{
		if(clearedInTurn >= 3)
			score += 50 * (clearedInTurn - 2);
		if(comboCount > 1)
			score += 200 * (comboCount - 1);
	}

	private final void addBonus(int subtotal)
	{
		score += subtotal;
	}

	/**
	 * Clears the per-level counters, raises level and sets palette size and speed. The palette is
	 * 3 colours at levels 1 and 2, gains one every two levels and stays at 10 from level 15 on.
	 */
	private final void nextLevel()
	{
		maxCombo = 0;
		showCombo = false;
		clearedTotal = 0;
		animDelay = 0;
		level++;
		if(level > 0 && level <= 2)
			selColor = 3;
		else if(level > 2 && level <= 4)
			selColor = 4;
		else if(level > 4 && level <= 6)
			selColor = 5;
		else if(level > 6 && level <= 8)
			selColor = 6;
		else if(level > 8 && level <= 10)
			selColor = 7;
		else if(level > 10 && level <= 12)
			selColor = 8;
		else if(level > 12 && level <= 14)
			selColor = 9;
		else
			selColor = 10;
		// Integer arithmetic: level 1 gives 16 * 5 / 50 = 1, level 10 gives 160 / 50 = 3, level 50
		// gives 480 / 50 = 9.
		dropDelay = 16 * ((level / 2) + 5) / 50;
		savedDropDelay = dropDelay;
	}

	/**
	 * Shifts the whole piece one column if the cell beside its bottom block, one row lower, is on
	 * the board and empty; otherwise nothing changes. All locks are then released and each block
	 * reserves a landing cell in its new column, bottom first.
	 */
	private final void shiftColumn(int move)
	{
		switch(move)
		{
		case DIR_LEFT:
			MapCell cell = (MapCell)currentMess.elementAt(0);
			int col = cell.getTileX() - 1;
			int row = cell.getTileY() + 1;
			// Bounds are tested before the grid is indexed, relying on || stopping at the first
			// true operand.
			if(col < 0 || row >= ROW_NUM || grid[col][row].getCellType() != STATE_EMPTY)
				break;
			for(int i = 0; i < COLUMN_NUM; i++)
				for(int j = 0; j < ROW_NUM; j++)
					if(grid[i][j].getCellType() == STATE_LOCK)
						grid[i][j].setCellType(STATE_EMPTY);

			for(int i = 0; i < currentMess.size(); i++)
			{
				MapCell block = (MapCell)currentMess.elementAt(i);
				block.setPixelX(block.getPixelX() - CELL_SIZE);
				block.setMode(MODE_FALL);
				placeBlock(block);
			}

			break;
		case DIR_RIGHT:
			MapCell c2 = (MapCell)currentMess.elementAt(0);
			int col2 = c2.getTileX() + 1;
			int row2 = c2.getTileY() + 1;
			if(col2 >= COLUMN_NUM || row2 >= ROW_NUM || grid[col2][row2].getCellType() != STATE_EMPTY)
				break;

			for(int i = 0; i < COLUMN_NUM; i++)
				for(int j = 0; j < ROW_NUM; j++)
					if(grid[i][j].getCellType() == STATE_LOCK)
						grid[i][j].setCellType(STATE_EMPTY);
			for(int i = 0; i < currentMess.size(); i++)
			{
				MapCell block = (MapCell)currentMess.elementAt(i);
				block.setPixelX(block.getPixelX() + CELL_SIZE);
				block.setMode(MODE_FALL);
				placeBlock(block);
			}

			break;
		}
	}

	/**
	 * Rotates the piece in place: the top block moves down two cells to the bottom and the other
	 * two move up one. With A at the bottom, B in the middle and C on top, the result is C, A, B
	 * from the bottom, and the list stays bottom first. copyInto needs currentMess to hold exactly
	 * the three piece blocks.
	 */
	private final void cyclePiece()
	{
		MapCell back[] = new MapCell[nextMess.length];
		currentMess.copyInto(back);

		currentMess.removeAllElements();

		back[2].setPixelY(back[2].getPixelY() + CELL_SIZE * 2);

		back[0].setPixelY(back[0].getPixelY() - CELL_SIZE);

		back[1].setPixelY(back[1].getPixelY() - CELL_SIZE);

		currentMess.addElement(back[2]);

		currentMess.addElement(back[0]);

		currentMess.addElement(back[1]);

		// Reservations are released and remade in the new order, so each block's limit matches its
		// new place.
		for(int i = 0; i < COLUMN_NUM; i++)
			for(int j = 0; j < ROW_NUM; j++)
				if(grid[i][j].getCellType() == STATE_LOCK)
					grid[i][j].setCellType(STATE_EMPTY);

		for(int i = 0; i < currentMess.size(); i++)
		{
			MapCell cell = (MapCell)currentMess.elementAt(i);
			cell.setMode(MODE_FALL);
			placeBlock(cell);
		}

	}

	/**
	 * Moves every moving block straight to its limit, the Y of its reserved cell, in one step.
	 */
	private final void settleBlocks()
	{
		for(int i = 0; i < currentMess.size(); i++)
		{
			MapCell cell = (MapCell)currentMess.elementAt(i);
			cell.setPixelY(cell.getLimit());
		}

	}

	/**
	 * Fills the bottom garbageRows rows with fixed blocks of random colour; 0 fills nothing and 2
	 * fills rows 10 and 9.
	 */
	private final void addGarbageRows(int garbageRows)
	{
		for(int i = COLUMN_NUM - 1; i >= 0; i--)
			for(int j = ROW_NUM - 1; j >= (ROW_NUM - 1) - (garbageRows - 1); j--)
			{		
				grid[i][j].setCellType(STATE_FIX);
				grid[i][j].setMaxRandom(selColor);
				grid[i][j].rollRandom();
			}

	}

	/**
	 * Raises the board one row and adds a random garbage row at the bottom. A fixed block already
	 * in the top row ends the level, but the push still runs.
	 */
	private final void pushRowUp()
	{
		for(int i = 0; i < COLUMN_NUM; i++)
			if(grid[i][0].getCellType() == STATE_FIX)
			{
				setMode(LEVEL_OVER);
				break;
			}
		// Copying from the top down reads each row before it is overwritten, which moves
		// bottom-anchored stacks up by one; the old bottom row is then replaced.
		for(int i = 0; i < COLUMN_NUM; i++)
			for(int j = 1; j < ROW_NUM; j++)
				if(grid[i][j].getCellType() == STATE_FIX)
				{
					grid[i][j - 1].setCellType(STATE_FIX);
					grid[i][j - 1].setRandomResult(grid[i][j].getRandomResult());
				}

		for(int i = 0; i < COLUMN_NUM; i++)
		{
			grid[i][ROW_NUM - 1].setCellType(STATE_FIX);
			grid[i][ROW_NUM - 1].setMaxRandom(selColor);
			grid[i][ROW_NUM - 1].rollRandom();
		}

		// Every non-fixed cell becomes empty, which also drops the piece's reservations, and the
		// piece then reserves cells above the raised stack.
		for(int i = 0; i < COLUMN_NUM; i++)
			for(int j = 0; j < ROW_NUM; j++)
				if(grid[i][j].getCellType() != STATE_FIX)
					grid[i][j].setCellType(STATE_EMPTY);

		for(int i = 0; i < currentMess.size(); i++)
		{
			MapCell cell = (MapCell)currentMess.elementAt(i);
			placeBlock(cell);
		}

	}

	/**
	 * Puts the preview piece in play in column 2 (pixel X 32), with blocks at Y 0, -16 and -32 so
	 * it enters from the top edge. Each block reserves its landing cell, bottom block first.
	 */
	private final void spawnNextBlocks()
	{
		currentMess.removeAllElements();
		for(int i = 0; i < nextMess.length; i++)
		{
			MapCell cell = nextMess[i];
			cell.setMode(MODE_FALL);
			cell.setPixelX(CELL_SIZE * 2);
			cell.setPixelY(-(i * CELL_SIZE));
			placeBlock(cell);
			currentMess.addElement(cell);
		}

	}

	/**
	 * Each preview block has a 1 in 20 chance of becoming BLOCK_BOMB + stage. Stage 0, 1
	 * and 2 give BLOCK_BOMB, BLOCK_LINE and BLOCK_RAND respectively. Otherwise the colour is
	 * rolled from the current palette.
	 */
	private final void generateNextBlocks()
	{
		for(int i = 0; i < nextMess.length; i++)
		{
			// New objects are created on each call, because the previous ones now belong to
			// currentMess.
			nextMess[i] = new MapCell();
			nextMess[i].setMaxRandom(selColor);
			if(GameScreen.randomInt(20) == 0)
				nextMess[i].setRandomResult(BLOCK_BOMB + stage);
			else
				nextMess[i].rollRandom();
		}

	}

	/**
	 * Returns the live board array, so changes made through it act on this screen directly.
	 */
	public final MapCell[][] getGrid()
	{
		return grid;
	}

	public final int getDropDelay()
	{
		return dropDelay;
	}

	/**
	 * Releasing the fast-drop key restores the level speed. The release is ignored in PAUSE_DROP,
	 * where dropDelay holds the cascade speed and savedDropDelay the value to restore.
	 */
	public final void onKeyReleased(int event)
	{
		if(mode == LEVEL_PAUSE && pause != PAUSE_DROP)
			switch(event)
			{
			case KEY_DOWN:
			case 56: // '8'
				dropDelay = savedDropDelay;
				break;
			}
	}

	/**
	 * In the picker, keys choose or start a stage. During play, the piece responds only in
	 * PAUSE_MOVE. On the end screens, any key leaves level over or starts the next level after a
	 * clear.
	 */
	public final void onKeyPressed(int event)
	{
		switch(mode)
		{
		case STAGE_PAUSE:
			switch(event)
			{
			case 53: // '5'
			case -5:
			case -6:
				setMode(LEVEL_PAUSE);
				loadSpriteData();
				applyMode();
				break;

			case 52: // '4'
			case -3:
				// Stages wrap within 0 to 2, the range the per-stage arrays cover; applyMode
				// replays the chosen stage's song.
				stage--;
				if(stage < 0)
					stage = 2;
				applyMode();
				break;

			case 54: // '6'
			case -4:
				stage++;
				if(stage > 2)
					stage = 0;
				applyMode();
				break;

			case -7:
				goToTitle();
				break;
			}
			break;

		case LEVEL_PAUSE:
			switch(pause)
			{
			case PAUSE_MOVE:
				switch(event)
				{
				case 48: // '0'
					// Key 0 drops the piece straight to its landing cells.
					settleBlocks();
					break;

				case 52: // '4'
				case -3:
					shiftColumn(DIR_LEFT);
					break;

				case 54: // '6'
				case -4:
					shiftColumn(DIR_RIGHT);
					break;

				case 50: // '2'

				case 53: // '5'

				case -5:

				case -1: // KEY_UP
					cyclePiece();
					break;

				case KEY_DOWN:
				case 56: // '8'
					// Fast drop sets the delay to 8 and keeps the old value in savedDropDelay,
					// unless it is already fast. A released key restores it outside PAUSE_DROP.
					if(dropDelay != 8)
						savedDropDelay = dropDelay;
					dropDelay = 8;
					break;

				case -7:
					// Both -7 and -6 stop sound and save progress; -7 then goes to screen 6 and -6
					// to the title.
					SoundManager.stopAll();
					// The level is saved as level - 1 because nextLevel increments it again when the
					// game is continued.
					data.setLevel((byte)(level - 1));
					data.setStage((byte)stage);
					data.setScore(score);
					data.saveStage();
					controller.setMode((byte)1);
					controller.setScreen((byte)6);
					break;

				case -6:
					SoundManager.stopAll();
					data.setLevel((byte)(level - 1));
					data.setStage((byte)stage);
					data.setScore(score);
					data.saveStage();
					controller.setMode((byte)1);
					goToTitle();
					break;
				}
				break;

			case PAUSE_HIT:
			case PAUSE_DROP:
			default:
				break;
			}
			break;

		case LEVEL_OVER:
			// Any key saves level and score, then shows screen 7 with the bonus flag set on a high
			// score, or the title screen otherwise.
			data.setLevel((byte)(level - 1));
			data.setScore(score);
			data.saveStage();
			if(data.isHighScore())
			{
				data.setBonus(1);
				controller.setScreen((byte)7);
			}
			else
				controller.setScreen((byte)3);
			break;

		case GAME_CLEAR:
			// Any key starts the next level on the same board.
			setMode(LEVEL_PAUSE);
			applyMode();
			break;
		}
	}

	/**
	 * Reads big-endian records: 57 image regions (byte image, short x, short y, byte width, short
	 * height), then 3 animation sets. Each set has four ints, the last being its frame count, and
	 * each frame has a byte hold count and an int part count. Each part is a byte, an image-record
	 * index byte, a byte x offset and a short y offset. Any exception ends loading quietly and
	 * leaves later entries unset.
	 */
	public static final void loadSpriteData()
	{
		DataInputStream ss_dataStream = RecordStoreUtil.openResourceStream(ss_dataUrl);
		try 
		{
			for(int i = 0; i < ss_imCount; i++)
			{
				ss_dataImage[i] = ss_dataStream.readByte(); 
				ss_dataOffX[i] = ss_dataStream.readShort();
				ss_dataOffY[i] = ss_dataStream.readShort();
				ss_dataWidth[i] = ss_dataStream.readByte();
				ss_dataHeight[i] = ss_dataStream.readShort();
				
			}

			for(int a = 0; a < ss_buffCount; a++)
			{
				ss_buffermaxf[a] = ss_dataStream.readInt();
				ss_bufferheight[a] = ss_dataStream.readInt();
				ss_bufferwidth[a] = ss_dataStream.readInt();
				int frameCount = ss_dataStream.readInt();

				ss_bufferframes[a] = new byte[frameCount];

				ss_bufferframespot[a] = new byte[frameCount][];
				ss_bufferframescode[a] = new byte[frameCount][]; 
				ss_bufferframesofx[a] = new byte[frameCount][];
				ss_bufferframesofy[a] = new short[frameCount][];

				for(int b = 0; b < frameCount; b++)
				{
					ss_bufferframes[a][b] = ss_dataStream.readByte();

					int len = ss_dataStream.readInt();

					ss_bufferframespot[a][b] = new byte[len];
					ss_bufferframescode[a][b] = new byte[len];
					ss_bufferframesofx[a][b] = new byte[len];
					ss_bufferframesofy[a][b] = new short[len];

					for(int c = 0; c < len; c++)
					{
						ss_bufferframespot[a][b][c] = ss_dataStream.readByte();

						ss_bufferframescode[a][b][c] = ss_dataStream.readByte();

						ss_bufferframesofx[a][b][c] = ss_dataStream.readByte();

						ss_bufferframesofy[a][b][c] = ss_dataStream.readShort();
					}
				}
			}

			ss_dataStream.close();
		}
		catch(Exception ss_exception)
		{
			return;
		}
		
	}

	/**
	 * Draws frame frame of animation set set part by part: each part's code picks an image record
	 * whose size and source offsets select the region, drawn at the part's offset from x, y.
	 */
	public final void drawSprite(Canvas g, int set, int frame, int x, int y)
	{
		for(int l = 0; l < ss_bufferframescode[set][frame].length; l++)
		{
			g.drawGlyph(ss_dataImage[ss_bufferframescode[set][frame][l]], x + ss_bufferframesofx[set][frame][l],
					y + ss_bufferframesofy[set][frame][l], ss_dataWidth[ss_bufferframescode[set][frame][l]],
					ss_dataHeight[ss_bufferframescode[set][frame][l]], ss_dataOffX[ss_bufferframescode[set][frame][l]],
					ss_dataOffY[ss_bufferframescode[set][frame][l]]);
		}

	}

	/**
	 * Holds each frame until animDuration exceeds its stored count, so a count of 3 shows the
	 * frame for four updates. It then steps to the next frame and wraps to 0 after the last frame
	 * of the current stage's set.
	 */
	public final void advanceAnimation()
	{
		if(ss_bufferframes[stage][animId] < ++animDuration)
		{
			animDuration = 0;
			if(animId < ss_bufferframes[stage].length - 1)
			{
				animId++;
				return;
			}
			animId = 0;
		}
	}

	private BitmapFont comboFont;
	private BitmapFont scoreFont;
	/**
	 * Whether the combo banner shows; PAUSE_HIT sets it, and drawMessage or nextLevel clears it.
	 */
	private boolean showCombo;
	/**
	 * Chain length shown on the banner.
	 */
	private int lastCombo;
	// flashes the overlay on the level over and game clear screens
	private boolean blink = false;

	private static final int STAGE_PAUSE	= 0;
	private static final int LEVEL_PAUSE	= 1;
	private static final int LEVEL_OVER		= 2;
	private static final int GAME_CLEAR		= 3;
	private static final int PAUSE_MOVE		= 0;
	private static final int PAUSE_CHECK	= 1;
	private static final int PAUSE_HIT		= 2;
	private static final int PAUSE_FALL		= 3;
	private static final int PAUSE_DROP		= 4;

	// cell states
	private static final int STATE_EMPTY	= 0;
	private static final int STATE_FIX		= 1;
	private static final int STATE_LOCK		= 2;
	private static final int STATE_MARK		= 3;

	// falling block modes
	private static final int MODE_STOP		= 0;
	private static final int MODE_FALL		= 1;

	// special block types
	private static final int BLOCK_BOMB		= 10;
	private static final int BLOCK_LINE		= 11;
	private static final int BLOCK_RAND		= 12;

	/**
	 * Cell size in pixels: a grid index converts to pixels as index * 16.
	 */
	private static final int CELL_SIZE		= 16;

	/**
	 * Screen origin of the board, added to every block position when drawing.
	 */
	private static final int BOARD_X		= 59;
	private static final int BOARD_Y 		= 14;

	/**
	 * Number of image records and of animation sets read by loadSpriteData, one set per stage.
	 */
	private static final int ss_imCount = 57;
	private static final int ss_buffCount = 3;

	/**
	 * Image indices for drawImage; those combined with + stage have one image per stage in
	 * consecutive order.
	 */
	private static final byte ss_max_girl = 27;
	private static final byte ss_title = 8;
	private static final byte ss_bg1 = 21;
	private static final byte ss_bgbo1 = 24;
	private static final byte ss_icons = 7;
	private static final byte ss_combo = 31;
	private static final byte ss_level_over = 32;
	private static final byte ss_levelbreak = 34;
	private static final byte ss_softkey = 11;
	private static final byte ss_arrow = 13;
	private static final byte ss_puzbord = 39;
	private static final byte ss_stage_image = 36;
	private static final byte ss_stage_label = 42;
	private static final byte puzbombx = 14;
	private static final byte puzlinex = 15;
	private static final byte puzrandstar = 16;

	/**
	 * Per-stage layout values indexed by stage, 0 to 2.
	 */
	private int ss_next_y[] = { 109, 106, 108 };
	private int ss_titleTxtY[] = { 74, 71, 73 };

	private static final String ss_dataUrl = "/x.dat";
	private int ss_title_height[] = { 73, 90, 62 };

	private int ss_stage_image_x[] = { -1, 0, -8 };
	private int ss_stage_image_y[] = { -4, -10, -17 };
	private int ss_sprite_x[] = { -6, -1, 0 };

	private int ss_sprite_y[] = {13,-21, 1};

	/**
	 * Filled by loadSpriteData and, being static, shared by all instances.
	 */
	public static final byte  ss_dataImage[] = new byte[ss_imCount];
	public static final short ss_dataOffX[] = new short[ss_imCount];
	public static final short ss_dataOffY[] = new short[ss_imCount];
	public static final byte  ss_dataWidth[] = new byte[ss_imCount];
	public static final short ss_dataHeight[] = new short[ss_imCount];

	public static final int ss_buffermaxf[] = new int[ss_buffCount];
	public static final int ss_bufferheight[] = new int[ss_buffCount];
	public static final int ss_bufferwidth[] = new int[ss_buffCount];
	/**
	 * For each set, the hold count of each frame.
	 */
	public static final byte ss_bufferframes[][] = new byte[ss_buffCount][];

	public static final byte ss_bufferframespot[][][] = new byte[ss_buffCount][][];

	public static final byte ss_bufferframescode[][][] = new byte[ss_buffCount][][];

	public static final byte ss_bufferframesofx[][][] = new byte[ss_buffCount][][];

	public static final short ss_bufferframesofy[][][] = new short[ss_buffCount][][];

	/**
	 * Key code as the key handlers receive it; number keys are matched by their character codes.
	 */
	private static final int KEY_DOWN      = -2; 

	private static final int DIR_LEFT   = 0; 
	private static final int DIR_RIGHT   = 1; 

	/**
	 * Selected stage, 0 to 2; it also picks the animation set and the per-stage images.
	 */
	private int stage; 
	private int animId = 0;
	private int animDuration = 0;

	/**
	 * Frame of the special-block strip, shared by every special block drawn.
	 */
	private int animStep; 
	/**
	 * Updates into the clear animation, also used as the frame drawSelection shows.
	 */
	private int hitFrame; 
	/**
	 * Level drop speed kept while fast drop or a cascade overrides dropDelay.
	 */
	private int savedDropDelay;
}
