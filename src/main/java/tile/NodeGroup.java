package tile;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds an ordered list of nodes and draws them in list order, so later children paint over
 * earlier ones.
 */
public class NodeGroup
{
   private int boundsX,boundsY,boundsWidth,boundsHeight;

   private Vector children;

   public NodeGroup()
   {
     // By default the bounds sit at the origin with maximum size, so they effectively never limit
     // drawing.
     setBounds(0,0, Integer.MAX_VALUE, Integer.MAX_VALUE);
     children = new Vector(5);
   }

   public final void add(Node child)
   { insert(child, getCount()); }

   /**
    * The index must be between 0 and getCount(); otherwise Vector throws.
    */
   public final void insert(Node child, int index)
   {
     if (child == null)
       throw new NullPointerException("Cannot add a null Node");

   // if I have a parent
    if (child.getParent() != null)
    {
      // removing the child from before the target position shifts the target down by one
      if (child.getParent() == this && children.indexOf(child) < index)
        index--;
        
      // remove the child from its parent
      child.getParent().remove(child);
    }

    // The parent is set only after removal, because remove acts only when the child's parent
    // matches.
    child.setParent(this);
    children.insertElementAt(child, index);
  }


  /**
   * This does nothing if the node is null or belongs to another group.
   */
  public final void remove(Node child)
  {
    // if child is not null, and i am its parent, remove child from children.
    if (child != null && child.getParent() == this)
    {
      child.setParent(null);
      children.removeElement(child);
    }
  }


  public final int getCount()
  {
    return children.size();
  }


  public final void setBounds(int x, int y, int w, int h)
  {
    boundsX = x;
    boundsY = y;
    boundsWidth  = w;
    boundsHeight = h;
  }
  
  
  /**@return x position of the bounds rectangle.*/
  public final int getBoundsX()
  {
    return boundsX;
  }
  
/**@return y position of the bounds rectangle.*/
  public final int getBoundsY()
  {
    return boundsY;
  }


/**@return width of the bounds rectangle.*/
  public final int getBoundsWidth()
  {
    return boundsWidth;
  }
  
/**@return height of the bounds rectangle.*/
  public final int getBoundsHeight()
  {
    return boundsHeight;
  }
    



  /** Draw the NodeGroup translated by x, y.*/
  public final void paint(Graphics graphics,int x, int y)
  {
     // Translating first puts the clip test and clipping in group coordinates. It is undone at the
     // end.
     graphics.translate(x,y);
     

    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();

    //if part of the nodeGroup intersects with the current clip region
    //then I will paint
    if (TileMath.intersects(clipX, clipY, clipW, clipH,
                            0,0,boundsWidth,boundsHeight))
    {
        // Children can only draw inside the group's bounds rectangle.
        graphics.clipRect(0,0,boundsWidth,boundsHeight);
        // I am looping through every graphic
        for (int i = 0; i < children.size(); i++)
          ((Node)children.elementAt(i)).paint(graphics);
      
        // The clip is restored before undoing the translation, so it matches what was read above.
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
    
    graphics.translate(-x,-y);
  }
  
  
  
}
