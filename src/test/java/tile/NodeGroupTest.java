/*
 * Tests NodeGroup's child order and its clipping. Each Mark records itself in the shared painted
 * list and the clip it was given, so the order of that list stands for the group's child order.
 */
package tile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class NodeGroupTest
{
    private final List<Node> painted = new ArrayList<>();
    private int[] clip;

    /**
     * Notes the order it is painted in and the clip it is painted with.
     */
    private class Mark extends Node
    {
        public void paint(Graphics g)
        {
            painted.add(this);
            clip = new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
        }
    }

    /**
     * Paints onto a fresh 40x40 image at offset 0,0 and returns a copy, so a later clear cannot
     * change a result already taken.
     */
    private List<Node> paint(NodeGroup group)
    {
        painted.clear();
        group.paint(Images.cells(40, 40, 1, 0).getGraphics(), 0, 0);
        return new ArrayList<>(painted);
    }

    @Test
    public void insertMovesANodeWithinItsGroupOrFromAnother()
    {
        NodeGroup group = new NodeGroup();
        NodeGroup other = new NodeGroup();
        Mark a = new Mark(), b = new Mark(), c = new Mark();
        group.add(a);
        group.add(b);
        group.add(c);
        // Moving a to index 3 of a three-child group puts it last, giving b, c, a.
        group.insert(a, 3);
        assertEquals(List.of(b, c, a), paint(group));
        group.insert(c, 0);
        assertEquals(List.of(c, b, a), paint(group));
        // Inserting b into other takes it out of group, which then paints only c and a.
        other.insert(b, 0);
        assertEquals(List.of(c, a), paint(group));
        // b now belongs to other, so removing it from group leaves group's count at 2 and other
        // still painting b.
        group.remove(b);
        assertEquals(List.of(b), paint(other));
        assertEquals(2, group.getCount());
    }

    @Test
    public void paintClipsChildrenToTheBoundsAndRestoresTheGraphics()
    {
        NodeGroup group = new NodeGroup();
        group.setBounds(0, 0, 10, 10);
        group.add(new Mark());
        Graphics g = Images.cells(40, 40, 1, 0).getGraphics();
        // Painted at 5,5, the child gets the group's 10x10 bounds as its clip, and the translation
        // and the full 40x40 clip are restored afterwards.
        group.paint(g, 5, 5);
        assertArrayEquals(new int[] { 0, 0, 10, 10 }, clip);
        assertArrayEquals(new int[] { 0, 0, 0, 40, 40 },
                          new int[] { g.getTranslateX(), g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
        painted.clear();
        // The group covers x 5 to 14 on screen and the clip starts at 15, so the two only touch
        // and no child is painted.
        g.setClip(15, 0, 25, 40);
        group.paint(g, 5, 5);
        assertTrue(painted.isEmpty());
    }
}
