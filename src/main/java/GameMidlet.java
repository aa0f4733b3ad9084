/*
 * MIDlet entry point that starts the game controller on the first startApp only, so resuming does
 * not start a second game; pause and destroy do nothing.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    private static boolean started;

    public final void startApp() {
        if (!started) {
            new GameController(this, (byte)0, (short)45, (short)14).startGame();
            started = true;
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }
}
