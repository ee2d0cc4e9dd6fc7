package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends PositionedSprite
{

   public int
           defaultOrder[], //the initial order of sprites
           customOrder[], //a custom order of sprites
           currentIndex;  //the current sprite
   public int
           playMode = 0; //2 draws the frames mirrored horizontally
   public int frameCount = 0; //the number of frames in the sheet
   public int
           cellHeight,
           cellWidth;

   public String
           imagePath;

   public int columns;
   private DirectGraphics directGraphics;


   public AnimatedSprite(String imagePath, int columns, int cellsAcross, int cellsDown)
   {
      loadSheet(imagePath, columns, cellsAcross, cellsDown);
   }


   /**
    * Loads an animation spritesheet image from the given file path
    *
    * @param imagePath  Path to the image
    * @param columns    Number of animation frames located in the image
    * @param cellsAcross Number of cells across the sheet, or 0 if using columns
    * @param cellsDown Number of cells down
    */
   public final void loadSheet(String imagePath, int columns, int cellsAcross, int cellsDown)
   {
      this.imagePath = imagePath;
      this.columns = columns;

      Image image = ImageCache.getImage(imagePath, true);

      int cellWidth;
      int cellHeight;

      int xOffset = 0;
      int yOffset = 0;

      // Both zero means a single strip: width divided into columns cells, full image height;
      // otherwise a grid of cellsAcross by cellsDown. A zero divisor throws ArithmeticException.
      if (cellsAcross == 0 && cellsDown == 0)
      {
         //Single on spritesheet. Spans entire image
         cellWidth = image.getWidth() / columns;
         cellHeight = image.getHeight();
      } else
      {
         cellWidth = image.getWidth() / cellsAcross;
         cellHeight = image.getHeight() / cellsDown;
      }

      //Initialize the custom order array to the default
      setCellSize(null, cellWidth, cellHeight);
   }

   public final void drawFrame(Graphics g)
   {
      // Nothing is drawn while hidden or without an image path.
      if (!this.visible || imagePath == null || imagePath.length() == 0)
         return;

      directGraphics = DirectUtils.getDirectGraphics(g);

      Image image = ImageCache.getCachedImage(imagePath);

      final int oldClipX = g.getClipX();
      final int oldClipY = g.getClipY();
      final int oldClipWidth = g.getClipWidth();
      final int oldClipHeight = g.getClipHeight();

      // currentIndex indexes the active order, not the sheet; the order entry gives the cell to
      // show.
      int index = this.activeOrder()[this.currentIndex];

      int yPos = 0; //We only support 1D animations, no need for rows

      //Shift the sheet left so the current cell lands in the clip area
      int xPos = -index * this.cellWidth;

      int transformation = 0;

      if (this.playMode == 2)
      {
         transformation = DirectGraphics.FLIP_HORIZONTAL;
         // Mirrored mode draws with FLIP_HORIZONTAL, which reverses cell order across the sheet,
         // so frame index counts from the right edge; with 4 columns, index 0 shifts by -3 cells.
         xPos = -(this.columns - index - 1) * this.cellWidth;
      }

      // Clip to one cell at the sprite position so only the selected frame of the sheet shows; the
      // old clip is restored afterwards so later drawing is not confined to this cell.
      g.clipRect(x, y, this.cellWidth, this.cellHeight);
      directGraphics.drawImage(image, x + xPos, y + yPos, Graphics.TOP
              | Graphics.LEFT, transformation);
      g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
   }

   /**
    * Sets the size of the cells to within this Sprite's frames
    *
    * @param image      The image or spritesheet to obtain the frames from
    * @param cellWidth  Number of pixels of each cell
    * @param cellHeight Number of pixels in height
    */
   public final synchronized void setCellSize(Image image, int cellWidth,
           int cellHeight)
   {
      int oldFrameCount = this.frameCount;

      //Register the cell size
      if (this.cellWidth != cellWidth || this.cellHeight != cellHeight)
      {
         this.cellWidth = cellWidth;
         this.cellHeight = cellHeight;
         // The sprite's size follows one cell, not the whole sheet.
         this.width = cellWidth;
         this.height = cellHeight;
      }

      //Calculate number of frames
      if (image != null)
      {
         // With an image, frame count is the full grid size, e.g. a 64x32 sheet with 16x16 cells
         // gives 4 * 2 = 8.
         this.frameCount = (image.getWidth() / this.cellWidth) * (image
                 .getHeight() / this.cellHeight);
      } else
      {
         // When loading from a repeating image (not spritesheet), we read
         // the number of frames from the amount of columns (1x..N)
         this.frameCount = this.columns;
      }


      //By default, the default order is iterated. However, a custom order
      //may be set instead
      if (oldFrameCount <= this.frameCount)
      {
         if (this.customOrder == null)
         {
            // With as many frames as before or more, the default order is rebuilt only while no
            // custom order is set; an existing custom order is kept as is.
            this.buildDefaultOrder();
            return;
         }
      } else
      {
         //Fewer frames than before: drop the custom order and start from the first frame.
         this.customOrder = null;

         this.buildDefaultOrder();
         this.currentIndex = 0;
      }
   }

   /**
    * Initializes the default order
    */
   private void buildDefaultOrder()
   {
      this.defaultOrder = new int[this.frameCount];

      //Fill with each of the frames
      for (int i = 0; i < this.frameCount; i++)
         this.defaultOrder[i] = i;
   }

   /**
    * Returns the active order array
    * @return
    */
   private int[] activeOrder()
   {
      return this.customOrder != null ? this.customOrder : this.defaultOrder;
   }

   /**
    * Returns the length of the frame order array
    * @return integer
    */
   public final int getFrameCount()
   {
      return this.activeOrder().length;
   }

   /**
    * Advances to the next frame in the order
    */
   public final void nextFrame()
   {
      this.currentIndex++;
      // Wraps to 0 after the last entry of the active order; an empty order makes this divide by
      // zero.
      this.currentIndex = this.currentIndex % this.getFrameCount();
   }

   /**
    * Skips to the previous frame in the order
    */
   public final void previousFrame()
   {
      this.currentIndex--;

      // Wraps backwards to the last entry of the active order.
      if (this.currentIndex < 0)
         this.currentIndex = this.getFrameCount() - 1;
   }

   /**
    * Sets a custom order for the frames of this Sprite. Set to null to use
    * the default order ( 0, 1, 2, ..., numFrames)
    *
    * @param order
    */
   public final void setOrder(int[] order)
   {
      //The current index must be reset to 0 if the custom order changes.
      this.currentIndex = 0;

      //Clear any existing custom order
      if (order == null)
      {
         this.customOrder = null;
         // Rebuilt so the default order matches the current frame count.
         this.buildDefaultOrder();
         return;
      }

      // The caller's array is copied, so later changes to it do not affect playback.
      this.customOrder = new int[order.length];

      System.arraycopy(order, 0, this.customOrder, 0, order.length);
   }

}
