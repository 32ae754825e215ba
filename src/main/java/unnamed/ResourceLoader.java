/*
 * Reads a Level from a binary stream on its own thread and hands the filled Level to the listener.
 * setUrl, setListener and setTarget must be called before start; with no listener, target or url,
 * run returns without reading. readLevel fills the target field by field in one fixed order, so
 * the byte layout must match it exactly, and the helpers read length-prefixed blobs and int arrays
 * and reject negative lengths. An IOException ends the load without calling the listener, and the
 * target may be left partly filled.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/**
 * Will deserialize level data in a background thread
 */
class ResourceLoader extends Thread
{
    private String url;
    private LevelListener listener;
    private Level target;

    final void setUrl(String value) { url = value; }
    final void setListener(LevelListener levelListener) { listener = levelListener; }
    final void setTarget(Level level) { target = level; }

    public final void run()
    {
        if (listener == null ||
            target == null)
        {
            return;
        }
        try
        {
            if (url != null)
            {
                DataInputStream stream;
                if (url.startsWith("jar://"))
                {
                    // Class.getResourceAsStream resolves the remainder relative to this class's
                    // package unless it starts with a slash.
                    stream = new DataInputStream(getClass().getResourceAsStream(url.substring("jar://".length())));
                }
                else
                {
                    // Any other url goes through the MIDP Generic Connection Framework.
                    stream = Connector.openDataInputStream(url);
                }
                try
                {
                    readLevel(stream);
                }
                finally
                {
                    // Closed in finally, so the stream is released even when parsing throws.
                    stream.close();
                }
            }
        }
        catch (IOException ex) {}
    }

    private void readLevel(DataInputStream stream) throws IOException
    {
        // Images are length-prefixed blobs; an empty one yields null.
        target.tileImage = readImage(stream);
        target.tileImageName = stream.readUTF();
        target.bgImage = readImage(stream);
        target.bgImageName = stream.readUTF();
        target.layerImage = readImage(stream);
        target.tileWidth = stream.readByte();
        target.tileHeight = stream.readByte();
        // rowLen and colLen are read separately from the tile width and height. Every tile row
        // holds exactly colLen bytes.
        int rowLen = checkLength(stream.readInt());
        int colLen = checkLength(stream.readInt());
        Vector rows = new Vector();
        // Rows carry no length prefix of their own, so a colLen of 0 gives empty arrays here, not
        // null as readBytes would.
        for (int i = 0; i < rowLen; i++)
        {
            rows.addElement(readByteArray(stream, colLen));
        }
        target.tileRows = new byte[rows.size()][];
        // The Vector holds Objects, so copyInto moves the rows into a byte[][] with exactly rowLen
        // entries.
        rows.copyInto(target.tileRows);
        target.solidTiles = readBytes(stream);
        target.spriteImage = readImage(stream);
        target.frameWidth = stream.readInt();
        target.frameHeight = stream.readInt();
        // Counts are single signed bytes: checkLength rejects those read as negative, so they run
        // 0 to 127 and the byte cast cannot change them.
        byte frameTableLen = (byte) checkLength(stream.readByte());
        // A count of 0 leaves the frame table null rather than empty.
        if (frameTableLen != 0)
        {
            target.frameTable = new int[frameTableLen][];
            for (int i = 0; i < frameTableLen; i++)
            {
                target.frameTable[i] = readInts(stream);
            }
        }
        else
        {
            target.frameTable = null;
        }
        target.heroIdleFrames = readBytes(stream);
        target.heroMoveFrames = readBytes(stream);
        target.heroMaxValue = stream.readByte();
        target.heroLives = stream.readByte();
        // Obstacle block: a count, then for each obstacle an image, frame width and height, frame
        // table, idle and move frames, and then max speed, lives and points.
        target.obstacleCount = (byte) checkLength(stream.readByte());
        target.obstacleImages = new Image[target.obstacleCount];
        target.obstacleFrameWidths = new int[target.obstacleCount];
        target.obstacleFrameHeights = new int[target.obstacleCount];
        target.obstacleFrameTables = new int[target.obstacleCount][][];
        target.obstacleIdleFrames = new byte[target.obstacleCount][];
        target.obstacleMoveFrames = new byte[target.obstacleCount][];
        target.obstacleMaxValues = new byte[target.obstacleCount];
        target.obstacleLives = new byte[target.obstacleCount];
        target.obstaclePoints = new byte[target.obstacleCount];
        for (int i = 0; i < target.obstacleCount; i++)
        {
            target.obstacleImages[i] = readImage(stream);
            target.obstacleFrameWidths[i] = stream.readInt();
            target.obstacleFrameHeights[i] = stream.readInt();
            frameTableLen = (byte) checkLength(stream.readByte());
            if (frameTableLen != 0)
            {
                target.obstacleFrameTables[i] = new int[frameTableLen][];
                for (int j = 0; j < frameTableLen; j++)
                {
                    target.obstacleFrameTables[i][j] = readInts(stream);
                }
            }
            else
            {
                target.obstacleFrameTables[i] = null;
            }
            target.obstacleIdleFrames[i] = readBytes(stream);
            target.obstacleMoveFrames[i] = readBytes(stream);
            target.obstacleMaxValues[i] = stream.readByte();
            target.obstacleLives[i] = stream.readByte();
            target.obstaclePoints[i] = stream.readByte();
        }
        // The enemy block uses exactly the obstacle layout.
        target.enemyCount = (byte) checkLength(stream.readByte());
        target.enemyImages = new Image[target.enemyCount];
        target.enemyFrameWidths = new int[target.enemyCount];
        target.enemyFrameHeights = new int[target.enemyCount];
        target.enemyFrameTables = new int[target.enemyCount][][];
        target.enemyIdleFrames = new byte[target.enemyCount][];
        target.enemyMoveFrames = new byte[target.enemyCount][];
        target.enemyMaxValues = new byte[target.enemyCount];
        target.enemyLives = new byte[target.enemyCount];
        target.enemyPoints = new byte[target.enemyCount];
        for (int i = 0; i < target.enemyCount; i++)
        {
            target.enemyImages[i] = readImage(stream);
            target.enemyFrameWidths[i] = stream.readInt();
            target.enemyFrameHeights[i] = stream.readInt();
            frameTableLen = (byte) checkLength(stream.readByte());
            if (frameTableLen != 0)
            {
                target.enemyFrameTables[i] = new int[frameTableLen][];
                for (int j = 0; j < frameTableLen; j++)
                {
                    target.enemyFrameTables[i][j] = readInts(stream);
                }
            }
            else
            {
                target.enemyFrameTables[i] = null;
            }
            target.enemyIdleFrames[i] = readBytes(stream);
            target.enemyMoveFrames[i] = readBytes(stream);
            target.enemyMaxValues[i] = stream.readByte();
            target.enemyLives[i] = stream.readByte();
            target.enemyPoints[i] = stream.readByte();
        }
        // Runs on this loader's thread, not the thread that started it.
        listener.onLevelLoaded(target);
    }

    private Image readImage(DataInputStream stream) throws IOException
    {
        byte[] data = readBytes(stream);
        if (data == null)
        {
            return null;
        }
        return Image.createImage(data, 0, data.length);
    }

    private byte[] readBytes(DataInputStream stream) throws IOException
    {
        // A 4-byte big-endian length, then raw bytes; length 0 gives null.
        int len = checkLength(stream.readInt());
        if (len == 0)
        {
            return null;
        }
        return readByteArray(stream, len);
    }

    private static int checkLength(int len) throws IOException
    {
        if (len < 0)
        {
            throw new IOException("Negative length: " + len);
        }
        return len;
    }

    private static byte[] readByteArray(DataInputStream stream, int len) throws IOException
    {
        // Reads at most 4096 bytes at a time into a growing buffer, so memory grows only as data
        // actually arrives; read may return fewer bytes than asked, hence the loop. A length of
        // 10000 takes reads of up to 4096, 4096 and 1808.
        int chunk = Math.min(len, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int remaining = len;
        while (remaining > 0)
        {
            int n = stream.read(buf, 0, Math.min(remaining, buf.length));
            if (n < 0)
            {
                // The stream ended before len bytes were read.
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private int[] readInts(DataInputStream stream) throws IOException
    {
        int len = checkLength(stream.readInt());
        if (len == 0)
        {
            return null;
        }
        // Starts with up to 1024 entries and grows only as ints are read: doubling while more than
        // the current size remains, otherwise jumping straight to len, so the result has exactly
        // len entries. For len 3000: 1024, then 2048, then 3000.
        int[] nums = new int[Math.min(len, 1024)];
        for (int i = 0; i < len; i++)
        {
            if (i == nums.length)
            {
                int[] grown = new int[len - nums.length > nums.length ? nums.length * 2 : len];
                System.arraycopy(nums, 0, grown, 0, i);
                nums = grown;
            }
            nums[i] = stream.readInt();
        }
        return nums;
    }
}
