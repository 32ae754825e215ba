package tile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledLayer extends Node
{
  private Image image;
  
  /**
   * The cast keeps the low 8 bits of the count, so for example 256 tiles become 0 and are rejected
   * below.
   */
  private byte tileCount;
  private byte tileWidth;
  private byte tileHeight;
  /**
   * These are log2 of the tile size, so shifts replace multiplication and division by tile size.
   */
  private byte colShift;
  private byte rowShift;
  
  private int columns;
  private int rows;
  private byte[][] cells;
  private byte[] solidTiles;
  
  public TiledLayer(Image image, byte tileWidth, byte tileHeight,
                    byte[][] cells, byte[] solidTiles)
  {
    setImage(image,tileWidth,tileHeight);
    setCells(cells);
    setSolidTiles(solidTiles);
    setLocation(0,0);
    setVisible(true);
  }


  public final void setImage(Image image, byte tileWidth , byte tileHeight)
  {
    if (image == null)
      throw new NullPointerException("Image cannot be null");
      //checking if the numbers are powers of 2.    
      colShift  = TileMath.log2( tileWidth );

    // rowShift is only computed when colShift is valid. A -1 from log2 is treated as not a power
    // of two.
    if (colShift==-1 || (rowShift = TileMath.log2( tileHeight )) == -1)
    { throw new IllegalArgumentException("Tile dimensions must be exact powers of 2");}

    if ((image.getWidth() % tileWidth) != 0 || (image.getHeight() % tileHeight) != 0)
    { throw new IllegalArgumentException("Tile width and height must divide evenly into the source image dimensions.");}

    
      
    this.image    = image;
    this.tileWidth  = tileWidth;
    this.tileHeight = tileHeight;
    
    // set tileCount;
    tileCount  = (byte)( (this.image.getWidth() >> colShift) * (this.image.getHeight() >> rowShift) );

    if (this.tileCount < 1) 
    { throw new IllegalArgumentException("Image must contain at least one tile");}
  }
  
  
  public final void setCells(byte[][] cells)
  {
    this.cells = cells;
    if(this.cells==null)
    {
      rows=0;
      columns=0;
    }
    else
    {
      rows    = this.cells.length;
      // Cells are indexed [row][col], and the width is taken from the first row.
      columns = this.cells[0].length; // assuming all are of same size.
    }
    
      // Size is in pixels. Null cells give 0x0.
      setSize(columns * tileWidth, rows * tileHeight);
  }
  
  
  /**@return tileHeight.*/
  public final byte getTileHeight()
  {
    return tileHeight;
  }
  
  /**@return tileWidth.*/
  public final byte getTileWidth()
  {
    return tileWidth;
  }
  
  /**@return number of columns.*/
  public final int getColumns()
  {
    return columns;
  }

  /**@return number of rows.*/
  public final int getRows()
  {
    return rows;
  }

  /**
   * Converts an x pixel location to a column number.
   */
  public final int toColumn(int x)
  {
    // An arithmetic shift rounds down, so negative pixels map to negative columns.
    return (x - getX())  >>  this.colShift;
  }

  /**
   * Converts a y pixel location to a row number.
   */
  public final int toRow(int y)
  {
    return (y - getY()) >> this.rowShift;
  }


  /**
   *  Gets a tile map cell.
   */
  public final byte getCell(int col, int row)
  {
      // error checking
      if (col < 0 || col >= columns || row < 0 || row >= rows)
      {  throw new IndexOutOfBoundsException("Column and/or row are out of range.");}

    return this.cells[row][col];
  }
  
   // sets the tile numbers that are treated as solid.
  public final void setSolidTiles(byte[] solidTiles)
  { this.solidTiles = solidTiles;}
  
  // tells if it is a solid tile or not. 
  public final boolean isSolidTile(byte tile)
  {
    if(solidTiles!=null)
    { 
       for(int count = 0;count < solidTiles.length ; count++)
       { if(solidTiles[count] == tile)
         { return true;}
       }
       return false;
    }
    else
    { return false;}
  }
  
  // checks if the cell is solid at this coordinate. 
  public final boolean isSolidAt(int px, int py)
  {
     if(solidTiles!=null)
     { 
       // Coordinates outside the grid count as not solid.
       try
       {
        return (isSolidTile(getCell(toColumn(px), toRow(py))));
       }
       catch(IndexOutOfBoundsException indout)
       { return false;}
     }
     else
     { return false;}
  }
  
  //returns true if bound of sprite collide with any of the solid tiles rectangle. 
  public final boolean collidesWithRect(int bx,int by,int bwidth,int bheight)
  {
    if(solidTiles!=null)
     {
       // The far edge bx+bwidth is included, so a 16-pixel rectangle at x=0 with 16-pixel tiles
       // checks columns 0 and 1. Ranges are clamped to the grid; a rectangle fully outside gives
       // an empty loop and false.
       int startColumn   = Math.max(toColumn( bx ), 0);
       int endColumn     = Math.min(toColumn( bx + bwidth  ), this.getColumns() - 1);
       
       int startRow 		 = Math.max(toRow( by ), 0);
       int endRow 			 = Math.min(toRow( by + bheight ), this.getRows() - 1);

       for(int col = startColumn; col <= endColumn; col++) 
       {
          for(int row = startRow; row <= endRow; row++) 
          {
             byte cell = getCell(col, row);
             if(isSolidTile(cell))
             { return true;}
          }
       }
       return false;
     }
     else
     { return false;}
   }
   
  
  
  
  
  
  
   /**
   * Converts a column number to an x pixel location.
   */
  public final int columnToX(int col)
  {
    return (col << this.colShift ) + getX();
  }

  /**
   * Converts a row number to a y pixel location.
   */
  public final int rowToY(int row)
  {
    return (row << this.rowShift) + getY();
  }


  
  /** has to subtract 1 from tile number.*/
  private final int tileOffsetX(byte tile )
  {
    // Tile numbers start at 1 for the top-left tile of the image. With 4 tiles per row, tile 6 is
    // index 5, at x=16, y=16.
    return (  ((tile-1) % (this.image.getWidth() >> colShift) ) << this.colShift);
  }
  
  /** has to subtract 1 from the tile number.*/
  private final int tileOffsetY(byte tile)
  { 
    return ( ((tile-1) / (this.image.getWidth() >> colShift)) << this.rowShift);
  }





  
  
  
  public final void paint(Graphics graphics)
  {
    
    // Null cells mean there is nothing to draw.
    if (!isVisible() || this.cells == null) return;

    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();

    int left   = getX() - ((   getParent() == null ? 0 : getParent().getBoundsX() ));
    int top    = getY() - ((   getParent() == null ? 0 : getParent().getBoundsY() ));
   

    // Only cells overlapping the current clip are visited, clamped to the grid.
    int startColumn   = Math.max((clipX - left) >> colShift, 0);
    int endColumn     = Math.min((clipX + clipW - left) >> colShift, getColumns() - 1);
    
    int startRow 		 = Math.max((clipY - top) >> rowShift, 0);
    int endRow 			 = Math.min((clipY + clipH - top) >> rowShift, getRows() - 1);

    for(int c = startColumn; c <= endColumn; c++) 
    {
      for(int r = startRow; r <= endRow; r++) 
      {
        byte tile = getCell(c, r);
        // Tile 0 and negative values are left empty.
        if(tile > 0) 
        {
          int cellX = (c << colShift) + left, cellY = (r << rowShift) + top;
          // The clip is reset per tile because clipRect only narrows.
          graphics.setClip(clipX, clipY, clipW, clipH);
          graphics.clipRect(cellX, cellY, tileWidth, tileHeight);
          // The image is shifted so the chosen tile lands at cellX,cellY, and the clip hides the
          // rest.
          graphics.drawImage(image, cellX - tileOffsetX(tile), cellY - tileOffsetY(tile),
                                    Graphics.TOP | Graphics.LEFT);
        }
      }
    }

    graphics.setClip(clipX, clipY, clipW, clipH);
  }
  
}
