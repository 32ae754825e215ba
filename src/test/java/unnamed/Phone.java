package unnamed;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the real MIDlet in MicroEmulator's headless phone and plays it through its keys, menu
 * and commands, as a player would.
 */
final class Phone
{
    /**
     * Starts the MIDlet with the jar's attributes; a levelUrl that is not null takes the place of
     * the jar's Level-URL.
     */
    static SpyRescue start(String levelUrl) throws Exception
    {
        String manifest = Files.readString(Path.of("target/classes/META-INF/MANIFEST.MF"));
        if (levelUrl != null)
        {
            manifest = manifest.replaceAll("Level-URL: .*", "Level-URL: " + levelUrl);
        }
        Path jad = Files.createTempFile("spyrescue", ".jad");
        Files.writeString(jad, manifest);
        Headless.main(new String[] { "--quiet", "--appclassloader", "system", "--propertiesjad", jad.toString(), "unnamed.SpyRescue" });
        await("the main menu", () -> current() instanceof MainMenu);
        return (SpyRescue) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * After Back has destroyed the MIDlet, starts it again from the phone's launcher, on the same
     * record store.
     */
    static void restart() throws InterruptedException
    {
        Launcher.addMIDletEntry(new MIDletEntry("Spy Rescue", SpyRescue.class));
        command("Back");
        await("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher && current() instanceof List);
        press(Canvas.FIRE);
        await("the main menu", () -> current() instanceof MainMenu);
    }

    /**
     * The number of requests that serve has answered.
     */
    static final AtomicInteger served = new AtomicInteger();

    /**
     * Serves the bodies, one a request, on a loopback port, and gives the URL.
     */
    static String serve(byte[]... bodies) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange ->
        {
            byte[] body = bodies[served.get()];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            served.incrementAndGet();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/level.dat";
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * The screen shown; none while the phone changes MIDlets.
     */
    static Displayable current()
    {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > deadline)
            {
                fail("waited in vain for " + what);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the game's timer has run this many of its 150 ms periods.
     */
    static void ticks(int count) throws InterruptedException
    {
        CountDownLatch latch = new CountDownLatch(count);
        TimerTask task = new TimerTask()
        {
            public void run() { latch.countDown(); }
        };
        SpyRescue.timer.scheduleAtFixedRate(task, 150, 150);
        latch.await(30, TimeUnit.SECONDS);
        task.cancel();
    }

    /**
     * Presses and releases the key of a game action such as Canvas.UP or Canvas.FIRE.
     */
    static void press(int gameAction)
    {
        int code = DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /**
     * Moves the main menu's selection to the item and selects it.
     */
    static void select(String item) throws InterruptedException
    {
        await("the main menu", () -> current() instanceof MainMenu);
        List menu = (List) current();
        int index = 0;
        while (!menu.getString(index).equals(item))
        {
            index++;
        }
        while (menu.getSelectedIndex() != index)
        {
            int selected = menu.getSelectedIndex();
            press(selected < index ? Canvas.DOWN : Canvas.UP);
            await("the selection moving", () -> menu.getSelectedIndex() != selected);
        }
        press(Canvas.FIRE);
    }

    /**
     * Gives the current screen's command with this label, as its soft key does.
     */
    static void command(String label)
    {
        for (Object ui : display().getCurrentUI().getCommandsUI())
        {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getLabel().equals(label))
            {
                display().commandAction(c, current());
                return;
            }
        }
        fail("no command " + label + " on " + current());
    }

    /**
     * The text of the form on screen.
     */
    static String text() throws InterruptedException
    {
        await("a form", () -> current() instanceof Form);
        return ((StringItem) ((Form) current()).get(0)).getText();
    }

    /**
     * Starts a new game from the menu and waits until it is being played.
     */
    static Game newGame(SpyRescue midlet) throws InterruptedException
    {
        select("New Game");
        await("the game screen", () -> current() instanceof GameView && midlet.game.getState() == Game.THRUST);
        return midlet.game;
    }
}
