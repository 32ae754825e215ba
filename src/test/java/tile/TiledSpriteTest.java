/*
 * Tests TiledSprite on an 8x4 image of two 4x4 frames, red then green. The tests cover the checks
 * on frame size and clip tables, frame sequences, collisions by bounds, and painting a frame whole
 * or through its clip regions.
 */
package tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static tile.Images.pixel;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TiledSpriteTest
{
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, WHITE = 0xFFFFFF;
    private final Image image = Images.cells(4, 4, 2, RED, GREEN);

    @Test
    public void framesTileTheImageAndClipRegionsMatchThem()
    {
        // A width of 3 does not tile the 8-pixel image. The next cases give a one-entry table for
        // two frames, and three ints where the paint test reads regions as x, y, width, height.
        assertThrows(IllegalArgumentException.class, () -> new TiledSprite(image, 3, 4, null));
        assertThrows(IllegalArgumentException.class, () -> new TiledSprite(image, 4, 4, new int[1][]));
        assertThrows(IllegalArgumentException.class, () -> new TiledSprite(image, 4, 4, new int[][] { { 0, 0, 1 }, null }));
        // -1 for both sizes takes the whole 8-pixel image as one frame.
        TiledSprite whole = new TiledSprite(image, -1, -1, null);
        assertEquals(8, whole.getWidth());
        assertEquals(1, whole.getFrameCount());
    }

    @Test
    public void frameSequencesPickRawFramesAndWrap()
    {
        TiledSprite sprite = new TiledSprite(image, 4, 4, null);
        assertEquals(2, sprite.getFrameCount());
        // Only raw frames 0 and 1 exist, so 2 is out of range, and an empty sequence is refused.
        assertThrows(IndexOutOfBoundsException.class, () -> sprite.setFrameSequence(new byte[] { 2 }));
        assertThrows(IllegalArgumentException.class, () -> sprite.setFrameSequence(new byte[0]));
        // getFrame gives the raw frame. Two steps reach index 2 (raw 0), and a third wraps to
        // index 0 (raw 1).
        sprite.setFrameSequence(new byte[] { 1, 1, 0 });
        assertEquals(1, sprite.getFrame());
        sprite.nextFrame();
        sprite.nextFrame();
        assertEquals(0, sprite.getFrame());
        sprite.nextFrame();
        assertEquals(1, sprite.getFrame());
        assertThrows(IndexOutOfBoundsException.class, () -> sprite.setFrame(3));
    }

    @Test
    public void collisionsUseTheBounds()
    {
        TiledSprite a = new TiledSprite(image, 4, 4, null);
        TiledSprite b = new TiledSprite(image, 4, 4, null);
        // a spans x 0 to 3, so b at x 4 only touches it. At 3,3 they share one pixel.
        b.setLocation(4, 0);
        assertFalse(a.collidesWith(b));
        b.setLocation(3, 3);
        assertTrue(a.collidesWith(b));
        assertFalse(a.collidesWith((TiledSprite) null));
        assertTrue(a.collidesWith(3, 3, 1, 1));
        // The rectangle starts at y 4, just below a's last row.
        assertFalse(a.collidesWith(0, 4, 4, 1));
    }

    @Test
    public void paintDrawsTheWholeFrameOrEachOfItsClipRegions()
    {
        // Frame 0 has no regions and is drawn whole. Frame 1 is drawn only through a 1x1 region at
        // 0,0 and a 2x2 region at 2,2.
        TiledSprite sprite = new TiledSprite(image, 4, 4, new int[][] { null, { 0, 0, 1, 1, 2, 2, 2, 2 } });
        sprite.setLocation(4, 0);
        Image screen = Images.cells(12, 4, 1, WHITE);
        sprite.paint(screen.getGraphics());
        assertEquals(RED, pixel(screen, 5, 1));
        assertEquals(WHITE, pixel(screen, 1, 1));
        assertEquals(WHITE, pixel(screen, 9, 1));

        // Offset by 4, the regions cover 4,0 and 6..7 by 2..3, so 4,0 and 7,3 turn green while 5,1
        // stays white.
        sprite.setFrame(1);
        screen = Images.cells(12, 4, 1, WHITE);
        sprite.paint(screen.getGraphics());
        assertEquals(GREEN, pixel(screen, 4, 0));
        assertEquals(WHITE, pixel(screen, 5, 1));
        assertEquals(GREEN, pixel(screen, 7, 3));
        assertEquals(WHITE, pixel(screen, 1, 1));
    }
}
