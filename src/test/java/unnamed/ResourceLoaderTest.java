/*
 * Checks that ResourceLoader turns a well-formed level stream into a Level and hands its listener
 * null for each malformed one. The level helper writes the stream with DataOutputStream. One
 * served URL answers five loads in turn: the first gets the whole level and the next four get
 * broken copies, and the assertions depend on that order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/**
 * ResourceLoader.readLevel's error paths, read through the phone's Connector.
 */
public class ResourceLoaderTest
{
    @Test
    public void readLevelRefusesNegativeLengthsAndEarlyEndsAndGivesNullForZero() throws Exception
    {
        byte[] whole = level(2, 2);
        // The broken copies are, in order: a negative row count, a negative frame table count, a
        // cut at 35 bytes and a copy missing only its final byte. The header and the row count and
        // width take 33 bytes, so the 35-byte cut keeps the first tile row (bytes 33 and 34) and
        // ends before the second.
        String url = Phone.serve(whole, level(-1, 2), level(2, -1), Arrays.copyOf(whole, 35),
                                 Arrays.copyOf(whole, whole.length - 1));
        Phone.start(null);

        Level level = load(url);
        // Entries written with length zero, the tile image and the second frame table entry, come
        // back as null rather than empty.
        assertNull(level.tileImage);
        assertEquals("tiles", level.tileImageName);
        assertArrayEquals(new byte[] { 1, 0 }, level.tileRows[1]);
        assertArrayEquals(new int[] { 7, 8 }, level.frameTable[0]);
        assertNull(level.frameTable[1]);
        assertNull(level.heroIdleFrames);
        for (int i = 0; i < 4; i++)
        {
            // All four broken loads are refused.
            assertNull(load(url));
        }
    }

    /**
     * A level with no images or sprites, and rows of two tiles. Its first frame table entry holds
     * two ints, the others none.
     */
    private static byte[] level(int rows, int frameTables) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeUTF("tiles");
        out.writeInt(0);
        out.writeUTF("bg");
        out.writeInt(0);
        out.writeByte(16);
        out.writeByte(16);
        out.writeInt(rows);
        out.writeInt(2);
        for (int i = 0; i < rows; i++)
        {
            out.write(new byte[] { 1, 0 });
        }
        out.writeInt(1);
        out.writeByte(1);
        out.writeInt(0);
        out.writeInt(12);
        out.writeInt(12);
        out.writeByte(frameTables);
        for (int i = 0; i < frameTables; i++)
        {
            out.writeInt(i == 0 ? 2 : 0);
            if (i == 0)
            {
                out.writeInt(7);
                out.writeInt(8);
            }
        }
        out.writeInt(0);
        out.writeInt(0);
        out.writeByte(6);
        out.writeByte(10);
        out.writeByte(0);
        out.writeByte(0);
        return bytes.toByteArray();
    }

    private static Level load(String url)
    {
        Level[] loaded = new Level[1];
        ResourceLoader loader = new ResourceLoader();
        loader.setUrl(url);
        // A one-slot array lets the lambda store the result.
        loader.setListener(level -> loaded[0] = level);
        loader.setTarget(new Level());
        // ResourceLoader is a Thread, and calling run rather than start keeps the load on this
        // thread, so the listener has fired before loaded[0] is read. Null then means either a
        // refused load or a listener that never ran.
        loader.run();
        return loaded[0];
    }
}
