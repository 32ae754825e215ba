package tile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
A sprite whose frames are cut from a single source image.

functionalities available:
1. frame/offset from source image.
2. frame sequence.
3. location
4. isVisible()
5. optional clip regions per frame, each frame's regions drawn separately.
6. collision bounds.

**/
public class TiledSprite extends Node
{
  private Image image;
  private int frameWidth;
  private int frameHeight;
  private int currentFrame;
  private byte[] frameSequence;
  // just the x,y and width and height of each frame's clip part.
  private int[][] clipRegions;
  
  //collision system support. 
  int offsetX;
  int offsetY;
  int boundsWidth;
  int boundsHeight;
  /**
   * Default constructor. Everything set to null.
   */
  public TiledSprite()
  {
    this(null,0,0,null);
  }
  
  public TiledSprite(Image image,int frameWidth, int frameHeight, int[][] clipRegions)
  {
    // Offsets and bounds are reset at the end of setFrames, so location and visibility are the
    // only state left to set here.
    setFrames(image,frameWidth,frameHeight,clipRegions);
    setLocation(0,0);
    setVisible(true);
  }
  
  // Sets the source image, frame size and clip regions; -1 uses the whole image dimension.
  public final void setFrames(Image image, int frameWidth, int frameHeight, int[][] clipRegions)
  {
    // A null image leaves an empty sprite of size 0x0 that paint skips.
    if(image==null)
    {
      this.image = null;
      this.frameWidth = -1;
      this.frameHeight= -1;
      this.clipRegions = null;
      
      setSize(0,0);
    }
    else
    {
      // A zero-width or zero-height image is rejected before any division by frame size.
      if(image.getWidth()!=0 && image.getHeight()!=0)
      { this.image = image;}
      else
      { throw new IllegalArgumentException("Image must not have a width or height equal to 0.");}
      
      // checking if frames are correctly defined. 
      // values of frame_width and frame_height defined. 
      if(frameWidth==-1)
      { frameWidth  = image.getWidth();}
      // -1 stands for the full image dimension, so -1,-1 makes the whole image one frame.
      if(frameHeight==-1)
      { frameHeight = image.getHeight();}
      
      // Frames must tile the image exactly; a frame size of 0 throws ArithmeticException here
      // instead. For example, a 64x32 image with 16x16 frames gives 4x2 = 8 frames.
      if(this.image.getWidth() % frameWidth != 0 || this.image.getHeight() % frameHeight != 0)
      { throw new IllegalArgumentException("Invalid frame size");}
      
      this.frameWidth  = frameWidth;
      this.frameHeight = frameHeight;
      
      // The node's size is one frame, not the whole source image.
      setSize(this.frameWidth, this.frameHeight);
      
      
      // check if clipRegions are valid.
      if(clipRegions!=null)
      {
        // This needs frameWidth and frameHeight already assigned above. It counts raw frames, not
        // sequence entries.
        if(clipRegions.length==computeFrameCount())
        {  
          // A null entry is allowed and means that frame is drawn whole.
          for(int count = 0;  count < clipRegions.length ; count++)
          {
            // the number in each frames should be multiple of 4
            if( clipRegions[count]!=null && clipRegions[count].length % 4 !=0 )
            {  throw new IllegalArgumentException("Invalid clip regions: wrong number of coordinates");}
          }
        }
        else
        {  throw new IllegalArgumentException("Incorrect number of clip regions");}
      }
      this.clipRegions = clipRegions;
    }
    // Any custom collision offset or size is dropped whenever frames change, and the bounds become
    // the full frame.
    offsetX = 0;
    offsetY = 0;
    boundsWidth  = getWidth();
    boundsHeight = getHeight();
  }
  
  /**
   * A frame with no clip entry, or beyond the array, is drawn as a whole rectangle.
   */
  private final int[] regionsForFrame(int frame)
  {
    if(clipRegions!=null  && frame < (clipRegions.length) )
    { return clipRegions[frame];}
    else
    { return null;}
  }
  
  private int computeFrameCount()
  {
    return ((image.getWidth() / frameWidth) * (image.getHeight() / frameHeight));
  }
  
  // Get the currently visible frame number.
  public final int getFrame()
  {
    // With a sequence, currentFrame is a position in it, and the raw frame is looked up.
    if(getFrameSequence()==null)
    { return currentFrame;}
    else
    { return getFrameSequence()[currentFrame];}
  }
  
  // Sets the currently visible frame number.
  public final void setFrame(int frame)
  {
     // The valid range is the sequence length when a sequence is set, otherwise the raw frame
     // count.
     if ((frame < 0) || (frame >= getFrameCount())) 
        throw new IndexOutOfBoundsException("Invalid frame index");  
        
     currentFrame = frame;
  }
  
  // Advances to the next frame, wrapping around to the first. 
  public final void nextFrame()
  {
     // This wraps to 0 after the last frame or sequence entry.
     currentFrame = (currentFrame + 1) % getFrameCount();
  }
  
  // gets the frame sequence used to animate the tiled sprite.
  public final byte[] getFrameSequence()
  { return frameSequence;}
  
  public final int getFrameCount()
  {
    if(getFrameSequence()==null)
    { return computeFrameCount();}
    else
    { return getFrameSequence().length;}
  }
  
  
  // Pixel offset of a frame inside the source image, needed as each frame is drawn independently. 
  private final int frameOffsetX(int frame)
  {
    // Frames are numbered row by row. With a 64-pixel-wide image and 16-pixel frames (4 per row),
    // frame 5 sits at x=16, y=16.
    return ((frame % (image.getWidth() / frameWidth)) * frameWidth);
  }
  
  private final int frameOffsetY(int frame)
  {
    return ((frame / (image.getWidth() / frameWidth)) * frameHeight);
  }
  
  // Sets the frame sequence used to animate the tiled sprite.
  public final void setFrameSequence(byte[] frameSequence)
  {
     // Null removes the sequence and returns to raw frame order.
     if (frameSequence != null) 
     { 
        if (frameSequence.length < 1) 
        { throw new IllegalArgumentException("Cannot have less than one frame in the sequence");}
        
        for (int i = 0; i < frameSequence.length; i++) 
        {
           // Entries are raw frame indices, checked against the current image, so the image must
           // be set first.
           if ((frameSequence[i] < 0) || (frameSequence[i] >= computeFrameCount())) 
           { throw new IndexOutOfBoundsException("Frames indexes must be within the raw frame count.");}
        }
     }
     
     this.frameSequence = frameSequence;
     // This restarts at the first entry, which also keeps currentFrame inside the new frame count.
     setFrame(0);
 }
 

  
  
  
  
  
  
  
////////////////////// collision operations ////////////////////////

  
  /**
   * Absolute bounds x coordinate value.  
   */
  public final int getBoundsX() { return offsetX + getX(); }

  /**
   * Absolute bounds y coordinate value. 
   */
  public final int getBoundsY() { return offsetY + getY(); }

  /**
   * Bounds width usually equal to regular width.  
   */
  public final int getBoundsWidth() { return boundsWidth;}

  /*
   * Bounds height usually equal to regular height. 
   */
  public final int getBoundsHeight() { return boundsHeight;}

  
 public final boolean collidesWith(TiledSprite other) 
 {
    // A null sprite never collides.
    if (other == null) return false;
    
    // Collision uses the bounds rectangles, not the frame size or clip regions.
    return TileMath.intersects(getBoundsX(), getBoundsY(), getBoundsWidth(), getBoundsHeight(),
                            other.getBoundsX(), other.getBoundsY(), other.getBoundsWidth(), other.getBoundsHeight());
 }

 /**
  * Check collision with a rectangle . 
  */
 public final boolean collidesWith(int boundsX, int boundsY, int boundsWidth, int boundsHeight)
 {
    return TileMath.intersects(getBoundsX(), getBoundsY(), getBoundsWidth(), getBoundsHeight(),
                            boundsX, boundsY, boundsWidth, boundsHeight);
 }

  
  

  
  
  
  
  
///////////////////////////////// painting operations ////////////////////////////////



  public final void paint(Graphics graphics)
  {
    if (!isVisible() || image == null) return;

    // The incoming clip is saved because it is narrowed below and must be handed back unchanged.
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();

    // The position is made relative to the parent group's bounds origin; a sprite with no parent
    // uses its raw location.
    int left   = getX() - ((   getParent() == null ? 0 : getParent().getBoundsX() ));
    int top    = getY() - ((   getParent() == null ? 0 : getParent().getBoundsY() ));
  
    
    // Nothing is drawn when the sprite's rectangle misses the current clip.
    if(   TileMath.intersects( left , top , getWidth() , getHeight() ,
                    clipX, clipY, clipW, clipH)    )
    {
          int frame = this.getFrame();
          int[] regions = this.regionsForFrame(frame);
          int count = 0;
      
          // if we have a clipping region for the current frame. 
          if(regions!=null)
          {
            // Each pass consumes four entries, x, y, width and height, relative to the sprite's
            // top-left corner. Java evaluates the arguments left to right, which keeps that order.
            while(count < regions.length )
            {              
              // clipRect only narrows, so the clip is reset before each region; otherwise each
              // region would be cut by the one before.
              graphics.setClip(clipX, clipY, clipW, clipH);
              graphics.clipRect(left + regions[count++], top + regions[count++], 
                                      regions[count++], regions[count++]);
              // The whole image is shifted so the current frame lands at left,top, and the clip
              // hides the other frames.
              graphics.drawImage(image, left - this.frameOffsetX(frame), 
                                        top -  this.frameOffsetY(frame),  
                                        Graphics.TOP | Graphics.LEFT);
            }
          }
          else
          {
              // This clips to one frame so neighbouring frames in the image stay hidden.
              graphics.clipRect(left,top,getWidth(),getHeight());
              graphics.drawImage(image, left - this.frameOffsetX(frame), 
                                        top  - this.frameOffsetY(frame),  
                                        Graphics.TOP | Graphics.LEFT);
          }    
          
      
          graphics.setClip(clipX, clipY, clipW, clipH);
      }
  }
  
}
