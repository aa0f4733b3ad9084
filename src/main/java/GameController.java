/*
 * Switches the game among eleven screen slots, keeping one GameView per slot in the inherited
 * screens array and the current slot number in the inherited state field. setScreen calls onExit
 * on the outgoing view, then clears or keeps its slot and builds or reuses the target view
 * depending on mode, and finally calls onEnter and redraws. Slots 0 to 9 get a MenuScreen and slot
 * 10 a PuzzleScreen, and all of them share one GameData.
 */
import javax.microedition.midlet.MIDlet;

public final class GameController extends GameScreen
{
    private GameData gameData;
    private byte mode = 0;

    public GameController(MIDlet midlet, byte screen, short imageCount, short soundCount)
    {
        super(midlet, imageCount, soundCount);
        // GameData and the slot array must exist before the first setScreen call, because that
        // call builds a screen from them.
        this.gameData = new GameData();
        this.screens = new GameView[11];
        this.setScreen(screen);
        this.getPainter().setActive(true);
    }

    public final synchronized void setScreen(byte screen)
    {
        if (this.screens[this.state] != null)
        {
            this.screens[this.state].onExit();
        }

        // Mode 1 keeps the outgoing screen, mode 2 reuses the existing target screen
        if (this.mode != 1)
        {
            this.screens[this.state] = null;
        }

        this.state = screen;

        if (this.mode != 2)
        {
            switch (screen)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    this.screens[screen] = new MenuScreen(this, this.gameData);
                    break;
                case 10:
                    this.screens[screen] = new PuzzleScreen(this, this.gameData);

                    // A newly built puzzle screen resets mode to 0 unless mode is 3, which stays
                    // set. In mode 2 no screen is built, so the mode keeps its value.
                    if (this.mode != 3)
                    {
                        this.setMode((byte)0);
                    }
            }
        }

        // In mode 2 the target slot must already hold a view, because onEnter is called on it
        // without building one.
        this.screens[screen].onEnter();
        this.getPainter().redraw();
    }

    public final void setMode(byte mode)
    {
        this.mode = mode;
    }

    public final int getMode()
    {
        return this.mode;
    }
}
