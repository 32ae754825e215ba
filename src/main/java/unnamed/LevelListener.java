package unnamed;

/**
 * Told by ResourceLoader when a level has been read whole.
 */
interface LevelListener
{
    void onLevelLoaded(Level level);
}
