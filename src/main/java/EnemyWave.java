/*
 * Runs a small wave of enemy sprites, three in mode 0 and two otherwise, each paired with an
 * explosion effect sprite. updateForMode advances one tick by the mode's rules, and render draws
 * the wave. Mode 0 lifts a wobbling row, mode 1 lifts sprites from an anchor position, and mode 3
 * sends sprites upward and then steers them at targets. When a sprite explodes, its effect plays
 * to the last frame and the sprite becomes inactive; once the sprites are done, finished is set.
 * Modes other than 0, 1 and 3 leave the wave unchanged.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EnemyWave implements LayoutTable {

    public Sprite[] sprites;
    public int originX;
    public int originY;
    /**
     * Grows by MainCanvas.scaled(1) per tick in modes 0 and 1 and sets how far the sprites have
     * risen, in multiples of the image height.
     */
    public int lift;
    public int tick;
    public int mode;
    public int stageLimit;
    public boolean[] active;
    public boolean finished;
    /**
     * Static, so every wave shares it; each constructor call reassigns it from Weapon.levelObjects
     * for the effect sprites.
     */
    public static Image sharedImage;
    public Position camera;
    public boolean[] hit;
    public int[] lastX;
    public int[] lastY;
    public int[] timers;
    public int spawnDelay;
    /**
     * Mode 3 only: the sprite each slot chases once its hit flag is set; its tag is 1 while chased
     * and is set to -1 when that slot's explosion ends.
     */
    public Sprite[] targets = new Sprite[2];
    /**
     * Effect sprites hold screen coordinates, because explodeAt subtracts the camera when it
     * places them.
     */
    public Sprite[] effects;
    private int[] latchedX;
    public boolean[] exploding;
    public int wobbleTimer;

    /**
     * Mode 0 builds three sprites and every other mode builds two. The hit, lastX, lastY and
     * timers arrays exist only in mode 3.
     */
    public EnemyWave(Image img, int x, int topY, Position camera, int mode) {
        this.mode = mode;
        this.originX = x;
        this.originY = topY;
        sharedImage = Weapon.levelObjects;
        this.camera = camera;
        lift = 0;
        tick = 0;
        wobbleTimer = 1;
        int count = (this.mode == 0) ? 3 : 2;
        sprites = new Sprite[count];
        active = new boolean[count];
        exploding = new boolean[count];
        effects = new Sprite[count];
        latchedX = new int[count];

        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Sprite(img, 3, 1);
            active[i] = true;
            exploding[i] = false;
            effects[i] = new Sprite(sharedImage, 3, 0);
            effects[i].minFrame = 0;
            sprites[i].position.x = x;
            sprites[i].position.y = this.originY + 52224;
            latchedX[i] = -1;
        }

        if (this.mode == 3) {
            hit = new boolean[2];
            lastX = new int[2];
            lastY = new int[2];
            lastX[0] = 0;
            lastY[0] = 0;
            lastX[1] = 0;
            lastY[1] = 0;
            timers = new int[2];
            stageLimit = 70;
            spawnDelay = 10;

            for (int i = 0; i < sprites.length; i++) {
                hit[i] = false;
                timers[i] = 0;
            }

            sprites[0].position.setX((originX >> 8) + 10);
            sprites[0].position.setY(this.originY >> 8);
            sprites[1].position.setX((originX >> 8) - 10);
            sprites[1].position.setY(this.originY >> 8);
        }
    }

    /**
     * Draws all but the last drawMode slots; an exploding slot draws its effect with no camera
     * offset, otherwise an active sprite is drawn relative to the camera, and an inactive one is
     * skipped.
     */
    public void drawRange(Graphics g, int drawMode) {
        for (int i = 0; i < sprites.length - drawMode; i++) {
            if (exploding[i]) {
                effects[i].drawFrame(g, effects[i].position.getX(), effects[i].position.getY(), 3);
            } else if (active[i]) {
                sprites[i].drawFrame(g, sprites[i].position.getX() - camera.getX(), sprites[i].position.getY() - camera.getY(), 3);
            }
        }
    }

    public void render(Graphics g) {
        if (mode == 1) {
            for (int i = 0; i < active.length; i++) {
                // In mode 1 explosions are started during drawing at fixed ticks: sprite 0 when
                // tick is 9 and sprite 1 when tick is 13, and only if its effect is still on frame
                // 0.
                int destroyFrame = i == 0 ? 10 : 14;
                if (active[i] && !exploding[i] && effects[i].frame == 0 && tick == destroyFrame - 1) {
                    explodeAt(i);
                }
            }
        }
        drawRange(g, 0);
    }

    public void updateForMode(Position spawnHost) {
        switch (mode) {
            case 0:
                advanceLinear();
                break;
            case 1:
                advanceScreenBound(spawnHost);
                break;
            case 3:
                advanceTracking();
                break;
            default:
                break;
        }
    }

    public void advanceLinear() {
        int cx = originX >> 8;
        int cy = originY >> 8;

        // wobbleTimer starts at 1 and gains 1 on every third tick, so on ticks 0, 3 and 6 it
        // becomes 2, 3 and 4, shifting the whole row right.
        if (tick % 3 == 0) {
            wobbleTimer++;
        }

        for (int i = 0; i < sprites.length; i++) {
            int ic = i - 1; // -1, 0, 1
            if (active[i] && !exploding[i]) {
                // Sprites sit one frame width apart around cx: with frameWidth 16, cx 100 and
                // wobbleTimer 2 they land at 86, 102 and 118.
                sprites[i].position.setX(cx + ic * sprites[i].frameWidth + wobbleTimer);
                sprites[i].position.setY(cy - lift * (sprites[i].image.getHeight() >> 1));
                sprites[i].nextFrame();

                if (sprites[i].position.getY() - camera.getY() < 0) {
                    explodeAt(i);
                }
            }

            // Each tick an exploding slot advances its effect one frame; at maxFrame both flags
            // are cleared for good.
            if (exploding[i]) {
                if (effects[i].frame < effects[i].maxFrame) {
                    effects[i].nextFrame();
                } else {
                    exploding[i] = false;
                    active[i] = false;
                }
            }
        }

        lift += MainCanvas.scaled(1);
        tick++;

        if (!active[0] && !active[1] && !active[2]
                && !exploding[0] && !exploding[1] && !exploding[2]) {
            finished = true;
        }
    }

    public void advanceTracking() {
        for (int i = 0; i < sprites.length; i++) {
            if (exploding[i]) {
                if (effects[i].frame < effects[i].maxFrame) {
                    effects[i].nextFrame();
                } else {
                    exploding[i] = false;
                    active[i] = false;
                    if (targets[i] != null) {
                        targets[i].tag = -1;
                    }
                }
            } else if (active[i]) {
                int sy = sprites[i].position.getY();

                if (!hit[i]) {
                    int spd = MainCanvas.scaled(22);
                    int newY = sy - spd;
                    sprites[i].position.setY(newY);
                } else {
                    int part = MainCanvas.distance(
                            targets[i].position.getX(),
                            targets[i].position.getY(),
                            sprites[i].position.getX(),
                            sprites[i].position.getY());
                    if (part == 0) {
                        explodeAt(i);
                        active[i] = false;
                    }

                    // step toward the target scales with the remaining distance
                    part = (part << 8) / 307200;
                    // The step count passed to moveTo is distance * 256 / 307200 * 25600 >> 16 in
                    // integer arithmetic: a distance of 30000 gives 25, then 640000, then 9 steps,
                    // while 3000 gives 2, then 51200, then 0, raised to 1 below.
                    part *= 25600;
                    part >>= 8;
                    part >>= 8;
                    int steps = part;
                    if (steps == 0) {
                        steps = 1;
                    }

                    targets[i].tag = 1;
                    sprites[i].position.moveTo(
                            targets[i].position.getX(),
                            targets[i].position.getY(),
                            steps);
                }

                sprites[i].nextFrame();
                sprites[i].updatePosition();
            }

            // An active sprite within two frame heights of the camera's top edge explodes and is
            // cleared at once, so only its effect keeps drawing.
            if (sprites[i].position.getY() < camera.getY() + 2 * sprites[i].frameHeight && active[i]) {
                explodeAt(i);
                active[i] = false;
            }
        }

        tick++;

        if (!active[0] && !active[1]
                && !exploding[0] && !exploding[1]) {
            finished = true;
        }
    }

    /**
     * latchedX holds -1 until each sprite latches the anchor's x on its first active tick, so
     * later anchor movement does not shift it sideways.
     */
    public void advanceScreenBound(Position anchor) {
        int sy = anchor.getY();

        // Sprite 0 follows the anchor's current y, rising half an image height per lift step;
        // sprite 1 waits until lift exceeds 8 and then rises a full image height per step, so lift
        // 10 puts it two image heights above the anchor.
        if (active[0]) {
            if (latchedX[0] == -1) {
                latchedX[0] = anchor.getX();
                sprites[0].position.setX(latchedX[0]);
            }
            sprites[0].position.setY(sy - lift * (sprites[0].image.getHeight() >> 1));
            sprites[0].updatePosition();
        }

        if (active[1] && lift > 8) {
            if (latchedX[1] == -1) {
                latchedX[1] = anchor.getX();
                sprites[1].position.setX(latchedX[1]);
            }
            sprites[1].position.setY(sy - (lift - 8) * sprites[0].image.getHeight());
            sprites[1].updatePosition();
        }

        for (int i = 0; i < sprites.length; i++) {
            sprites[i].nextFrame();
        }

        // Here the effect advances only while the sprite is still active; explodeAt leaves active
        // set, so both flags stay true until the effect ends.
        if (exploding[0] && active[0]) {
            if (effects[0].frame < effects[0].maxFrame) {
                effects[0].nextFrame();
            } else {
                exploding[0] = false;
                active[0] = false;
            }
        }

        if (exploding[1] && active[1]) {
            if (effects[1].frame < effects[1].maxFrame) {
                effects[1].nextFrame();
            } else {
                exploding[1] = false;
                active[1] = false;
            }
        }

        if (!active[0] && !active[1]) {
            finished = true;
        } else {
            lift += MainCanvas.scaled(1);
        }

        tick++;
    }

    public void explodeAt(int idx) {
        // The guard blocks a restart while exploding and any start once the effect has moved past
        // frame 0.
        if (!exploding[idx] && effects[idx].frame == 0) {
            exploding[idx] = true;
            // Coordinates are taken relative to the camera at this moment, so the explosion stays
            // fixed on screen while the camera moves.
            effects[idx].position.setX(sprites[idx].position.getX() - camera.getX());
            effects[idx].position.setY(sprites[idx].position.getY() - camera.getY());
        }
    }
}
