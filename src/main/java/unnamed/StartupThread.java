package unnamed;

/**
 * Waits three seconds, then either reports
 * the expired time or places the hero
 * back on the map
 */
class StartupThread extends Thread
{
    private final Game g;

    StartupThread(Game target)
    {
        g = target;
    }

    /**
     * The frozen check runs after the three-second wait. If the game is frozen by then, spawned
     * stays true and tick starts no further thread until reset.
     */
    public final void run()
    {
        try
        {
            Thread.sleep(3000);
        }
        catch (InterruptedException ex) {}
        if (g.getState() != Game.FROZEN)
        {
            if (g.getTimeLeft() == 0)
            {
                g.listener.onTimeExpired();
            }
            else
            {
                g.placeSprite(g.hero, g.hero.getX(), g.hero.getY(), (byte) 0);
                g.spawned = false;
            }
        }
    }
}
