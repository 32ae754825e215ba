package tile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Images for the tile library's tests, drawn on MicroEmulator's headless phone.
 */
final class Images
{
    static
    {
        Headless.main(new String[] { "--quiet", "--appclassloader", "system", "unnamed.SpyRescue" });
    }

    /**
     * An image of cells, perRow a row, each of one colour.
     */
    static Image cells(int width, int height, int perRow, int... colours)
    {
        Image image = Image.createImage(width * perRow, height * ((colours.length + perRow - 1) / perRow));
        Graphics g = image.getGraphics();
        for (int i = 0; i < colours.length; i++)
        {
            g.setColor(colours[i]);
            g.fillRect(i % perRow * width, i / perRow * height, width, height);
        }
        return image;
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
