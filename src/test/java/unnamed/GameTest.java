/*
 * Tests Game and Sprite rules on the shipped level. The MIDlet is started once for the whole
 * class. Each test builds a fresh game with a Random seeded at 1, so sprite behaviour repeats from
 * run to run. Effects that land on the phone's own threads are checked with await rather than
 * asserted at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of Game and Sprite, on the shipped level. The game is paused, so its TickTask ticks
 * nothing and each test ticks it by hand.
 */
public class GameTest
{
    private static SpyRescue midlet;
    private Game game;
    private GameView view;
    /**
     * Volatile because onTimeExpired comes on the game's own thread while await polls from the
     * test thread.
     */
    private volatile boolean expired;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        midlet = start(null);
    }

    @Before
    public void loadLevel()
    {
        game = new Game();
        game.random = new Random(1);
        game.createHero();
        view = new GameView();
        game.setView(view);
        game.setListener(new GameListener()
        {
            public void onGameOver() {}
            public void onTimeExpired() { expired = true; }
        });
        ResourceLoader loader = new ResourceLoader();
        loader.setUrl("jar:///level.dat");
        loader.setListener(level -> game.loadLevel(level));
        loader.setTarget(new Level());
        // run rather than start reads the level on this thread, so it is loaded before
        // startDescent.
        loader.run();
        game.startDescent();
    }

    @After
    public void stop()
    {
        // Stopping lets the game's TickTask cancel itself, so no timer work carries over into the
        // next test.
        game.stopThrust();
    }

    private void tick(int count)
    {
        for (int i = 0; i < count; i++)
        {
            game.tick();
        }
    }

    @Test
    public void spriteKeepsItsValueInRangeAndCountsDownWhenActive()
    {
        // setValue clamps to 0..max: 9 becomes 4 and -3 becomes 0. addValue at 127 stays 127
        // instead of wrapping to -128 as a byte sum would.
        Sprite sprite = game.enemies[1];
        sprite.setMaxValue((byte) 4);
        sprite.setValue((byte) 9);
        assertEquals(4, sprite.getValue());
        sprite.setValue((byte) -3);
        assertEquals(0, sprite.getValue());
        sprite.setMaxValue((byte) 127);
        sprite.setValue((byte) 127);
        sprite.addValue((byte) 1);
        assertEquals(127, sprite.getValue());

        // With no lives, setActive(false) still leaves the sprite active. Ten hidden ticks change
        // nothing, and it turns inactive on the sixth tick once it is visible again.
        sprite.setActive(false);
        sprite.setLives((byte) 0);
        assertTrue(sprite.isActive());
        sprite.setVisible(false);
        for (int i = 0; i < 10; i++)
        {
            sprite.tick();
        }
        assertTrue(sprite.isActive());
        sprite.setVisible(true);
        for (int i = 0; i < 5; i++)
        {
            sprite.tick();
        }
        assertTrue(sprite.isActive());
        sprite.tick();
        assertFalse(sprite.isActive());
    }

    @Test
    public void strikingAnEnemyFromBelowScoresOnItsLastLife()
    {
        Sprite enemy = game.enemies[1]; // two lives, 30 points
        for (int strike = 1; strike <= 2; strike++)
        {
            // The hero stands at 628 with value 2, just below the enemy at 615. The first strike
            // takes a life and scores nothing; the second deactivates the enemy and gives its 30
            // points.
            game.hero.setLocation(90, 628);
            game.hero.setValue((byte) 2);
            enemy.setActive(false);
            enemy.setValue((byte) 0);
            enemy.setLocation(90, 615);
            tick(1);
            assertEquals(strike == 2, enemy.isActive());
            assertEquals(strike == 2 ? 30 : 0, game.getScore());
        }
    }

    @Test
    public void heroLosesLivesClimbingIntoAWallAndIsPutBackBesideIt() throws Exception
    {
        game.hero.setLocation(34, 580); // inside the wall at row 36, columns 2 and 3
        tick(3);
        assertFalse(game.hero.isActive());
        // The hero stays inactive for one more tick and is active again two ticks later. The
        // put-back is awaited rather than asserted.
        game.hero.setValue((byte) 1);
        tick(1);
        assertFalse(game.hero.isActive());
        tick(2);
        assertTrue(game.hero.isActive());
        await("the hero put back", () -> !game.hero.isActive());
        assertEquals(18, game.hero.getX()); // centred in column 1, the nearest free one on the left
        assertEquals(0, game.hero.getValue());
    }

    @Test
    public void clockStopsAtZeroAndReportsAfterTheWait() throws Exception
    {
        // One tick drains 150 ms, so 100 would go to -50; the clock stops at 0 instead.
        game.timeLeft = 100;
        tick(1);
        assertEquals(0, game.getTimeLeft());
        tick(1);
        // The hero is not stopped by the clock. The onTimeExpired call comes later on another
        // thread, so it is awaited.
        assertTrue(game.hero.isActive());
        await("the time expired", () -> expired);
    }

    @Test
    public void aGameStoppedAndStartedAgainWithinATickTicksOnce() throws Exception
    {
        // Stopping and starting at once must leave a single TickTask. Over 20 periods one task
        // drains about 3000 ms and two about 6000, so 4500 tells them apart.
        game.stopThrust();
        game.startThrust();
        int before = game.getTimeLeft();
        ticks(20);
        // one TickTask drains 150 ms each of the timer's periods, two would drain twice that
        assertTrue(before - game.getTimeLeft() < 30 * 150);
    }

    @Test
    public void viewFollowsTheHeroWithinTheMap()
    {
        game.hero.setLocation(0, 0);
        tick(1);
        assertEquals(0, view.getSpriteLayer().getBoundsX());
        assertEquals(0, view.getSpriteLayer().getBoundsY());
        // Near the bottom right corner the bounds are clamped to the 192x640 map less the screen
        // size, not centred on the hero.
        game.hero.setLocation(180, 628);
        tick(1);
        assertEquals(192 - view.getWidth(), view.getSpriteLayer().getBoundsX());
        assertEquals(640 - view.getHeight(), view.getSpriteLayer().getBoundsY());
    }

    @Test
    public void fireHitsTheLowestSpriteAboveTheHero() throws Exception
    {
        // The game screen must be current for the key press to reach it.
        Display.getDisplay(midlet).setCurrent(view);
        await("the game screen", () -> current() == view);
        int y = 500;
        for (Sprite enemy : game.enemies)
        {
            enemy.setActive(false);
            enemy.setValue((byte) 0);
            // y is raised before each use, so the enemies stand in a column at x 90 from y 550
            // down, 50 apart.
            enemy.setLocation(90, y += 50); // clear of the walls
        }
        // GameCanvas latches a press until getKeyStates next reads it, so the key released at once
        // still counts.
        press(Canvas.FIRE);
        tick(2);
        assertEquals(30, game.getScore());
        assertFalse(game.enemies[0].isActive());
    }
}
