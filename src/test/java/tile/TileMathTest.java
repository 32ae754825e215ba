/*
 * Checks that intersects counts overlap but not shared edges, and that log2 answers only for
 * positive powers of two.
 */
package tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileMathTest
{
    @Test
    public void rectanglesThatOnlyTouchDoNotIntersect()
    {
        assertTrue(TileMath.intersects(0, 0, 10, 10, 9, 9, 10, 10));
        assertTrue(TileMath.intersects(0, 0, 10, 10, 2, 2, 3, 3));
        // x2 = 10 equals x1 + w1 = 10, so the strict x2 < x1 + w1 test fails.
        assertFalse(TileMath.intersects(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(TileMath.intersects(0, 0, 10, 10, -10, 0, 10, 10));
        assertFalse(TileMath.intersects(0, 0, 10, 10, 0, 10, 10, 10));
        assertFalse(TileMath.intersects(0, 0, 10, 10, 0, -10, 10, 10));
    }

    @Test
    public void log2GivesTheExponentOfPowersOfTwoOnly()
    {
        assertEquals(0, TileMath.log2(1));
        assertEquals(4, TileMath.log2(16));
        assertEquals(6, TileMath.log2(64));
        // 12 is 8 + 4, and 12 & 11 = 8 is nonzero, so it is not a power of two.
        assertEquals(-1, TileMath.log2(12));
        assertEquals(-1, TileMath.log2(0));
        assertEquals(-1, TileMath.log2(-16));
    }
}
