package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: the menu and its screens, the level loading and the end of a game.
 */
public class SpyRescue
extends MIDlet
implements LevelListener, GameListener, CommandListener
{
    /**
     * Runs the game loop.
     */
    static Timer timer = new Timer();

    /**
     * The level shipped in the jar, used when the jar names no Level-URL.
     */
    private static final String LEVEL_URL = "jar:///level.dat";
    private static final String SCORES = "HighScores";
    private static final int SCORE_COUNT = 5;

    private MainMenu menu;
    Game game;
    private GameView view;

    public void startApp()
    {
        if (menu == null)
        {
            menu = new MainMenu(this);
        }
        show(menu);
    }

    public void pauseApp()
    {
        pauseGame();
    }

    public void destroyApp(boolean unconditional)
    {
        stopGame();
    }

    /**
     * Stops the game under way, if any: its TickTask then cancels itself.
     */
    private void stopGame()
    {
        if (game != null)
        {
            game.stopThrust();
        }
    }

    final void newGame()
    {
        String url = getAppProperty("Level-URL");
        ResourceLoader loader = new ResourceLoader();
        loader.setUrl(url == null ? LEVEL_URL : url);
        loader.setListener(this);
        loader.setTarget(new Level());
        loader.start();
    }

    /**
     * Only a level read whole starts a game, in place of the one under way.
     */
    public final void onLevelLoaded(Level level)
    {
        stopGame();
        game = new Game();
        game.createHero();
        view = new GameView();
        view.setCommandListener(this);
        game.setView(view);
        game.setListener(this);
        game.loadLevel(level);
        show(view);
        game.startThrust();
    }

    /**
     * Back to the menu with the game paused: its TickTask keeps running and ticks nothing.
     */
    private void pauseGame()
    {
        if (game != null && game.getState() == Game.THRUST)
        {
            game.startDescent();
            menu.setContinueShown(true);
            show(menu);
        }
    }

    final void resumeGame()
    {
        show(view);
        game.startThrust();
    }

    public final void onGameOver()
    {
        endGame();
    }

    public final void onTimeExpired()
    {
        endGame();
    }

    /**
     * Both calls come on the game's own threads, and onGameOver may come again on a tick after the
     * game has stopped, so the score is recorded only by the call that stops it.
     */
    private synchronized void endGame()
    {
        if (game.getState() != Game.FROZEN)
        {
            game.stopThrust();
            recordScore(game.getScore());
            menu.setContinueShown(false);
            Display.getDisplay(this).setCurrent(
                new Alert("Game Over", "Your score: " + game.getScore(), null, AlertType.INFO), menu);
        }
    }

    final void showHighScores()
    {
        int[] scores = readScores();
        StringBuffer text = new StringBuffer(scores.length == 0 ? "No scores yet." : "");
        for (int i = 0; i < scores.length; i++)
        {
            text.append(i + 1).append(". ").append(scores[i]).append('\n');
        }
        showText("High Scores", text.toString());
    }

    final void showInstructions()
    {
        showText("Instructions",
            "UP: climb faster\nDOWN: climb slower\nLEFT, RIGHT: steer\nFIRE: shoot\n\n"
            + "Climb to the top of the map within six minutes. Strike enemies from below, push "
            + "obstacles and shoot them to score. Walls cost lives.");
    }

    final void showAbout()
    {
        showText("About", getAppProperty("MIDlet-Name") + "\nVersion " + getAppProperty("MIDlet-Version")
            + "\n" + getAppProperty("MIDlet-Vendor"));
    }

    final void goBack()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * The game screen's command pauses the game; those of the other screens lead to the menu.
     */
    public final void commandAction(Command c, Displayable d)
    {
        if (d == view)
        {
            pauseGame();
        }
        else
        {
            show(menu);
        }
    }

    private void showText(String title, String text)
    {
        Form form = new Form(title);
        form.append(text);
        form.addCommand(new Command("Back", Command.BACK, 1));
        form.setCommandListener(this);
        show(form);
    }

    private void show(Displayable d)
    {
        Display.getDisplay(this).setCurrent(d);
    }

    /**
     * The best scores, highest first, kept as one record of ints.
     */
    private int[] readScores()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(SCORES, true);
            try
            {
                if (store.getNumRecords() == 0)
                {
                    return new int[0];
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                int[] scores = new int[in.readInt()];
                for (int i = 0; i < scores.length; i++)
                {
                    scores[i] = in.readInt();
                }
                return scores;
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (Exception ex)
        {
            return new int[0];
        }
    }

    private void recordScore(int score)
    {
        int[] old = readScores();
        int place = 0;
        while (place < old.length && old[place] >= score)
        {
            place++;
        }
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int count = Math.min(old.length + 1, SCORE_COUNT);
            out.writeInt(count);
            for (int i = 0; i < count; i++)
            {
                out.writeInt(i < place ? old[i] : i == place ? score : old[i - 1]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SCORES, true);
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
}
