/*
 * Runs one round of play on a tile map: loadLevel builds the tile layer, enemies, obstacles and
 * hero from a Level and puts them on the view's sprite layer, then reset places them and restores
 * speeds, lives and, on restart, score and clock. Leaving FROZEN through startThrust or
 * startDescent starts a TickTask on SpyRescue.timer every 150 ms, and each tick counts the clock
 * down and, unless frozen, moves enemies, obstacles and the hero, applies tile damage and
 * recentres the view. A sprite whose active flag is false is in play; Sprite sets the flag when
 * lives reach 0, after which the sprite stops moving under its own speed and only animates or
 * counts down. setView and createHero must be called before loadLevel, and state goes through
 * synchronized accessors because the timer and StartupThread threads read it.
 */
package unnamed;

import java.util.Random;

import tile.NodeGroup;
import tile.TiledLayer;

/**
 * Game logic
 */
class Game
{
    /**
     * These codes double as horizontal multipliers: blockedDirection returns one of them and
     * callers multiply it by a speed.
     */
    private static byte DIR_LEFT = -1;
    private static byte DIR_NONE = 0;
    private static byte DIR_RIGHT = 1;
    /**
     * Side key seen on the previous hero move; the first tick a side key is held only records it
     * here, and the hero shifts from the second consecutive tick on.
     */
    private byte lastDirection;

    public static final byte FROZEN = 0x00;
    public static final byte THRUST = 0x01;
    public static final byte DESCENT = 0x02;

    /**
     * Written by startThrust, stopThrust, startDescent and loadLevel while TickTask and
     * StartupThread read it on other threads.
     */
    private byte state;
    int score;
    int timeLeft;
    GameListener listener;
    /**
     * Set when tick starts a StartupThread and cleared only by that thread's respawn branch, so no
     * second thread starts while one is pending.
     */
    boolean spawned;
    private TickTask task;

    private GameView view;
    private NodeGroup spriteLayer;
    private TiledLayer tileMap;
    private Level level;
    Sprite hero;
    Sprite[] obstacles;
    Sprite[] enemies;

    Random random = new Random();

    private final synchronized void setState(byte state) { this.state = state; }
    final synchronized byte getState() { return state; }
    final int getScore() { return score; }
    final int getTimeLeft() { return timeLeft; }
    /**
     * Also hands this game to the view, so the two reference each other.
     */
    final void setView(GameView gameView) { view = gameView; view.setGame(this); }
    final void setListener(GameListener gameListener) { listener = gameListener; }

    final void createHero()
    {
        hero = new Sprite(this);
    }

    final void loadLevel(Level newLevel)
    {
        // Freezing first makes a running TickTask cancel itself on its next run.
        setState(FROZEN);
        level = newLevel;
        spriteLayer = view.getSpriteLayer();
        tileMap = new TiledLayer(level.layerImage, level.tileWidth, level.tileHeight, level.tileRows, level.solidTiles);
        spriteLayer.add(tileMap);
        enemies = new Sprite[level.enemyCount];
        // The step equals the array length, so the outer loop runs once with i = 0 and k indexes
        // both the array and the level's per-type tables; with a count of 0 neither loop runs.
        for (int i = 0; i < enemies.length; i += level.enemyCount)
        {
            for (int k = 0; k < level.enemyCount; k++)
            {
                enemies[i + k] = new Sprite(this);
                enemies[i + k].setFrames(
                    level.enemyImages[k],
                    level.enemyFrameWidths[k],
                    level.enemyFrameHeights[k],
                    level.enemyFrameTables[k]
                );
                enemies[i + k].setFrames(level.enemyIdleFrames[k], level.enemyMoveFrames[k]);
                enemies[i + k].setMaxValue(level.enemyMaxValues[k]);
                // setMaxValue must come before setValue because Sprite.setValue clamps into [0,
                // maxValue]; each enemy starts at its top speed and full lives.
                enemies[i + k].setValue(level.enemyMaxValues[k]);
                enemies[i + k].setMaxLives(level.enemyLives[k]);
                enemies[i + k].setLives(level.enemyLives[k]);
                enemies[i + k].setPoints(level.enemyPoints[k]);
                spriteLayer.add(enemies[i + k]);
            }
        }
        obstacles = new Sprite[level.obstacleCount];
        for (int i = 0; i < obstacles.length; i += level.obstacleCount)
        {
            for (int k = 0; k < level.obstacleCount; k++)
            {
                obstacles[i + k] = new Sprite(this);
                obstacles[i + k].setFrames(
                    level.obstacleImages[k],
                    level.obstacleFrameWidths[k],
                    level.obstacleFrameHeights[k],
                    level.obstacleFrameTables[k]
                );
                obstacles[i + k].setFrames(level.obstacleIdleFrames[k], level.obstacleMoveFrames[k]);
                obstacles[i + k].setMaxValue(level.obstacleMaxValues[k]);
                obstacles[i + k].setValue(level.obstacleMaxValues[k]);
                obstacles[i + k].setMaxLives(level.obstacleLives[k]);
                obstacles[i + k].setLives(level.obstacleLives[k]);
                obstacles[i + k].setPoints(level.obstaclePoints[k]);
                spriteLayer.add(obstacles[i + k]);
            }
        }
        // Needs createHero to have run; the hero's speed and lives are set in reset, not here.
        hero.setFrames(level.spriteImage, level.frameWidth, level.frameHeight, level.frameTable);
        hero.setFrames(level.heroIdleFrames, level.heroMoveFrames);
        spriteLayer.add(hero);
        reset(true);
    }

    final Level getLevel() { return level; }

    final void reset(boolean restart)
    {
        if (restart)
        {
            score = 0;
            timeLeft = 360000; // 6 minutes, in milliseconds
        }
        // Enemies and obstacles are parked one pixel below the map, and so below the view, with
        // the active flag set: they do not move, and moveEnemies and moveObstacles may respawn
        // them from there.
        for (int i = 0; i < enemies.length; i++)
        {
            enemies[i].setActive(true);
            enemies[i].setLocation(0, tileMap.getHeight() + 1);
        }
        for (int i = 0; i < obstacles.length; i++)
        {
            obstacles[i].setActive(true);
            obstacles[i].setLocation(0, tileMap.getHeight() + 1);
        }
        // Hero starts horizontally centred with its bottom on the map's bottom edge; a 240-pixel
        // map and a 16-pixel hero give x = 120 - 8 = 112.
        hero.setLocation(tileMap.getWidth() / 2 - hero.getWidth() / 2, tileMap.getHeight() - hero.getHeight());
        hero.setMaxValue(level.heroMaxValue);
        // Speed 0 means the hero does not climb and side keys move it 1 pixel per tick until its
        // value is raised.
        hero.setValue((byte) 0);
        hero.setMaxLives(level.heroLives);
        hero.setLives(level.heroLives); // hero can be hit only a limited amount of times
        // False puts the hero in play; clearing spawned lets a later knockout start a new
        // StartupThread.
        hero.setActive(false);
        spawned = false;
        centerView();
        // Redraws the reset scene even though no timer may be running yet.
        view.refresh();
        view.repaint();
    }

    final void startThrust()
    {
        byte previous = getState();
        setState(THRUST);
        // Only the move out of FROZEN starts a timer; switching between THRUST and DESCENT keeps
        // the running task, which calls tick only in THRUST.
        if (previous == FROZEN)
        {
            startTimer();
        }
    }

    private void startTimer()
    {
        centerView();
        // start the "game loop" on a separate thread; a task that has not yet seen FROZEN is
        // cancelled, so only one ticks
        if (task != null)
        {
            task.cancel();
        }
        task = new TickTask(this);
        // First run after 150 ms, then every 150 ms, matching the 150 that tick subtracts from
        // timeLeft.
        SpyRescue.timer.scheduleAtFixedRate(task, 150L, 150L);
    }

    final void stopThrust()
    {
        centerView();
        // The running TickTask sees FROZEN on its next run and cancels itself; startTimer makes a
        // new one when play resumes.
        setState(FROZEN);
    }

    final void startDescent()
    {
        byte previous = getState();
        setState(DESCENT);
        if (previous == FROZEN)
        {
            startTimer();
        }
    }

    void tick()
    {
        // Checked before the decrement, so the hero is knocked out on the tick after the clock
        // reaches 0; 360000 ms lasts 2400 ticks.
        if (getTimeLeft() == 0)
        {
            hero.setActive(true);
        }
        timeLeft = Math.max(timeLeft - 150, 0);
        // A knocked-out hero, by lives or by time, gets a single StartupThread, which after three
        // seconds reports expiry or respawns it.
        if (hero.isActive() &&
            !spawned)
        {
            new StartupThread(this).start();
            spawned = true;
        }
        // Enemies and obstacles move first so the hero's collision checks see their new positions;
        // tile damage follows all moves, and the view is recentred on the hero's final spot.
        if (getState() != FROZEN)
        {
            moveEnemies();
            moveObstacles();
            moveHero();
            checkTileCollisions();
            centerView();
            view.refresh();
            view.repaint();
        }
    }

    private void moveHero()
    {
        int dx = 0;
        // The hero climbs by its value each tick. Because translate runs before the collision
        // checks, hero.getY() - dy below is the hero's top before this move.
        int dy = -hero.getValue();

        // A knocked-out hero only animates; it neither climbs nor steers.
        if (hero.isActive())
        {
            hero.nextFrame();
        }
        else if (hero.getValue() > 0)
        {
            // left key
            if ((this.view.getKeys() & GameView.LEFT_PRESSED) != 0 &&
                hero.getX() > 0)
            {
                // Movement needs the same side on two consecutive ticks: with value 3 and left
                // held for three ticks, dx is 0, -3, -3.
                if (lastDirection == DIR_LEFT)
                {
                    dx = -hero.getValue();
                }
                else
                {
                    lastDirection = DIR_LEFT;
                }
            }
            // right key
            else if ((this.view.getKeys() & GameView.RIGHT_PRESSED) != 0 &&
                hero.getX() + hero.getWidth() < tileMap.getWidth())
            {
                if (lastDirection == DIR_RIGHT)
                {
                    dx = hero.getValue();
                }
                else
                {
                    lastDirection = DIR_RIGHT;
                }
            }
            else
            {
                // Releasing both keys, or being at the map edge, clears the record, so the next
                // press waits a tick again.
                lastDirection = DIR_NONE;
            }
            hero.translate(dx, dy);
            // Only in-play enemies are checked. Contact is judged by the hero's position before
            // this move: enemy wholly above (rammed from below), wholly below (it caught the
            // hero), otherwise side contact.
            for (int k = 0; k < enemies.length; k++)
            {
                if (!enemies[k].isActive() &&
                    enemies[k].collidesWith(hero))
                {
                    // Rammed from below: the enemy loses a life, points are added only if that
                    // knocks it out, and it is shoved up by the hero's speed.
                    if (enemies[k].getY() + enemies[k].getHeight() < hero.getY() - dy)
                    {
                        enemies[k].addLives((byte) -1);
                        if (enemies[k].isActive()) // lives reached 0, activated
                        {
                            score += enemies[k].getPoints();
                        }
                        enemies[k].translate(0, -hero.getValue()); // up by hero's value
                    }
                    else if (enemies[k].getY() > hero.getY() + hero.getHeight() - dy)
                    {
                        // Caught from below: the hero loses a life and is lifted by the enemy's
                        // speed.
                        hero.addLives((byte) -1);
                        hero.translate(0, -enemies[k].getValue());
                    }
                    else if (dx != 0)
                    {
                        // Side contact while steering shoves the enemy along; without steering,
                        // the hero is set flush against the enemy's left or right side.
                        enemies[k].translate(dx, 0); // pushed along by the hero
                    }
                    else if (hero.getX() < enemies[k].getX())
                    {
                        hero.setLocation(enemies[k].getX() - hero.getWidth(), hero.getY()); // left
                    }
                    else
                    {
                        hero.setLocation(enemies[k].getX() + enemies[k].getWidth(), hero.getY()); // right
                    }
                }
            }

            // Same rules as for enemies, except that obstacles pay points on every hit from below
            // and on every sideways shove, not only on knockout.
            for (int k = 0; k < obstacles.length; k++)
            {
                if (!obstacles[k].isActive() &&
                    obstacles[k].collidesWith(hero))
                {
                    if (obstacles[k].getY() + obstacles[k].getHeight() < hero.getY() - dy)
                    {
                        obstacles[k].addLives((byte) -1);
                        score += obstacles[k].getPoints(); // hero earns
                        obstacles[k].translate(0, -hero.getValue()); // up by hero's value
                    }
                    else if (obstacles[k].getY() > hero.getY() + hero.getHeight() - dy)
                    {
                        hero.addLives((byte) -1);
                        hero.translate(0, -obstacles[k].getValue());
                    }
                    else if (dx != 0)
                    {
                        obstacles[k].translate(dx, 0); // pushed along by the hero
                        score += obstacles[k].getPoints(); // hero earns
                    }
                    else if (hero.getX() < obstacles[k].getX())
                    {
                        hero.setLocation(obstacles[k].getX() - hero.getWidth(), hero.getY()); // left
                    }
                    else
                    {
                        hero.setLocation(obstacles[k].getX() + obstacles[k].getWidth(), hero.getY()); // right
                    }
                }
            }
            hero.nextFrame();
        }
        else if ((this.view.getKeys() & GameView.LEFT_PRESSED) != 0)
        {
            // Stationary hero: side keys shift it 1 pixel per tick, with no two-tick delay and no
            // collision handling.
            hero.translate(-1, 0);
        }
        else if ((this.view.getKeys() & GameView.RIGHT_PRESSED) != 0)
        {
            hero.translate(1, 0);
        }
        // fire key
        if (!hero.isActive() &&
            (this.view.getKeys() & GameView.FIRE_PRESSED) != 0)
        {
            // Fires once per tick, so every 150 ms while fire is held and the hero is in play.
            shootNearestEnemy();
        }
        // The hero's bottom edge above y = 0 means it has climbed off the top of the map.
        if (hero.getY() + hero.getHeight() < 0)
        {
            listener.onGameOver();
        }
    }

    private void moveEnemies()
    {
        int found = 0;
        for (int k = 0; k < enemies.length; k++)
        {
            // Only enemies below the view's bottom edge can respawn, each with about a 1-in-50
            // chance (nextInt() % 50 is 0 for about one int in 50, either sign), and found allows
            // at most one per tick.
            if (found == 0 && enemies[k].getY() > spriteLayer.getBoundsY() + spriteLayer.getBoundsHeight() && random.nextInt() % 50 == 0)
            {
                // Random x in [0, map width); the y puts the enemy's bottom on the view's top
                // edge, just out of sight; speed is 0 when maxValue is 0, else abs(n % maxValue) +
                // 1, so maxValue 3 gives 1 to 3.
                placeSprite(enemies[k],
                                     Math.abs(random.nextInt() % tileMap.getWidth()),
                                     spriteLayer.getBoundsY() - enemies[k].getHeight(),
                                     (byte) (enemies[k].getMaxValue() == 0 ? 0 : Math.abs(random.nextInt() % enemies[k].getMaxValue()) + 1));
                found = 1; // not more than one at once
            }
            if (!enemies[k].isActive())
            {
                // blockedDirection gives -1, 0 or 1, scaled by speed: an enemy with value 2 that
                // is blocked ahead but free to the left moves by (-2, -2).
                int dx = blockedDirection(enemies[k]);
                dx *= enemies[k].getValue();
                enemies[k].translate(dx, -enemies[k].getValue());
                enemies[k].nextFrame();
            }
            else
            {
                // Knocked-out enemies stay put and run Sprite.tick's countdown.
                enemies[k].tick();
            }
        }
    }

    private void moveObstacles()
    {
        int found = 0;
        for (int k = 0; k < obstacles.length; k++)
        {
            if (found == 0 && obstacles[k].getY() > spriteLayer.getBoundsY() + spriteLayer.getBoundsHeight() && random.nextInt() % 50 == 0)
            {
                placeSprite(obstacles[k],
                                   Math.abs(random.nextInt() % tileMap.getWidth()),
                                   spriteLayer.getBoundsY() - obstacles[k].getHeight(),
                                   (byte) (obstacles[k].getMaxValue() == 0 ? 0 : Math.abs(random.nextInt() % obstacles[k].getMaxValue()) + 1));
                found = 1;
            }
            if (!obstacles[k].isActive())
            {
                // adjust the value by the obstacle's place relative to the hero
                if (obstacles[k].getY() + obstacles[k].getHeight() * 2 < hero.getY())
                {
                    // An obstacle at least one of its own heights above the hero slows to the
                    // hero's value - 2, at least 1; one wholly below the hero speeds up to the
                    // hero's value + 1. With hero value 5 that is 3 and 6; between these, the
                    // speed is kept.
                    obstacles[k].setValue((byte) Math.max(1, hero.getValue() - 2));
                }
                else if (obstacles[k].getY() > hero.getY() + hero.getHeight())
                {
                    obstacles[k].setValue((byte) (hero.getValue() + 1));
                }
                int dx = blockedDirection(obstacles[k]);
                dx *= obstacles[k].getValue();
                byte dy = obstacles[k].getValue();
                obstacles[k].translate(dx, -dy);
                // When going straight and its rows before this move (y + dy is its old top)
                // overlapped the hero's rows, the obstacle edges 2 pixels toward the hero,
                // rightward when the x values are equal, and drags the hero along on contact.
                if (dx == 0 &&
                    hero.getY() < obstacles[k].getY() + obstacles[k].getHeight() + dy &&
                    obstacles[k].getY() + dy < hero.getY() + hero.getHeight())
                {
                    // aim a bit at the hero
                    int push = hero.getX() < obstacles[k].getX() ? -2 : 2;
                    obstacles[k].translate(push, 0);
                    if (hero.collidesWith(obstacles[k]))
                    {
                        hero.translate(push, 0);
                    }
                }
                obstacles[k].nextFrame();
            }
            else
            {
                obstacles[k].tick();
            }
        }
    }

    void placeSprite(Sprite e, int x, int y, byte speed)
    {
        // Puts the sprite in play with full lives; StartupThread also calls this to respawn the
        // hero with speed 0.
        e.setActive(false);
        e.setLives(e.getMaxLives());
        int offset = 0;
        // Scans outward one tile width at a time, left side first, for a column whose cells at the
        // sprite's top and bottom are both non-solid; the left probe needs x - offset > 0. The
        // chosen x is snapped to its column start and the sprite centred in it: tile width 16 and
        // sprite width 10 add (16 - 10) / 2 = 3.
        while (true)
        {
            if (x > offset &&
                !tileMap.isSolidAt(x - offset, y) &&
                !tileMap.isSolidAt(x - offset, y + e.getHeight()))
            {
                x = tileMap.columnToX(tileMap.toColumn(x - offset));
                x += (tileMap.getTileWidth() - e.getWidth()) / 2;
                break;
            }
            if (x + offset < tileMap.getWidth() &&
                !tileMap.isSolidAt(x + offset, y) &&
                !tileMap.isSolidAt(x + offset, y + e.getHeight()))
            {
                x = tileMap.columnToX(tileMap.toColumn(x + offset));
                x += (tileMap.getTileWidth() - e.getWidth()) / 2;
                break;
            }
            offset += tileMap.getTileWidth();
        }
        e.setLocation(x, y);
        e.setValue(speed);
    }

    /**
     * Returns direction in which to dodge,
     * or DIR_NONE if can keep going straight
     */
    private byte blockedDirection(Sprite e)
    {
        int x, y;

        // Probes a 1-pixel-high strip as wide as the sprite, tileHeight + value above its top. If
        // that strip is solid, it tests one tile width left of the sprite's centre, then right,
        // preferring left; with both sides solid the sprite keeps going straight and
        // checkTileCollisions then takes its lives.
        if (tileMap.collidesWithRect(e.getX(), e.getY() - tileMap.getTileHeight() - e.getValue(), e.getWidth(), 1))
        {
            x = e.getX() + e.getWidth() / 2 - tileMap.getTileWidth();
            y = e.getY() - tileMap.getTileHeight() - e.getValue();
            if (!tileMap.isSolidAt(x, y))
            {
                return DIR_LEFT;
            }
            x = e.getX() + e.getWidth() / 2 + tileMap.getTileWidth();
            y = e.getY() - tileMap.getTileHeight() - e.getValue();
            if (!tileMap.isSolidAt(x, y))
            {
                return DIR_RIGHT;
            }
        }
        return DIR_NONE;
    }

    private void checkTileCollisions()
    {
        // A hero with speed 0 takes no tile damage. Overlap costs 5 lives per tick; setLives
        // clamps at 0 and knocks the sprite out, so 3 lives become 0 in one tick.
        if (!hero.isActive() &&
            hero.getValue() > 0 &&
            tileMap.collidesWithRect(hero.getBoundsX(), hero.getBoundsY(), hero.getBoundsWidth(), hero.getBoundsHeight()))
        {
            hero.addLives((byte) -5);
        }

        for (int i = 0; i < enemies.length; i++)
        {
            // In-play enemies and obstacles lose 5 lives per tick of overlap whatever their speed.
            if (!enemies[i].isActive() &&
                tileMap.collidesWithRect(enemies[i].getBoundsX(), enemies[i].getBoundsY(), enemies[i].getBoundsWidth(), enemies[i].getBoundsHeight()))
            {
                enemies[i].addLives((byte) -5);
            }
        }

        for (int i = 0; i < obstacles.length; i++)
        {
            if (!obstacles[i].isActive() &&
                tileMap.collidesWithRect(obstacles[i].getBoundsX(), obstacles[i].getBoundsY(), obstacles[i].getBoundsWidth(), obstacles[i].getBoundsHeight()))
            {
                obstacles[i].addLives((byte) -5);
            }
        }
    }

    private void centerView()
    {
        // Centres the view horizontally on the hero and puts the hero's bottom 2 pixels above the
        // view's bottom, each clamped to the map: view width 176, hero x 100 and width 16 give x =
        // 108 - 88 = 20.
        spriteLayer.setBounds(
            Math.min(Math.max(0, hero.getX() + hero.getWidth() / 2 - spriteLayer.getBoundsWidth() / 2), tileMap.getWidth() - spriteLayer.getBoundsWidth()),
            Math.min(Math.max(0, hero.getY() + hero.getHeight() - spriteLayer.getBoundsHeight() + 2), tileMap.getHeight() - spriteLayer.getBoundsHeight()),
            spriteLayer.getBoundsWidth(),
            spriteLayer.getBoundsHeight()
        );
    }

    private final void shootNearestEnemy()
    {
        Sprite nearest = null;
        // The line of fire is a 1-pixel-wide column at the hero's centre, from the view's top down
        // to the hero's top. Among in-play enemies, then obstacles, crossing it, the one with the
        // lowest bottom edge (nearest above the hero) wins; on a tie the earlier find is kept.
        for (int i = 0; i < enemies.length; i++)
        {
            if (!enemies[i].isActive() &&
                enemies[i].collidesWith(hero.getX() + hero.getWidth() / 2, spriteLayer.getBoundsY(), 1, hero.getY() - spriteLayer.getBoundsY()))
            {
                if (nearest == null)
                {
                    nearest = enemies[i];
                }
                else if (enemies[i].getY() + enemies[i].getHeight() > nearest.getY() + nearest.getHeight())
                {
                    nearest = enemies[i];
                }
            }
        }
        // obstacles can be shot as well
        for (int i = 0; i < obstacles.length; i++)
        {
            if (!obstacles[i].isActive() &&
                obstacles[i].collidesWith(hero.getX() + hero.getWidth() / 2, spriteLayer.getBoundsY(), 1, hero.getY() - spriteLayer.getBoundsY()))
            {
                if (nearest == null)
                {
                    nearest = obstacles[i];
                }
                else if (obstacles[i].getY() + obstacles[i].getHeight() > nearest.getY() + nearest.getHeight())
                {
                    nearest = obstacles[i];
                }
            }
        }

        if (nearest != null)
        {
            // A hit always scores the target's points, even if the target survives.
            nearest.addLives((byte) -1);
            score += nearest.getPoints();
        }
        // The shot is drawn to the target's vertical middle, or to one view height above the hero
        // on a miss.
        view.addShot(hero.getX() + hero.getWidth() / 2, hero.getY() - 1, nearest == null ? hero.getY() - spriteLayer.getBoundsHeight() : nearest.getY() + nearest.getHeight() / 2);
    }
}
