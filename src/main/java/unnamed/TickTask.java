/*
 * Runs every 150 ms on the shared timer: it cancels itself once the game is FROZEN, advances the
 * game only in THRUST, and idles in DESCENT.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Game loop
 */
class TickTask
extends TimerTask
{
    private final Game game;

    TickTask(Game target)
    {
        game = target;
    }

    public final void run()
    {
        switch (game.getState())
        {
            case Game.FROZEN:
                this.cancel();
                break;
            case Game.THRUST:
                game.tick();
                break;
            default:
                break;
        }
    }
}
