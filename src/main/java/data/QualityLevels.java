package data;

/**
 * The names of the quality settings 0, 1 and 2; higher quality runs more frames, as MenuScreen
 * sets the tick rate from it.
 */
public final class QualityLevels {
    /**
     * Indexed by the quality setting, so the order must follow 0, 1, 2.
     */
    public static final String[] labels = {"Low", "Medium", "High"};
}
