/*
 * Drives the Spy Rescue MIDlet inside the emulated phone through the static Phone helpers, which
 * start or restart it, press keys, pick menu items and commands, and await conditions. Each test
 * starts the MIDlet afresh and then checks one job: the menu, play and drawing, pause and
 * continue, game end and high scores, the text screens, exit, and refusal of bad level data.
 * Pausing and finishing a game are shared helpers, and their awaits let the game thread catch up
 * before the next step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;

import tile.NodeGroup;

/**
 * The jobs of the menu and the game, played through the MIDlet in the phone.
 */
public class SpyRescueTest
{
    @Test
    public void startShowsTheMenu() throws Exception
    {
        start(null);
        List menu = (List) current();
        assertEquals("Spy Rescue", menu.getTitle());
        assertEquals(4, menu.size());
        String[] items = { "New Game", "High Scores", "Instructions", "About" };
        for (int i = 0; i < items.length; i++)
        {
            assertEquals(items[i], menu.getString(i));
        }
    }

    @Test
    public void newGameLoadsTheLevelAndPlays() throws Exception
    {
        SpyRescue midlet = start(null);
        Game game = newGame(midlet);
        int time = game.getTimeLeft();
        // A falling clock shows the game loop is running.
        await("the clock", () -> game.getTimeLeft() < time);
        assertEquals(12, game.getLevel().tileRows[0].length);
    }

    @Test
    public void playClimbsSteersShootsAndDraws() throws Exception
    {
        SpyRescue midlet = start(null);
        Game game = newGame(midlet);
        GameView view = (GameView) current();
        NodeGroup screen = view.getSpriteLayer();
        Sprite hero = game.hero;
        int y = hero.getY();
        int top = screen.getBoundsY();
        press(Canvas.UP);
        // The sprite layer's Y bound falling along with the hero's Y shows the view following the
        // climb.
        await("the hero climbing and the map scrolling", () -> hero.getY() < y && screen.getBoundsY() < top);

        int x = hero.getX();
        int left = DeviceFactory.getDevice().getInputMethod().getKeyCode(Canvas.LEFT);
        // The raw device key code is pressed and held until keyReleased. Releasing it keeps later
        // steps from steering.
        display().keyPressed(left);
        await("the hero steering left", () -> hero.getX() < x);
        display().keyReleased(left);

        Sprite enemy = game.enemies[0];
        enemy.setActive(false);
        // The enemy is parked 30 pixels above the hero and marked inactive before FIRE. The wait
        // then wants it active again and the score at 20 or more.
        enemy.setLocation(hero.getX(), hero.getY() - 30);
        press(Canvas.FIRE);
        await("the enemy shot", () -> enemy.isActive() && game.getScore() >= 20);

        pause(game);
        // Pausing first keeps the frame still. The shot runs from one pixel above the hero to 40
        // above, so the sample at 20 above lies on it.
        view.addShot(hero.getX() + 6, hero.getY() - 1, hero.getY() - 40);
        Image image = Image.createImage(view.getWidth(), view.getHeight());
        view.paint(image.getGraphics());
        // Map coordinates become screen pixels by subtracting the sprite layer's bounds.
        int left0 = screen.getBoundsX(), top0 = screen.getBoundsY();
        assertEquals(0x00C000, pixel(image, hero.getX() + 3 - left0, hero.getY() + 6 - top0));
        assertEquals(0xFFFF00, pixel(image, hero.getX() + 6 - left0, hero.getY() - 20 - top0));
        int walls = 0;
        byte[][] map = game.getLevel().tileRows;
        for (int row = 0; row < map.length; row++)
        {
            for (int col = 0; col < map[row].length; col++)
            {
                // These are tile centres: column 2 gives 2 * 16 + 8 = 40, minus left0. The top 20
                // screen rows are left out of the check.
                int px = col * 16 + 8 - left0, py = row * 16 + 8 - top0;
                if (map[row][col] == 1 && px >= 0 && px < view.getWidth() && py >= 20 && py < view.getHeight())
                {
                    assertEquals(0x4060A0, pixel(image, px, py));
                    walls++;
                }
            }
        }
        // Requires at least one wall tile to have been sampled, so the loop cannot pass vacuously.
        assertTrue(walls > 0);
    }

    @Test
    public void pauseAndContinueKeepScoreAndClock() throws Exception
    {
        SpyRescue midlet = start(null);
        Game game = newGame(midlet);
        pause(game);
        int time = game.getTimeLeft();
        int score = game.getScore();
        // Five ticks while paused must leave the clock unchanged.
        ticks(5);
        assertEquals(time, game.getTimeLeft());
        select("Continue");
        await("the clock going on", () -> current() instanceof GameView && game.getTimeLeft() < time);
        assertSame(game, midlet.game);
        assertEquals(score, game.getScore());

        // A pause coming from the platform must also bring back the menu with Continue.
        MIDletBridge.getMIDletAccess().pauseApp();
        pausedWithContinue(game);
    }

    private static void pause(Game game) throws Exception
    {
        command("Pause");
        pausedWithContinue(game);
    }

    private static void pausedWithContinue(Game game) throws Exception
    {
        await("the menu with Continue", () -> current() instanceof MainMenu && menu().getString(0).equals("Continue"));
        assertEquals(Game.DESCENT, game.getState());
    }

    private static List menu()
    {
        return (List) current();
    }

    @Test
    public void gameEndRecordsTheScoreAndHidesContinue() throws Exception
    {
        SpyRescue midlet = start(null);
        finishGame(midlet, 70);
        select("High Scores");
        assertEquals("1. 70\n", text());
        command("Back");

        Game game = newGame(midlet);
        pause(game);
        // Setting the clock to 150 while paused makes Continue end the game with the score alert.
        game.timeLeft = 150;
        select("Continue");
        await("the final score", () -> current() instanceof Alert);
        assertEquals(Game.FROZEN, game.getState());
        command("OK");
        await("the menu without Continue", () -> current() instanceof MainMenu && menu().size() == 4);
    }

    /**
     * Plays a game to the top of the map with this score.
     */
    private static void finishGame(SpyRescue midlet, int score) throws Exception
    {
        Game game = newGame(midlet);
        press(Canvas.UP);
        // Waiting for the hero's value to rise shows the climb has begun before the game is
        // paused.
        await("the hero climbing", () -> game.hero.getValue() > 0);
        pause(game);
        game.score = score;
        // Placing the hero one full height above the map's top makes Continue end the game.
        game.hero.setLocation(game.hero.getX(), -game.hero.getHeight());
        select("Continue");
        await("the final score", () -> current() instanceof Alert);
        assertEquals("Your score: " + score, ((Alert) current()).getString());
        command("OK");
        await("the menu without Continue", () -> current() instanceof MainMenu && menu().size() == 4);
    }

    @Test
    public void highScoresKeepTheBestFiveAcrossStarts() throws Exception
    {
        SpyRescue midlet = start(null);
        select("High Scores");
        assertEquals("No scores yet.", text());
        command("Back");
        // Of these six scores, 10 falls outside the best five, which leaves 60, 50, 40, 30, 20.
        // Restarting afterwards shows the list survives a new start.
        for (int score : new int[] { 30, 60, 10, 50, 20, 40 })
        {
            finishGame(midlet, score);
        }
        restart();
        select("High Scores");
        assertEquals("1. 60\n2. 50\n3. 40\n4. 30\n5. 20\n", text());
    }

    @Test
    public void instructionsTellTheKeysGoalAndClock() throws Exception
    {
        start(null);
        select("Instructions");
        String text = text();
        for (String word : new String[] { "UP", "DOWN", "LEFT", "RIGHT", "FIRE", "top of the map", "six minutes" })
        {
            assertTrue(word, text.contains(word));
        }
        command("Back");
        await("the menu", () -> current() instanceof MainMenu);
    }

    @Test
    public void aboutShowsTheJarsAttributes() throws Exception
    {
        start(null);
        select("About");
        assertEquals("Spy Rescue\nVersion 1.0\nUnnamed", text());
        command("Back");
        await("the menu", () -> current() instanceof MainMenu);
    }

    @Test
    public void backDestroysTheMidlet() throws Exception
    {
        SpyRescue midlet = start(null);
        Game game = newGame(midlet);
        pause(game);
        command("Back");
        // Back from the paused menu ends the MIDlet, and the launcher becomes current.
        await("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertEquals(Game.FROZEN, game.getState());
    }

    @Test
    public void badLevelsAreRefusedAndAGoodOneStillLoads() throws Exception
    {
        byte[] good = Files.readAllBytes(Path.of("target/classes/level.dat"));
        // Each New Game reads one served body: first four 0xFF bytes, then half of the built
        // level, then the whole level.
        SpyRescue midlet = start(serve(new byte[] { -1, -1, -1, -1 }, Arrays.copyOf(good, good.length / 2), good));
        for (int i = 1; i <= 2; i++)
        {
            int requests = i;
            select("New Game");
            // Waits until the i-th request has been served and no ResourceLoader thread is left.
            // Only then is it known that the menu stays up with no game.
            await("the level read", () -> served.get() == requests
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ResourceLoader));
            assertTrue(current() instanceof MainMenu);
            assertNull(midlet.game);
        }
        newGame(midlet);
    }

    private static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte so the result compares against plain RGB.
        return rgb[0] & 0xFFFFFF;
    }
}
