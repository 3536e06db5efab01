/*
 * Draws one frame from a horizontal strip image and animates a frame index; `Position` holds its
 * centre point, which the distance checks compare against. Frames are equal-width cells, so
 * `frameWidth` is the image width divided by `frameCount`. `nextFrame` moves within the range
 * `setFrameRange` sets, following `loopMode`.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
   public Image image;
   public int frame;
   public int minFrame;
   public int maxFrame;
   public int frameCount;
   public int frameWidth;
   public int frameHeight;
   public int loopMode;
   public int frameStep;
   public int halfWidth;
   public Position position;
   public int tag;
   public int type;

   /**
    * Leaves `position` null and `frameCount` 0; `Enemy` fills them in its own constructor.
    */
   public Sprite() {
   }

   public Sprite(Image image, int frameCount, int loopMode) {
      this.position = new Position();
      this.image = image;
      this.frameCount = frameCount;
      this.frameWidth = this.image.getWidth() / frameCount;
      this.frameHeight = this.image.getHeight();
      this.setFrameRange(0, frameCount - 1);
      this.loopMode = loopMode;
      this.halfWidth = this.frameWidth >> 1;
      this.frameStep = 1;
   }

   public int getTop() {
      return this.position.getY() - (this.frameHeight >> 1);
   }

   public void updatePosition() {
      this.position.step();
   }

   /**
    * Anchor bits follow MIDP: 8 `RIGHT`, 1 `HCENTER`, 32 `BOTTOM`, 2 `VCENTER`. `RIGHT` and
    * `BOTTOM` take precedence, and unset bits mean left and top.
    */
   public void drawAnchored(Graphics graphics, int x, int y, int frameIndex, int anchor) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      if((anchor & 8) != 0) {
         x -= this.frameWidth;
      } else if((anchor & 1) != 0) {
         x -= this.frameWidth >> 1;
      }

      if((anchor & 32) != 0) {
         y -= this.frameHeight;
      } else if((anchor & 2) != 0) {
         y -= this.frameHeight >> 1;
      }

      // Clipping to one cell and shifting the strip left shows only the chosen frame: a 48-wide
      // strip of 3 frames gives 16-wide cells, and frame 2 is drawn at x-32. The old clip is then
      // restored for later draws.
      graphics.clipRect(x, y, this.frameWidth, this.frameHeight);
      graphics.drawImage(this.image, x - frameIndex * this.frameWidth, y, 20);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public void drawFrame(Graphics graphics, int x, int y, int anchor) {
      this.drawAnchored(graphics, x, y, this.frame, anchor);
   }

   /**
    * Mode 0 holds on `maxFrame` after leaving the range either way, mode 1 wraps to `minFrame`,
    * and mode 2 bounces. In mode 2 over 0..2, frame 3 flips the step to -1 and becomes 1.
    */
   public void nextFrame() {
      this.frame += this.frameStep;
      if(this.frame < this.minFrame || this.frame > this.maxFrame) {
         switch(this.loopMode) {
         case 0:
            this.frame = this.maxFrame;
            break;
         case 1:
            this.frame = this.minFrame;
            break;
         case 2:
            this.frameStep = -this.frameStep;
            this.frame += this.frameStep << 1;
         }
      }

   }

   public void setFrameRange(int minFrame, int maxFrame) {
      this.minFrame = minFrame;
      this.maxFrame = maxFrame;
      if(this.frame < minFrame) {
         this.frame = minFrame;
      } else if(this.frame > maxFrame) {
         this.frame = maxFrame;
      }

   }

   /**
    * The test is strict, so a point exactly `radius` away counts as outside.
    */
   public boolean isWithin(int x, int y, int radius) {
      int dx = this.position.getX() - x;
      int dy = this.position.getY() - y;
      return dx * dx + dy * dy < radius * radius;
   }

   public boolean isInside(int x, int y) {
      return this.isInRange(x, y, false);
   }

   /**
    * Uses `halfWidth` as the radius.
    */
   public boolean isInRange(int x, int y, boolean flag) {
      int dx = this.position.getX() - x;
      int dy = this.position.getY() - y;
      return dx * dx + dy * dy < this.halfWidth * this.halfWidth;
   }

   public boolean isNearX(int x) {
      return Math.abs(x - this.position.getX()) < this.halfWidth;
   }
}
