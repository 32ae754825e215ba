package unnamed;

/**
 * Told by Game when a game ends.
 */
interface GameListener
{
    /** The hero has left the top of the map. */
    void onGameOver();

    /** The clock has run out. */
    void onTimeExpired();
}
