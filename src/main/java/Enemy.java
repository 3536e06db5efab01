/*
 * Runs three kinds of level object chosen by `type` (11, 12 or 13), each advanced by `updateState`
 * once per tick and painted by `drawEnemy`; type 11 also paints a column through `drawColumn`.
 * Type 12 reappears at one of four random spawn points and steps its frame through tables. Type 13
 * walks across three board lanes via `walk` and sometimes raises an arm sprite at a random spawn
 * point. Type 11 times a column cycle and drops three walker sprites. `walkers`, `respawnReady`
 * and `paused` are static, so every instance shares them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends Sprite implements LayoutTable {
   public int[] backwardSteps;
   /**
    * Per-step x distances for one walk path; `walk` reads them from index 1 upward, so entry 0
    * never moves the enemy.
    */
   public int[] forwardSteps;
   public Sprite armLeft;
   public Sprite armRight;
   public Sprite spikeColumn;
   /**
    * 0 shows no arm, 1 shows `armLeft`, 2 shows `armRight`; set in `updateState`, read by
    * `drawEnemy`.
    */
   public int armSide;
   /**
    * For types 11 and 12: 0 is idle and 1 is running a cycle.
    */
   public int active;
   /**
    * For type 13, 1 means standing, ready to raise an arm or pick a walking phase; 0 and 2 are set
    * from the direction it just moved; `walk` puts it back to 1.
    */
   public int phase;
   public int health;
   public int speed;
   public int counter;
   public int pathIndex;
   public int laneIndex;
   public int direction;
   /**
    * Index into the current type's timing table; reset to 0 whenever a cycle starts or ends.
    */
   public int stage;
   public int swayPhase;
   /**
    * Frame index `drawColumn` uses for the stacked copies; taken from `ringCounts` as `stage`
    * advances.
    */
   public int tilt;
   /**
    * Vertical shift of the column, one ninth of the body image height.
    */
   public int spikeOffset;
   /**
    * Which `speedLimits` entry gates the next type-11 cycle; wraps back to 0.
    */
   public int cycleIndex;
   public boolean started;
   /**
    * Counts `updateState` calls so that type 13 walks only on every fourth one.
    */
   public int ticks;
   public long lastTimestamp;
   /**
    * Time before which `walk` returns at once, except in the case its first comment describes.
    */
   public long nextMoveTime;
   /**
    * Counts `updateState` calls, not time; compared against table entries and reset at each step.
    */
   public long elapsed;
   public int[] slotX;
   public int[] spawnX;
   public int[] spawnY;
   public boolean alive;
   /**
    * True when the next `walk` should choose a lane; false while a path is being glided.
    */
   public boolean moveDue = true;
   /**
    * Shared; `drawEnemy` sets it once a walker falls more than 204 below the view top.
    */
   public static boolean respawnReady = true;
   public static boolean paused = false;
   public static Image spriteSheet;
   /**
    * Shared by all type-11 enemies; each type-11 construction replaces the array.
    */
   public static Sprite[] walkers;
   public long lastSpawnTime;

   /**
    * `spawnX` and `spawnY` need at least 4 entries for type 12 and 6 for type 13, matching the
    * random slot ranges in `updateState`. `steps` needs two rows.
    */
   public Enemy(int startX, int startY, Image image, int type, int[][] steps, int[] spawnX, int[] spawnY) {
      this.position = new Position();
      // Resetting the shared flags lets the first `updateState` of a new enemy drop walkers once
      // 8000 has passed since `lastSpawnTime`.
      respawnReady = true;
      paused = false;
      spriteSheet = LevelScreen.sprites[0];
      this.spawnX = spawnX;
      this.spawnY = spawnY;
      this.type = type;
      this.started = true;
      super.image = image;
      if(this.type == 12) {
         this.frameCount = 5;
         this.setFrameRange(0, this.frameCount - 1);
         this.active = 0;
      } else if(this.type == 13) {
         this.armLeft = new Sprite(LevelScreen.levelSprites[1], 3, 0);
         this.armRight = new Sprite(LevelScreen.levelSprites[2], 3, 0);
         this.armSide = 0;
         this.frameCount = 3;
         this.frame = 1;
         this.phase = 1;
         this.setFrameRange(0, this.frameCount - 1);
      } else if(this.type == 11) {
         this.spikeColumn = new Sprite(LevelScreen.levelSprites[1], 5, 0);
         this.active = 0;
         this.spikeOffset = super.image.getHeight() / 9;
         this.cycleIndex = 0;
         this.frameCount = 1;
         this.frame = 1;
         this.phase = 1;
         // `frame` was set to 1, but the range 0 to 0 clamps it back to 0.
         this.setFrameRange(0, this.frameCount - 1);
         walkers = new Sprite[3];

         for(int i = 0; i < 3; ++i) {
            walkers[i] = new Sprite(spriteSheet, 3, 1);
            // Each walker starts at the body's centre: half of one frame width right of `startX`
            // (the whole image, since there is one frame) and half the image height below
            // `startY`.
            walkers[i].position.setX(startX + (super.image.getWidth() / this.frameCount >> 1));
            walkers[i].position.setY(startY + (super.image.getHeight() >> 1));
         }
      }

      // Must follow the type branches, which set the `frameCount` it divides by.
      super.frameWidth = super.image.getWidth() / this.frameCount;
      this.frameHeight = super.image.getHeight();
      // Loop mode 0 makes `nextFrame` hold on the last frame.
      super.loopMode = 0;
      super.halfWidth = super.frameWidth >> 1;
      this.forwardSteps = steps[0];
      this.backwardSteps = steps[1];
      this.counter = 0;
      this.laneIndex = 0;
      this.pathIndex = 0;
      this.lastTimestamp = 0L;
      this.elapsed = 0L;
      this.stage = 0;
      this.direction = 1;
      this.position.setX(startX);
      this.position.setY(startY);
      this.alive = true;
      this.health = 100;
      this.speed = 100;
   }

   /**
    * Only type 11 builds `spikeColumn`, so callers must keep this to that type.
    */
   public void drawColumn(Graphics graphics, int offsetX, int offsetY) {
      if(this.stage > 0) {
         // From stage 1 on, 13 copies are stacked downward one image height apart using frame
         // `tilt`. For example, a 10-pixel image puts copies at `spikeOffset`, `spikeOffset`+10,
         // up to `spikeOffset`+120.
         for(int i = 0; i < 13; ++i) {
            this.spikeColumn.drawAnchored(graphics, this.position.getX() - offsetX, this.position.getY() - offsetY + ((Sprite)this.spikeColumn).image.getHeight() * i + this.spikeOffset, this.tilt, 3);
         }
      }

      // The head copy is drawn last, over the first stacked copy, with the `swayPhase` frame that
      // `updateState` toggles every five ticks.
      this.spikeColumn.drawAnchored(graphics, this.position.getX() - offsetX, this.position.getY() - offsetY + this.spikeOffset, this.swayPhase, 3);
   }

   public void drawEnemy(Graphics graphics, int offsetX, int offsetY) {
      if(this.type == 11) {
         this.drawFrame(graphics, this.position.getX() - offsetX, this.position.getY() - offsetY, 3);
         if(!paused) {
            for(int i = 0; i < 3; ++i) {
               // Respawn depends on this draw step: `updateState` drops a new trio only after some
               // walker has been seen below 204 here.
               if(walkers[i].position.getY() - offsetY > 204) {
                  respawnReady = true;
               }

               walkers[i].drawFrame(graphics, walkers[i].position.getX() - offsetX, walkers[i].position.getY() - offsetY, 20);
            }
         }
      } else if(this.type == 12) {
         this.drawFrame(graphics, this.position.getX() - offsetX, this.position.getY() - offsetY, 3);
      } else if(this.type == 13) {
         // The arm is painted before the body, so the body covers their overlap.
         if(this.armSide == 1) {
            this.armLeft.drawFrame(graphics, this.armLeft.position.getX() - offsetX, this.armLeft.position.getY() - offsetY, 6);
         } else if(this.armSide == 2) {
            this.armRight.drawFrame(graphics, this.armRight.position.getX() - offsetX, this.armRight.position.getY() - offsetY, 6);
         }

         this.drawFrame(graphics, this.position.getX() - offsetX, this.position.getY() - offsetY, 3);
      }

   }

   public void setFrame(int frame) {
      this.frame = frame;
   }

   /**
    * Called every fourth tick by `updateState` for type 13. Each call waits, chooses the next lane
    * when a path is due, or starts one glide step; the body moves later through `updatePosition`.
    */
   public void walk(long now) {
      this.frame = 1;
      // A pending wait is cut short only at path start on a lane whose cell phase is 1 or 4.
      if(now - this.nextMoveTime < 0L) {
         if(Board.cells[this.laneIndex].phase != 1 && Board.cells[this.laneIndex].phase != 4 || this.pathIndex != 0) {
            return;
         }

         // Clearing the wait and setting `moveDue` forces a fresh lane choice below.
         this.nextMoveTime = 0L;
         this.moveDue = true;
      }

      if(this.moveDue) {
         // Lanes run 0 to 2, and reaching an edge reverses `direction`, so `nextLane` stays in
         // 0..2. For example, at lane 2 the direction becomes -1 and the next lane is 1.
         if(this.laneIndex <= 0) {
            this.laneIndex = 0;
            this.direction = 1;
         } else if(this.laneIndex >= 2) {
            this.laneIndex = 2;
            this.direction = -1;
         }

         this.moveDue = false;
         int nextLane = this.laneIndex + this.direction;
         // Next lane at phase 1 or 4: if the current lane is not, stand with frame 1 and retry
         // after 4000; otherwise head toward the first cell that is neither.
         if(Board.cells[nextLane].phase == 1 || Board.cells[nextLane].phase == 4) {
            if(Board.cells[this.laneIndex].phase != 1 && Board.cells[this.laneIndex].phase != 4) {
               this.moveDue = true;
               this.phase = 1;
               this.setFrame(1);
               this.nextMoveTime = now + 4000L;
               return;
            }

            // Scans from cell 0, so the lowest-index open cell decides the direction; if every
            // cell is at phase 1 or 4, `direction` is kept.
            for(int i = 0; i < Board.cells.length; ++i) {
               if(Board.cells[i].phase != 1 && Board.cells[i].phase != 4) {
                  this.direction = i > this.laneIndex ? 1 : -1;
                  break;
               }
            }
         }

         // The lane index changes at once, before the glides that carry the body there.
         this.laneIndex += this.direction;
      }

      // Advanced before use. With four step entries, calls glide steps 1, 2 and 3, and the fourth
      // call resets to 0 and waits 4000.
      ++this.pathIndex;
      int targetX;
      if(this.pathIndex >= this.forwardSteps.length) {
         this.moveDue = true;
         this.pathIndex = 0;
         this.phase = 1;
         this.setFrame(1);
         this.nextMoveTime = now + 4000L;
      } else {
         // Setting the wait to `now` keeps the wait check false, so the next call continues the
         // path.
         this.nextMoveTime = now;
         if(this.direction == 1) {
            targetX = this.position.getX() + this.forwardSteps[this.pathIndex];
            this.frame = 2;
         } else {
            targetX = this.position.getX() - this.forwardSteps[this.pathIndex];
            this.frame = 0;
         }

         this.position.glideX(targetX, 3);
      }
   }

   /**
    * Call once per tick with the current time and the target whose x decides which arm type 13
    * raises. The first block advances per-type counters, `updatePosition` moves the body, and the
    * second block acts on those counters.
    */
   public void updateState(long now, Position target) {
      // Taken before `updatePosition` so type 13 can tell which way it just moved.
      int previousX = this.position.x;
      if(this.type == 12) {
         if(this.active != 0) {
            ++this.elapsed;
         }
      } else if(this.type == 13) {
         ++this.ticks;
         // Resets at 4, so `walk` runs on every fourth call.
         if(this.ticks > 3) {
            this.ticks = 0;
            this.walk(now);
         }

         if(this.armSide != 0) {
            ++this.elapsed;
         }
      } else if(this.type == 11) {
         ++this.elapsed;
         // The threshold uses the old `cycleIndex`; incrementing afterward means the next idle
         // wait uses the following entry, wrapping at the end.
         if(this.active == 0 && this.elapsed > speedLimits[this.cycleIndex]) {
            ++this.cycleIndex;
            if(this.cycleIndex >= speedLimits.length) {
               this.cycleIndex = 0;
            }

            this.active = 1;
            this.stage = 0;
            this.elapsed = 0L;
            this.swayPhase = 0;
            // Stacked copies use frame 4 until the first `pauseTimes` step replaces it with
            // `ringCounts[1]`.
            this.tilt = 4;
         }

         // The pause lifts 8000 after the last drop.
         if(paused && now - this.lastSpawnTime > 8000L) {
            paused = false;
         }

         if(!paused) {
            // A drop needs both `respawnReady` and 8000 since the last one. All three walkers
            // restart at the body and head 204 lower at x offsets 0, +88 and -88; a body at (100,
            // 40) sends them to (100, 244), (188, 244) and (12, 244).
            if(respawnReady && now - this.lastSpawnTime > 8000L) {
               walkers[0].position.x = this.position.x;
               walkers[0].position.y = this.position.y;
               walkers[1].position.x = this.position.x;
               walkers[1].position.y = this.position.y;
               walkers[2].position.x = this.position.x;
               walkers[2].position.y = this.position.y;
               walkers[0].position.moveTo(this.position.getX(), this.position.getY() + 204, 50);
               walkers[1].position.moveTo(this.position.getX() + 88, this.position.getY() + 204, 50);
               walkers[2].position.moveTo(this.position.getX() - 88, this.position.getY() + 204, 50);
               respawnReady = false;
               paused = false;
               this.lastSpawnTime = now;
            }

            // Walkers keep moving and animating between drops; only `paused` stops them.
            for(int i = 0; i < 3; ++i) {
               walkers[i].updatePosition();
               walkers[i].nextFrame();
            }
         }
      }

      // `speed` is recomputed from `health` every tick.
      this.speed = this.health;
      this.updatePosition();
      if(this.type == 12) {
         if(this.active == 0) {
            this.active = 1;
            // Java's `%` can return a negative value, so `Math.abs` brings it into 0..3 to pick a
            // spawn slot.
            int slot = Math.abs(MainCanvas.random.nextInt() % 4);
            this.position.setX(this.spawnX[slot]);
            this.position.setY(this.spawnY[slot]);
            this.stage = 0;
            this.elapsed = 0L;
            this.frame = 0;
         }

         // With four `pickupTypes`, `stage` goes 0→1→2→3, showing entries 1 to 3, each after
         // `damageValues[stage]` ticks. At stage 3 the next call deactivates, and the call after
         // that respawns at a new slot.
         if(this.stage >= pickupTypes.length - 1) {
            this.active = 0;
            this.elapsed = 0L;
            this.stage = 0;
            this.frame = 0;
         } else if(this.elapsed > damageValues[this.stage]) {
            this.frame = pickupTypes[++this.stage];
            this.elapsed = 0L;
         }
      } else if(this.type == 13) {
         if(this.phase == 1) {
            if(this.armSide != 0) {
               // Arm frames rise while `stage` is below `frameCount`-1 (2), then fall. With four
               // `shotDelays` the frames go 0→1→2→1→0, and at stage 4 the arm is hidden.
               if(this.stage >= shotDelays.length) {
                  this.armSide = 0;
                  this.elapsed = 0L;
                  this.stage = 0;
                  this.armLeft.frame = 0;
                  this.armRight.frame = 0;
               } else if(this.elapsed > shotDelays[this.stage]) {
                  if(this.stage >= this.frameCount - 1) {
                     if(this.armSide == 1) {
                        --this.armLeft.frame;
                     } else {
                        --this.armRight.frame;
                     }
                  } else if(this.armSide == 1) {
                     ++this.armLeft.frame;
                  } else {
                     ++this.armRight.frame;
                  }

                  this.elapsed = 0L;
                  ++this.stage;
               }
            } else if(Math.abs(MainCanvas.random.nextInt() % 10) + 1 < 6) {
               this.phase = previousX > this.position.x?0:2;
            } else {
               // A slot in 0..5 needs six spawn points; the left arm is used when the chosen point
               // lies right of the target.
               int slot = Math.abs(MainCanvas.random.nextInt() % 6);
               this.armSide = this.spawnX[slot] > target.getX()?1:2;
               if(this.armSide == 1) {
                  this.armLeft.position.setX(this.spawnX[slot]);
                  this.armLeft.position.setY(this.spawnY[slot]);
               } else {
                  this.armRight.position.setX(this.spawnX[slot]);
                  this.armRight.position.setY(this.spawnY[slot]);
               }
            }
         } else {
            this.lastTimestamp = now;
         }
      } else if(this.type == 11 && this.active == 1) {
         // `elapsed` was just reset at activation, so the first toggle happens on the activation
         // tick itself.
         if(this.elapsed % 5L == 0L) {
            this.swayPhase = this.swayPhase == 0?1:0;
         }

         // With four `pauseTimes`, `stage` steps 0→1→2→3, setting `tilt` from `ringCounts[1..3]`;
         // reaching 3 ends the cycle and `drawColumn` stops stacking.
         if(this.stage >= pauseTimes.length - 1) {
            this.active = 0;
            this.stage = 0;
            this.elapsed = 0L;
         } else if(this.elapsed > pauseTimes[this.stage]) {
            this.tilt = ringCounts[++this.stage];
            this.elapsed = 0L;
         }
      }

   }
}
