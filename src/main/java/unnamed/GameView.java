package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import tile.NodeGroup;

/**
 * The game screen. The sprite layer's bounds are the part of the map on screen.
 */
class GameView
extends GameCanvas
{
    private final NodeGroup spriteLayer = new NodeGroup();
    private Game game;
    private int keys;
    /**
     * Shots fired since the last paint, three ints each: x, fromY, toY in map coordinates.
     */
    private final Vector shots = new Vector();

    GameView()
    {
        super(false);
        spriteLayer.setBounds(0, 0, getWidth(), getHeight());
        addCommand(new Command("Pause", Command.STOP, 1));
    }

    final void setGame(Game g) { game = g; }
    final NodeGroup getSpriteLayer() { return spriteLayer; }

    /**
     * The key state latched by the last refresh, so it holds still for a whole tick.
     */
    final int getKeys() { return keys; }

    /**
     * Latches the keys for the next tick. UP and DOWN raise and lower the hero's climbing speed.
     */
    final void refresh()
    {
        keys = getKeyStates();
        if ((keys & UP_PRESSED) != 0)
        {
            game.hero.addValue((byte) 1);
        }
        if ((keys & DOWN_PRESSED) != 0)
        {
            game.hero.addValue((byte) -1);
        }
    }

    final void addShot(int x, int fromY, int toY)
    {
        shots.addElement(new int[] { x, fromY, toY });
    }

    public final void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        spriteLayer.paint(g, 0, 0);
        g.setColor(0xFFFF00);
        while (!shots.isEmpty())
        {
            int[] shot = (int[]) shots.elementAt(0);
            shots.removeElementAt(0);
            int x = shot[0] - spriteLayer.getBoundsX();
            g.drawLine(x, shot[1] - spriteLayer.getBoundsY(), x, shot[2] - spriteLayer.getBoundsY());
        }
        int seconds = game.getTimeLeft() / 1000;
        g.setColor(0xFFFFFF);
        g.drawString("Score " + game.getScore(), 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60,
                     getWidth() - 2, 2, Graphics.TOP | Graphics.RIGHT);
    }
}
