/*
 * Abstract base for drawable items, holding a position, size, visibility flag and the NodeGroup
 * that contains it. NodeGroup's insert and remove keep the parent link current, and subclasses
 * supply paint, which reads these fields to place their drawing.
 */
package tile;

import javax.microedition.lcdui.Graphics;

public abstract class Node
{
  //location and size
  private int x,y,width,height;
  /**
   * Defaults to false, so a new node stays hidden until setVisible(true) is called.
   */
  private boolean visible;
  private NodeGroup parent;

  public final void setLocation(int x, int y)
  {
    this.x = x;
    this.y = y;
  }



/**size of the node irrespective of the frame drawn.*/
  public final void setSize(int w, int h)
  {
    this.width = w;
    this.height = h;
  }

  /**
   * Moves by deltas rather than to a point; for example, a node at (10,5) after translate(3,-2)
   * sits at (13,3).
   */
  public final void translate(int x, int y)
  {
    this.x += x;
    this.y += y;
  }

  public final int getX()
  {
    return x;
  }

  public final int getY()
  {
    return y;
  }

  public final int getWidth()
  {
    return width;
  }

  public final int getHeight()
  {
    return height;
  }

  public final void setVisible(boolean visible)
  {
    this.visible = visible;
  }
  
  public final boolean isVisible()
  {
    return visible;
  }  
  
  
  /**
   * Package-private so that only NodeGroup's insert and remove change it; insert uses the old
   * parent to detach the node first.
   */
  final void setParent(NodeGroup parent)
  {
    this.parent = parent;
  }
  
  final NodeGroup getParent()
  { return parent;}

        
  /**
  Draw the node.
  **/    
  public abstract void paint(Graphics graphics);
  
}
