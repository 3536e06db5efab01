/*
 * Animates one sprite effect whose look is chosen by type. Spawners use types 4, 5 and 6 for the
 * coloured drops. The constructor picks the frame count and colour from type. updatePosition,
 * called once per tick, steps the animation, sways the sprite between two x positions using
 * moveOffsets, and moves it through its Position. paint draws either a circle through
 * GameCanvas.drawCircle or, if the position is on screen, the current frame. With animated set,
 * the first update swaps in a four-frame image, and the effect sets done after four counted frame
 * advances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Lớp hiệu ứng hình ảnh, quản lý animation và chuyển động của hiệu ứng trong game
public class Effect extends Sprite implements LayoutTable {
    /**
     * Per-type frame offset chosen in the constructor.
     */
    public int frameOffset;
    public int moveIndex;
    public int targetX;
    public int tick;
    public int loops;
    /**
     * Never set true in this class.
     */
    public boolean dormant;
    /**
     * Switches to circle drawing, slower frame stepping and the loadImage path.
     */
    public boolean animated;
    public boolean started;
    public boolean done;
    public int startTick;
    /**
     * Starts at 1 and grows by one each animated tick. It is passed to drawCircle together with
     * color.
     */
    public int elapsed;
    public int color;
    public boolean autoAdvance;
    public int[] moveOffsets;
    
    // Khởi tạo hiệu ứng với hình ảnh, vị trí, kiểu hiệu ứng và mảng chuyển động
    public Effect(Image effectImage, int x, int y, int target, int effectType, int[] offsets) {
        this.autoAdvance = true;
        this.position = new Position();
        this.image = effectImage;
        this.type = effectType;
        this.elapsed = 1;
        this.frameCount = 1;
        // The three spawner types use one frame and an RGB colour: 4 is 0xFFFF00, 5 is 0xFF0000
        // and 6 is 0x0000FF. Types 51 and 52 change only the offset, and type 8 uses six frames.
        if (this.type == 4) {
            this.frameOffset = 1;
            this.color = 16776960;
        } else if (this.type == 5) {
            this.frameOffset = 0;
            this.color = 16711680;
        } else if (this.type == 6) {
            this.frameOffset = 5;
            this.color = 255;
        } else if (this.type == 51) {
            this.frameOffset = 2;
        } else if (this.type == 52) {
            this.frameOffset = 3;
        } else if (this.type == 8) {
            this.frameOffset = 6;
            this.frameCount = 6;
        } else {
            // Any other type is treated as a five-frame strip.
            this.frameOffset = 11;
            this.frameCount = 5;
        }

        // Frame width is an equal share of the image. A 60 px image with five frames gives 12 px
        // per frame.
        this.frameWidth = this.image.getWidth() / this.frameCount;
        this.frameHeight = this.image.getHeight();
        this.setFrameRange(0, this.frameCount - 1);
        this.loopMode = 1;
        this.halfWidth = this.frameWidth >> 1;
        this.frameStep = 1;
        this.position.setX(x);
        this.position.setY(y);
        this.targetX = target;
        this.tick = 0;
        this.dormant = false;
        this.moveOffsets = offsets;
    }


    // Tải hình ảnh hiệu ứng thay thế nếu có
    public void loadImage() {
        // Keeps the current image when no replacement exists for this type, but still switches to
        // four frames.
        Image replacement = GameCanvas.getPlaceholderImage(this.type);
        if (replacement != null) {
            this.image = replacement;
        }

        this.frameStep = 1;
        this.frameCount = 4;
        this.frame = 0;
        this.frameWidth = this.image.getWidth() / this.frameCount;
        this.frameHeight = this.image.getHeight();
        this.setFrameRange(0, this.frameCount - 1);
        // Sets loopMode to 0 and started to true, so updatePosition calls this only once.
        this.loopMode = 0;
        this.started = true;
    }

    // Vẽ hiệu ứng hình ảnh hoặc vòng tròn lên màn hình tùy theo kiểu animation
    public void paint(Graphics graphics, int offsetX, int offsetY) {
        boolean drawn = false;
        if (!this.done) {
            int screenX = this.position.getX();
            int screenY = this.position.getY();
            if (this.animated) {
                drawn = GameCanvas.drawCircle(graphics, this.position.getX(), this.position.getY(), this.elapsed, this.color);
            }

            // Falls back to drawing the frame only if no circle was drawn and the position lies
            // strictly inside a 176 by 204 view at the given offset.
            if (!drawn && offsetX < screenX && offsetX + 176 > screenX && offsetY < screenY && offsetY + 204 > screenY) {
                screenX -= offsetX;
                screenY -= offsetY;
                if (!this.done) {
                    this.drawFrame(graphics, screenX, screenY, 3);
                }
            }

        }
    }

    // Cập nhật trạng thái hiệu ứng theo thời gian và chuyển động
    public void updatePosition() {
        if (!this.animated) {
            // Frames advance every third tick when not animated, and every fifth tick when
            // animated.
            if (this.tick % 3 == 0) {
                this.nextFrame();
            }
        } else if (this.tick % 5 == 0) {
            this.nextFrame();
            ++this.loops;
        }

        // A new sway starts only when no horizontal glide is in progress. With offsets -10 and
        // +10, moveIndex goes 1, 0, 1, and so on: x rises by 10, falls by 10, and keeps
        // alternating.
        if (this.moveOffsets != null && this.position.moveStepsX == 0) {
            ++this.moveIndex;
            if (this.moveIndex >= this.moveOffsets.length) {
                this.moveIndex = 0;
            }

            this.position.glideX(this.position.getX() + this.moveOffsets[this.moveIndex], this.targetX);
        }

        if (this.animated) {
            if (!this.started) {
                this.startTick = this.tick;
                this.loadImage();
            }

            // After loadImage sets frameCount to 4, the fourth counted advance makes loops 4,
            // which is greater than 3 and ends the effect.
            if (this.loops > this.frameCount - 1) {
                this.done = true;
            }

            ++this.elapsed;
        }

        // Always true as constructed, so Position.step runs on every update.
        if (this.autoAdvance) {
            this.position.step();
        }

        ++this.tick;
    }
}
