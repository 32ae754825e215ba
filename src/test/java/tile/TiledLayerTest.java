/*
 * Tests TiledLayer on a 32x16 image of two 16-pixel tiles, red then green, with tile 1 marked
 * solid. The tests cover construction limits, cell and solid lookups, collision with rectangles,
 * and painting.
 */
package tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static tile.Images.pixel;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TiledLayerTest
{
    /**
     * Three columns and two rows, so the layer is 48 by 32 pixels.
     */
    private static final byte[][] CELLS = { { 0, 1, 2 }, { 2, 0, 1 } };
    private final Image image = Images.cells(16, 16, 2, 0xFF0000, 0x00FF00);
    private final TiledLayer layer = new TiledLayer(image, (byte) 16, (byte) 16, CELLS, new byte[] { 1 });

    @Test
    public void tilesArePowersOfTwoThatDivideTheImage()
    {
        // 12 is not a power of two, and a 32-pixel tile height does not divide the 16-pixel image.
        assertThrows(IllegalArgumentException.class, () -> new TiledLayer(image, (byte) 12, (byte) 16, CELLS, null));
        assertThrows(IllegalArgumentException.class, () -> new TiledLayer(image, (byte) 16, (byte) 32, CELLS, null));
        // 256 tiles wrap to a count of 0
        assertThrows(IllegalArgumentException.class,
                     () -> new TiledLayer(Images.cells(256, 1, 1, 0), (byte) 1, (byte) 1, CELLS, null));
        assertEquals(48, layer.getWidth());
        assertEquals(32, layer.getHeight());
    }

    @Test
    public void cellsAndSolidTilesAnswerInsideTheGridOnly()
    {
        // CELLS[1][0] is 2, so getCell takes the column first and then the row.
        assertEquals(2, layer.getCell(0, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> layer.getCell(3, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> layer.getCell(0, -1));
        // x 16 lies in column 1 of row 0, which holds the solid tile 1. Points outside the grid,
        // such as x -1 or x 48, answer false rather than throw.
        assertTrue(layer.isSolidAt(16, 0));
        assertFalse(layer.isSolidAt(0, 0));
        assertFalse(layer.isSolidAt(-1, 0));
        assertFalse(layer.isSolidAt(48, 16));
        // -1 maps to column -1 rather than 0, so the division rounds down and not toward zero.
        assertEquals(-1, layer.toColumn(-1));
        assertEquals(32, layer.rowToY(2));
        // After the move, 116,50 falls again in column 1 of row 0, so lookups take map
        // coordinates.
        layer.setLocation(100, 50);
        assertTrue(layer.isSolidAt(116, 50));
        assertTrue(layer.collidesWithRect(116, 50, 1, 1));
    }

    @Test
    public void rectangleCollisionsTakeTheFarEdgeAndClampToTheGrid()
    {
        // The far edge 0 + 16 falls in column 1, which is solid. A 15-wide rectangle ends in
        // column 0, which holds tile 0.
        assertTrue(layer.collidesWithRect(0, 0, 16, 1));
        assertFalse(layer.collidesWithRect(0, 0, 15, 15));
        // The huge rectangle is clamped to the grid and still finds the solid cell. A rectangle at
        // x 100 lies past the 48-pixel grid.
        assertTrue(layer.collidesWithRect(-1000, -1000, 2000, 2000));
        assertFalse(layer.collidesWithRect(100, 0, 10, 10));
    }

    @Test
    public void paintDrawsEachCellsTileFromTheImage()
    {
        // four tiles a row: tile 6 is the second of the second row
        Image tiles = Images.cells(4, 4, 4, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, 0x80);
        Image screen = Images.cells(12, 4, 1, 0xFFFFFF);
        // Each cell is 4 pixels wide. Pixel 1 lies in the cell of tile 6 (0x60), pixel 5 in tile
        // 0, which leaves the white, and pixel 9 in tile 3 (0x30).
        TiledLayer row = new TiledLayer(tiles, (byte) 4, (byte) 4, new byte[][] { { 6, 0, 3 } }, null);
        row.paint(screen.getGraphics());
        assertEquals(0x60, pixel(screen, 1, 1));
        assertEquals(0xFFFFFF, pixel(screen, 5, 1));
        assertEquals(0x30, pixel(screen, 9, 1));
        // a layer placed off the origin draws its cells from there
        Image moved = Images.cells(16, 4, 1, 0xFFFFFF);
        // At x 4 the first cell spans 4 to 7, so pixel 5 gets tile 6 and pixel 1 stays white.
        row.setLocation(4, 0);
        row.paint(moved.getGraphics());
        assertEquals(0xFFFFFF, pixel(moved, 1, 1));
        assertEquals(0x60, pixel(moved, 5, 1));
    }
}
