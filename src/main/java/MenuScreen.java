/*
 * Runs every non-game screen: the sound prompt, splash, title, main menu, both settings menus,
 * pause menu, high scores, instructions and about. A fresh instance is built for each of slots 0
 * to 9, and each method switches on the controller's current state. onEnter fills items with menu
 * labels or wrapped text lines. The key handlers move selected through items and call
 * controller.setScreen. paint draws items[selected] as the current menu entry, or draws items from
 * selected onward as a scrolling text page. Settings go through SoundManager's static flags and
 * GameData, and are only committed on confirm.
 */
import data.QualityLevels;

public final class MenuScreen implements GameView
{
    private GameController controller;
    private GameData gameData;
    /**
     * Tick counter whose use depends on state: splash progress, title blink phase (0 to 9), or
     * high-score cursor blink timing.
     */
    private int frameCounter = 0;
    private boolean cursorVisible = false;
    /**
     * Position in GameData.charset of the character under the name cursor.
     */
    private int charIndex = 0;
    /**
     * Index of the name character being edited, kept from 0 to 2.
     */
    private int cursorPos = 0;
    private char[] nameChars = new char[]{'A', 'A', 'A'};
    /**
     * Pixel offset of the cursor from the start of the name, found by adding up the widths of the
     * characters before cursorPos.
     */
    private int cursorOffset = 0;
    /**
     * Menu labels for states 3 to 6, or wrapped text lines for states 8 and 9.
     */
    private String[] items;
    /**
     * Current menu entry in menu states. In text states it is the first line shown, and it wraps
     * in menus but is clamped in text.
     */
    private int selected;
    private String[] highScoreNames;
    private int[] highScores;
    /**
     * Text box geometry is stored in bytes, so each value must stay within 127.
     */
    private byte boxWidth = 120;
    private byte boxHeight = 115;
    private byte boxX = 30;
    private byte boxY = 60;
    /**
     * Number of text lines that fit in the box, set in onEnter.
     */
    private int visibleLines;
    // Last key pressed; -9999 once it has been released
    private int lastKey;
    // Ticks left until the held key is repeated
    private int keyRepeat = 0;
    /**
     * Working copy of the quality level, from 0 to 2; GameData is only updated when the settings
     * are confirmed.
     */
    private int quality;
    /**
     * Set on entering the pause menu so the paused game is drawn behind it once.
     */
    private boolean repaintGame;

    public MenuScreen(GameController controller, GameData gameData)
    {
        this.controller = controller;
        this.gameData = gameData;
        // Reads the stored level at construction so the title state's tick rate follows the saved
        // setting.
        this.quality = gameData.getQuality();
    }

    public final void onEnter()
    {
        // Each line takes the font height plus 2 pixels. For example, a 12-pixel font gives 115 /
        // 14 = 8 lines.
        this.visibleLines = this.boxHeight / (GameData.smallFont.getHeight() + 2);

        switch (this.controller.getState())
        {
            case 2:
                // Maps quality 0, 1 and 2 to tick rates 2, 1 and 0. Case 2 falls through into the
                // empty default, with no other effect.
                switch (this.quality)
                {
                    case 0:
                        this.controller.setTickRate(2);
                        break;
                    case 1:
                        this.controller.setTickRate(1);
                        break;
                    case 2:
                        this.controller.setTickRate(0);
                    default:
                        break;
                }

                SoundManager.playSound(0, false);
                break;
            case 3:
                // Mode 1 is set by the pause menu's Back to Title, so a game still exists to
                // resume and Resume Game is listed first.
                if (this.controller.getMode() == 1)
                {
                    this.items = new String[] {"Resume Game", "New Game", "Continue", "High Score", "Settings", "Instructions", "About"};
                }
                else
                {
                    this.items = new String[] {"New Game", "Continue", "High Score", "Settings", "Instructions", "About"};
                }

                break;
            case 4:
            case 5:
                // Labels show the current stored flags. Toggling them only edits these strings
                // until the right-hand confirm key writes them back.
                this.items = new String[3];
                this.items[0] = "Sound";

                if (SoundManager.isSoundOn())
                {
                    this.items[0] = this.items[0] + " On";
                }
                else
                {
                    this.items[0] = this.items[0] + " Off";
                }

                this.items[1] = "Vibration";

                if (SoundManager.isVibrationOn())
                {
                    this.items[1] = this.items[1] + " On";
                }
                else
                {
                    this.items[1] = this.items[1] + " Off";
                }

                // Reloads the stored level so that the label and the working copy both start from
                // it.
                this.quality = this.gameData.getQuality();

                // The quality value indexes QualityLevels.labels, which therefore needs entries 0
                // to 2.
                this.items[2] = "Quality " + QualityLevels.labels[this.quality];
                break;
            case 6:
                this.repaintGame = true;
                this.items = new String[] {"Resume Game", "Settings", "Back to Title"};
                break;
            case 7:
                this.highScores = this.gameData.getHighScores();
                this.highScoreNames = this.gameData.getHighScoreNames();
                break;
            case 8:
                String instructions = "Arrange and stack every three Halloween festival symbols to dissolve the same kind. Line in horizontal or vertical rows for \'destroyal\'. A total of 50 levels to join your celebration, higher level will result in greater difficulty and more symbol variations. Keep away from the haunted ceiling. After 10 types of symbol have appeared; your Halloween celebration will be completed.\n\nKey Control:\n4/Left : Move Left\n6/Right : Move Right\n8/Down : Faster Drop\n5/2/Up : Change Block Order\n0 : Full Drop\nLeft Soft Key : Main Menu\nRight Soft Key : Pause Menu";
                // Text is wrapped to 105 pixels (box width minus 15). Each wrapped line becomes
                // one scrolling item.
                this.items = GameData.smallFont.wrapText(instructions.toCharArray(), this.boxWidth - 15);
                break;
            case 9:
                String about = "Studio Nova\nHaunted Halloween Tetrix\nV.1.0.0\n\nProgram by Studio Nova.\n(c) Studio Nova 2005.\nAll Rights Reserved.\nwww.studionova.example";
                this.items = GameData.smallFont.wrapText(about.toCharArray(), this.boxWidth - 15);
        }
    }

    public final void onExit()
    {
        this.controller.getPainter().redraw();
    }

    public final void onHide()
    {
        SoundManager.stopAll();
    }

    /**
     * Replays the title music when the screen is shown again, except for the sound prompt, splash,
     * settings-from-pause and pause states.
     */
    public final void onShow()
    {
        switch (this.controller.getState())
        {
            case 0:
            case 1:
            case 5:
            case 6:
                return;
            default:
                SoundManager.playSound(0, false);
        }
    }

    public final void update()
    {
        switch (this.controller.getState())
        {
            case 1:
                // The splash lasts 20 ticks before moving to the title. Over ticks 1 to 10 the
                // fade argument falls from 90 to 0 in steps of 10, for example 9 * 100 / 10 = 90,
                // and ticks 11 to 20 leave the image as it is.
                ++this.frameCounter;

                if (this.frameCounter > 20)
                {
                    this.controller.setScreen((byte)2);
                }
                else if (this.frameCounter <= 10)
                {
                    this.controller.getPainter().fadeImage(3, 3, (10 - this.frameCounter) * 100 / 10, 255, 255, 255);
                }

                return;
            case 2:
                ++this.frameCounter;
                // Cycles from 0 to 9. paintTitle shows its prompt while the counter is 0 to 6, so
                // the prompt is visible for 7 ticks out of every 10.
                this.frameCounter %= 10;
                return;
            case 7:
                ++this.frameCounter;

                // The counter reaches 4 before it is reset, so the cursor toggles every fourth
                // tick.
                if (this.frameCounter > 3)
                {
                    if (this.cursorVisible)
                    {
                        this.cursorVisible = false;
                    }
                    else
                    {
                        this.cursorVisible = true;
                    }

                    this.frameCounter = 0;
                }

                return;
            case 8:
            case 9:
                // Repeat the held key while scrolling text
                if (this.lastKey != -9999 && this.keyRepeat > 0)
                {
                    // onKeyPressed sets keyRepeat to 5 each time, so a held key fires again after
                    // 5 ticks and then every 5 ticks until it is released.
                    --this.keyRepeat;

                    if (this.keyRepeat == 0)
                    {
                        this.onKeyPressed(this.lastKey);
                    }
                }
        }
    }

    public final void paint(Canvas canvas)
    {
        switch (this.controller.getState())
        {
            case 0:
                this.paintSoundPrompt(canvas);
                break;
            case 1:
                this.paintSplash(canvas);
                break;
            case 2:
                this.paintTitle(canvas);
                break;
            case 3:
                this.paintMainMenu(canvas);
                break;
            case 4:
            case 5:
                this.paintSettings(canvas);
                break;
            case 6:
                this.paintPauseMenu(canvas);
                break;
            case 7:
                this.paintHighScores(canvas);
                break;
            case 8:
                this.paintInstructions(canvas);
                break;
            case 9:
                this.paintAbout(canvas);
        }
    }

    private void paintSoundPrompt(Canvas canvas)
    {
        canvas.setColor(0);
        canvas.fillRect(0, 0, 176, 208);
        // The subtraction happens before the shift, so this is (208 - height) / 2, which centres
        // the text on the 176 by 208 screen.
        GameData.largeFont.drawStringAligned(canvas, 88, 208 - GameData.largeFont.getHeight() >> 1, "Enable Sound?", (byte)1);
        this.paintSoftKeys(canvas, "Yes", "");
    }

    private void paintSplash(Canvas canvas)
    {
        canvas.setColorRgb(255, 255, 255);
        canvas.fillRect(0, 0, 176, 208);

        // The splash image may not be loaded. In that case only the white background is drawn.
        if (canvas.images[3] != null)
        {
            // Centres the image both ways by halving the spare width and height.
            canvas.drawImage(3, 176 - canvas.getImageWidth(3) >> 1, 208 - canvas.getImageHeight(3) >> 1);
        }
    }

    private void paintTitle(Canvas canvas)
    {
        canvas.drawImage(4, 0, 0);

        if (this.frameCounter <= 6)
        {
            // Drawn only during the first 7 ticks of each 10-tick cycle that update keeps in
            // frameCounter.
            GameData.largeFont.drawStringAligned(canvas, 88, 156, "Press Any Key", (byte)1);
        }
    }

    private void paintMainMenu(Canvas canvas)
    {
        canvas.drawImage(4, 0, 0);
        canvas.drawImage(12, 46, 152);
        GameData.smallFont.drawStringAligned(canvas, 88, 156, this.items[this.selected], (byte)1);
        // The same arrow image is drawn mirrored on the left and plain on the right of the entry
        // bar.
        canvas.drawImageFlipped(13, 31, 154, 1);
        canvas.drawImage(13, 131, 154);
        this.paintSoftKeys(canvas, "Select", "Exit");
    }

    private void paintSettings(Canvas canvas)
    {
        // Only the settings screen entered from the title draws a full background. State 5 draws
        // just the bar.
        if (this.controller.getState() == 4)
        {
            canvas.drawImage(4, 0, 0);
        }

        canvas.drawImage(12, 46, 152);
        GameData.smallFont.drawStringAligned(canvas, 88, 156, this.items[this.selected], (byte)1);
        canvas.drawImageFlipped(13, 31, 154, 1);
        canvas.drawImage(13, 131, 154);
        this.paintSoftKeys(canvas, "Select", "Confirm");
    }

    private void paintInstructions(Canvas canvas)
    {
        canvas.drawImage(40, 0, 0);
        canvas.drawImage(18, 41, 32);
        this.paintTextBox(canvas, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        this.paintSoftKeys(canvas, null, "Back");
    }

    private void paintAbout(Canvas canvas)
    {
        canvas.drawImage(40, 0, 0);
        canvas.drawImage(19, 66, 32);
        this.paintTextBox(canvas, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        this.paintSoftKeys(canvas, null, "Back");
    }

    private void paintHighScores(Canvas canvas)
    {
        canvas.drawImage(40, 0, 0);
        canvas.drawImage(17, 42, 35);
        this.paintHighScoreTable(canvas, 57);

        if (this.gameData.getBonus() == 0)
        {
            this.paintSoftKeys(canvas, null, "Back");
        }
        else
        {
            this.paintSoftKeys(canvas, "Submit", "Back");
        }
    }

    private void paintPauseMenu(Canvas canvas)
    {
        // Draw the paused game once as the background
        if (this.repaintGame)
        {
            // Requires the puzzle view to still be stored in slot 10. It paints onto the
            // controller's painter, not the canvas argument.
            this.controller.screens[10].paint(this.controller.getPainter());
            this.repaintGame = false;
        }

        // PuzzleScreen.playing selects the horizontal position of image 33.
        if (PuzzleScreen.playing)
        {
            canvas.drawImage(33, 86, 90);
        }
        else
        {
            canvas.drawImage(33, 61, 90);
        }

        canvas.drawImage(12, 46, 152);
        GameData.smallFont.drawStringAligned(canvas, 88, 156, this.items[this.selected], (byte)1);
        canvas.drawImageFlipped(13, 31, 154, 1);
        canvas.drawImage(13, 131, 154);
        this.paintSoftKeys(canvas, "Select", null);
    }

    private void paintTextBox(Canvas canvas, int x, int y, int width, int height)
    {
        // Draws at most visibleLines items starting at selected, each row font height plus 2 below
        // the last. For example, with 8 lines visible and selected 3, items 3 to 10 are drawn.
        for (int line = this.selected; line < this.selected + this.visibleLines && line < this.items.length; ++line)
        {
            GameData.smallFont.drawString(canvas, x + 4, y + 2 + (line - this.selected) * (GameData.smallFont.getHeight() + 2), this.items[line]);
        }

        // The up marker appears once the text is scrolled. The flipped marker appears while more
        // lines lie below the last line shown.
        if (this.selected > 0)
        {
            canvas.drawImage(41, x + width - 2, y + height - 11);
        }

        if (this.selected < this.items.length - this.visibleLines)
        {
            canvas.drawImageFlipped(41, x + width - 2, y + height, 2);
        }
    }

    private void paintHighScoreHighlight(Canvas canvas, int top)
    {
        canvas.setColor(12763842);
        // Highlights the row of the new entry. Rows are 12 pixels apart and the bar is 11 high.
        canvas.fillRect(31, top + this.gameData.getHighScoreIndex() * 12, 111, 11);
    }

    private void paintSoftKeys(Canvas canvas, String left, String right)
    {
        if (left != null)
        {
            canvas.drawImage(11, 0, 193);
            // Left and right labels are centred at x 21 and 155, 2 pixels above the bottom edge.
            GameData.smallFont.drawStringAligned(canvas, 21, 208 - GameData.smallFont.getHeight() - 2, left, (byte)1);
        }

        if (right != null)
        {
            canvas.drawImageFlipped(11, 128, 193, 1);
            GameData.smallFont.drawStringAligned(canvas, 155, 208 - GameData.smallFont.getHeight() - 2, right, (byte)1);
        }
    }

    private void paintHighScoreTable(Canvas canvas, int top)
    {
        // A bonus of 0 means no new score is pending, so the stored table is drawn as it is.
        if (this.gameData.getBonus() == 0)
        {
            for (int row = 0; row < this.highScoreNames.length; ++row)
            {
                GameData.smallFont.drawString(canvas, 36, top + row * 12, (row + 1) + ".");
                GameData.smallFont.drawString(canvas, 53, top + row * 12, this.highScoreNames[row]);
            }

            for (int row = 0; row < this.highScores.length; ++row)
            {
                String score;

                // Left-pads with zeros to six digits. For example, 4250 becomes "004250", while a
                // score already six digits or longer is unchanged.
                for (score = String.valueOf(this.highScores[row]); score.length() < 6; score = "0" + score)
                {
                    ;
                }

                GameData.smallFont.drawString(canvas, 93, top + row * 12, score);
            }
        }
        else
        {
            // A new score is being entered: rows from its rank on move down one line
            this.paintHighScoreHighlight(canvas, top - 2);

            for (int row = 0; row < this.highScoreNames.length; ++row)
            {
                GameData.smallFont.drawString(canvas, 36, top + row * 12, (row + 1) + ".");
            }

            // Shows one fewer stored row, because the new entry pushes the last one off the table.
            // For example, with the new entry at index 2 of 5, rows 0 and 1 stay, rows 2 and 3 are
            // drawn one line lower, and row 4 is not drawn.
            for (int row = 0; row < this.highScoreNames.length - 1; ++row)
            {
                if (row >= this.gameData.getHighScoreIndex())
                {
                    GameData.smallFont.drawString(canvas, 53, top + (row + 1) * 12, this.highScoreNames[row]);
                }
                else
                {
                    GameData.smallFont.drawString(canvas, 53, top + row * 12, this.highScoreNames[row]);
                }
            }

            for (int row = 0; row < this.highScores.length - 1; ++row)
            {
                String score;

                for (score = String.valueOf(this.highScores[row]); score.length() < 6; score = "0" + score)
                {
                    ;
                }

                if (row >= this.gameData.getHighScoreIndex())
                {
                    GameData.smallFont.drawString(canvas, 93, top + (row + 1) * 12, score);
                }
                else
                {
                    GameData.smallFont.drawString(canvas, 93, top + row * 12, score);
                }
            }

            // The name being edited and the pending score fill the gap left at the new entry's
            // row.
            GameData.smallFont.drawChars(canvas, 53, top + this.gameData.getHighScoreIndex() * 12, this.nameChars);
            String newScore;

            for (newScore = String.valueOf(this.gameData.getScore()); newScore.length() < 6; newScore = "0" + newScore)
            {
                ;
            }

            GameData.smallFont.drawString(canvas, 93, top + this.gameData.getHighScoreIndex() * 12, newScore);

            // Blinking underline below the character being edited
            if (this.cursorVisible)
            {
                canvas.setColor(0);
                // The two-pixel underline is as wide as the current character and starts
                // cursorOffset pixels into the name.
                canvas.drawLine(53 + this.cursorOffset, top + 8 + this.gameData.getHighScoreIndex() * 12, 53 + this.cursorOffset + GameData.smallFont.getCharWidth(this.nameChars[this.cursorPos]) - 1, top + 8 + this.gameData.getHighScoreIndex() * 12);
                canvas.drawLine(53 + this.cursorOffset, top + 9 + this.gameData.getHighScoreIndex() * 12, 53 + this.cursorOffset + GameData.smallFont.getCharWidth(this.nameChars[this.cursorPos]) - 1, top + 9 + this.gameData.getHighScoreIndex() * 12);
            }
        }
    }

    public final void onKeyReleased(int key)
    {
        // -9999 stops update from repeating the key.
        this.lastKey = -9999;
    }

    public final void onKeyPressed(int key)
    {
        this.lastKey = key;
        // Restarts the repeat delay used by update for the scrolling text states.
        this.keyRepeat = 5;

        switch (this.controller.getState())
        {
            case 0:
                // Only state 2 (title) advances on any key. The other states handle their own key
                // codes.
                this.handleSoundPromptKey(key);
                break;
            case 1:
                break;
            case 2:
                this.controller.setScreen((byte)3);
                break;
            case 3:
                this.handleMainMenuKey(key);
                break;
            case 4:
            case 5:
                this.handleSettingsKey(key);
                break;
            case 6:
                this.handlePauseMenuKey(key);
                break;
            case 7:
                this.handleHighScoreKey(key);
                break;
            case 8:
            case 9:
                this.handleScrollKey(key);
                break;
        }
    }

    private void handleSoundPromptKey(int key)
    {
        switch (key)
        {
            // Both keys go on to the splash and differ only in the saved sound flag. Any other key
            // is ignored.
            case -7:
                SoundManager.setSoundOn(false);
                this.controller.setScreen((byte)1);
                return;
            case -6:
                SoundManager.setSoundOn(true);
                this.controller.setScreen((byte)1);
                return;
            default:
        }
    }

    private void handleMainMenuKey(int key)
    {
        switch (key)
        {
            case -7:
                this.controller.stop();
                return;
            case -6:
            case -5:
            case 53:
                // Entries are matched by label text, so these strings must stay identical to those
                // built in onEnter.
                String item = this.items[this.selected];

                if (item.equals("Resume Game"))
                {
                    // Mode 2 makes setScreen reuse the puzzle view still held in slot 10 instead
                    // of building a new one.
                    this.controller.setMode((byte)2);
                    SoundManager.stopAll();
                    this.controller.setScreen((byte)10);
                    return;
                }
                else if (item.equals("New Game"))
                {
                    // Mode 0 clears the menu slot and builds a new puzzle screen, which then
                    // resets the mode to 0.
                    this.controller.setMode((byte)0);
                    SoundManager.stopAll();
                    this.controller.setScreen((byte)10);
                    return;
                }
                else if (item.equals("Continue"))
                {
                    SoundManager.stopAll();
                    // Mode 3 survives the building of the puzzle screen, so getMode still reports
                    // 3 to it afterwards.
                    this.controller.setMode((byte)3);
                    this.controller.setScreen((byte)10);
                    return;
                }
                else if (item.equals("High Score"))
                {
                    this.controller.setScreen((byte)7);
                    return;
                }
                else if (item.equals("Settings"))
                {
                    this.controller.setScreen((byte)4);
                    return;
                }
                else if (item.equals("Instructions"))
                {
                    this.controller.setScreen((byte)8);
                    return;
                }
                else if (item.equals("About"))
                {
                    this.controller.setScreen((byte)9);
                    return;
                }

                return;
            case -4:
            case 54:
                // Keys 54 and -4 move forward and wrap. For example, with 6 items, 5 + 1 goes back
                // to 0.
                ++this.selected;

                if (this.selected > this.items.length - 1)
                {
                    this.selected = 0;
                    return;
                }

                return;
            case -3:
            case 52:
                // Moving back from 0 wraps to the last item. Otherwise the case falls into the
                // empty default.
                --this.selected;

                if (this.selected < 0)
                {
                    this.selected = this.items.length - 1;
                    return;
                }
            default:
        }
    }

    private void handleSettingsKey(int key)
    {
        switch (key)
        {
            case -7:
                // Compares each stored flag with its label and writes only when they differ. For
                // example, stored off with label "Sound On" calls setSoundOn(true).
                boolean soundWasOn = SoundManager.isSoundOn();

                if (!soundWasOn && !this.items[0].endsWith(" Off"))
                {
                    SoundManager.setSoundOn(true);
                }
                else if (soundWasOn && this.items[0].endsWith(" Off"))
                {
                    SoundManager.setSoundOn(false);
                }

                boolean vibrationWasOn = SoundManager.isVibrationOn();

                if (!vibrationWasOn && !this.items[1].endsWith(" Off"))
                {
                    SoundManager.setVibrationOn(true);
                }
                else if (vibrationWasOn && this.items[1].endsWith(" Off"))
                {
                    SoundManager.setVibrationOn(false);
                }

                // The working quality is saved and then applied as a tick rate, using the same
                // mapping as onEnter.
                this.gameData.setQuality(this.quality);
                this.gameData.saveQuality();

                switch (this.quality)
                {
                    case 0:
                        this.controller.setTickRate(2);
                        break;
                    case 1:
                        this.controller.setTickRate(1);
                        break;
                    case 2:
                        this.controller.setTickRate(0);
                }

                switch (this.controller.getState())
                {
                    case 4:
                        // Music starts only when sound has just been turned on from the title
                        // settings. Settings from the pause menu return to the pause screen.
                        if (!soundWasOn && !this.items[0].endsWith(" Off"))
                        {
                            SoundManager.playSound(0, false);
                        }

                        this.controller.setScreen((byte)3);
                        return;
                    case 5:
                        this.controller.setScreen((byte)6);
                    default:
                        return;
                }
            case -6:
            case -5:
            case 53:
                // Confirm keys only flip the label of the selected entry. Nothing is saved until
                // the confirm key above is pressed.
                if (this.selected == 0)
                {
                    if (this.items[0].endsWith(" Off"))
                    {
                        this.items[0] = "Sound On";
                        return;
                    }
                    else
                    {
                        this.items[0] = "Sound Off";
                        return;
                    }
                }
                else if (this.selected == 1)
                {
                    if (this.items[1].endsWith(" Off"))
                    {
                        this.items[1] = "Vibration On";
                        SoundManager.vibrate();
                        return;
                    }
                    else
                    {
                        this.items[1] = "Vibration Off";
                        return;
                    }
                }
                else if (this.selected == 2)
                {
                    // Cycles 0, 1, 2 and back to 0. For example, (2 + 1) % 3 gives 0.
                    this.quality = (this.quality + 1) % 3;
                    this.items[2] = "Quality " + QualityLevels.labels[this.quality];
                    return;
                }

                return;
            case -4:
            case 54:
                ++this.selected;

                if (this.selected > this.items.length - 1)
                {
                    this.selected = 0;
                    return;
                }

                return;
            case -3:
            case 52:
                --this.selected;

                if (this.selected < 0)
                {
                    this.selected = this.items.length - 1;
                    return;
                }
            default:
        }
    }

    private void handlePauseMenuKey(int key)
    {
        switch (key)
        {
            case -6:
            case -5:
            case 53:
                String item = this.items[this.selected];

                if (item.equals("Resume Game"))
                {
                    // Mode 2 resumes the stored puzzle view instead of starting a new game.
                    this.controller.setMode((byte)2);
                    SoundManager.stopAll();
                    this.controller.setScreen((byte)10);
                    return;
                }
                else if (item.equals("Settings"))
                {
                    this.controller.setScreen((byte)5);
                    return;
                }
                else if (item.equals("Back to Title"))
                {
                    // Mode 1 keeps the pause screen's slot when leaving, and it makes the main
                    // menu offer Resume Game.
                    this.controller.setMode((byte)1);
                    SoundManager.playSound(0, false);
                    this.controller.setScreen((byte)3);
                    return;
                }

                return;
            case -4:
            case 54:
                ++this.selected;

                if (this.selected > this.items.length - 1)
                {
                    this.selected = 0;
                    return;
                }

                return;
            case -3:
            case 52:
                --this.selected;

                if (this.selected < 0)
                {
                    this.selected = this.items.length - 1;
                    return;
                }
            default:
        }
    }

    private void handleHighScoreKey(int key)
    {
        // With no pending score the table is read-only, and only the right-hand key leaves it.
        if (this.gameData.getBonus() == 0)
        {
            switch (key)
            {
                case -7:
                    this.controller.setScreen((byte)3);
                    return;
                default:
                    return;
            }
        }
        else
        {
            switch (key)
            {
                case -7:
                    this.controller.setScreen((byte)3);
                    return;
                case -6:
                case -5:
                case 53:
                    // Saves the three-letter name, then clears the bonus so that the table is
                    // drawn read-only from then on. Leaving with -7 leaves the bonus unchanged.
                    this.gameData.addHighScore(String.valueOf(this.nameChars));
                    this.controller.setScreen((byte)3);
                    this.gameData.setBonus(0);
                    return;
                case -4:
                case 54:
                    // The cursor is clamped between 0 and 2 and does not wrap.
                    if (this.cursorPos < 2)
                    {
                        ++this.cursorPos;
                    }

                    // Finds the new character in the charset. If it is not found, charIndex keeps
                    // its previous value.
                    for (int index = 0; index < GameData.charset.length; ++index)
                    {
                        if (this.nameChars[this.cursorPos] == GameData.charset[index])
                        {
                            this.charIndex = index;
                            break;
                        }
                    }

                    // Pixel offset of the cursor within the name
                    this.cursorOffset = 0;

                    // For example, at cursorPos 2 the offset is the width of nameChars[0] plus the
                    // width of nameChars[1].
                    for (int index = 0; index < this.cursorPos; ++index)
                    {
                        this.cursorOffset += GameData.smallFont.getCharWidth(this.nameChars[index]);
                    }

                    return;
                case -3:
                case 52:
                    if (this.cursorPos > 0)
                    {
                        --this.cursorPos;
                    }

                    for (int index = 0; index < GameData.charset.length; ++index)
                    {
                        if (this.nameChars[this.cursorPos] == GameData.charset[index])
                        {
                            this.charIndex = index;
                            break;
                        }
                    }

                    this.cursorOffset = 0;

                    for (int index = 0; index < this.cursorPos; ++index)
                    {
                        this.cursorOffset += GameData.smallFont.getCharWidth(this.nameChars[index]);
                    }

                    return;
                case -2:
                case 56:
                    // Keys 56 and -2 step back through the charset and wrap to the last character.
                    --this.charIndex;

                    if (this.charIndex < 0)
                    {
                        this.charIndex = GameData.charset.length - 1;
                    }

                    this.nameChars[this.cursorPos] = GameData.charset[this.charIndex];
                    return;
                case -1:
                case 50:
                    // Keys 50 and -1 step forward through the charset and wrap to the first
                    // character.
                    ++this.charIndex;

                    if (this.charIndex > GameData.charset.length - 1)
                    {
                        this.charIndex = 0;
                    }

                    this.nameChars[this.cursorPos] = GameData.charset[this.charIndex];
                    return;
                default:
            }
        }
    }

    private void handleScrollKey(int key)
    {
        switch (key)
        {
            case -7:
                this.controller.setScreen((byte)3);
                return;
            case -2:
            case 56:
                // The first line shown stops at length minus visibleLines. For example, 20 lines
                // with 8 visible allow values 0 to 12. With fewer lines than fit, no scrolling
                // happens.
                if (this.selected < this.items.length - this.visibleLines)
                {
                    ++this.selected;
                    return;
                }

                return;
            case -1:
            case 50:
                if (this.selected > 0)
                {
                    --this.selected;
                    return;
                }
            default:
        }
    }
}
