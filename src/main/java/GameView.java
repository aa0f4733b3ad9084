/**
 * A screen of the game. GameController enters and leaves it, and GameScreen hands it the loop's
 * updates, the painting, the keys and the display's hide and show.
 */
public interface GameView {
    void onEnter();

    void onExit();

    void onHide();

    void onShow();

    /**
     * One step of the game loop; drawing is left to paint.
     */
    void update();

    void paint(Canvas canvas);

    void onKeyPressed(int key);

    /** Called when a key is released. */
    void onKeyReleased(int key);
}
