/*
 * Runs the player's attack. fire starts a shot once timer has reached interval: type 5 sets
 * active, which update then steps through growth, hold and retraction, while any other type pushes
 * an EnemyWave onto effects. update advances timer once per call and moves the waves on even
 * values. render draws the live waves, drops finished ones and draws the type-5 indicator column.
 * target is read fresh on each call, so the drawing follows the moving player.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Weapon implements LayoutTable {

	public Sprite indicator;
	public Sprite marker;
	public Stack effects;
	public Position camera;
	public Position target;
	public int direction;
	public int timer;
	public int type;
	public int retracting;
	public int originX;
	public int originY;
	public int cameraX;
	public int cameraY;
	public int groundY;
	public int pose;
	public int stage;
	public int phase;
	public int slotX;
	public int period;
	public int duration;
	public int length;
	public int interval;
	/**
	 * Static, so the images from the latest constructor call serve every Weapon.
	 */
	public static Image[] images;
	public static Image levelObjects;
	public long startTime;
	public boolean active = false;

	public Weapon(int type, Position targetPos, Position camera,
			int groundY, Image[] images) {
		this.period = 3;
		this.duration = 42;
		this.pose = 3;
		this.stage = 0;
		this.interval = 20;
		this.timer = this.interval;
		this.retracting = 0;
		this.type = type;
		this.target = targetPos;
		this.groundY = groundY;
		this.camera = camera;
		Weapon.images = images;
		levelObjects = LevelScreen.backgroundImage;
		EnemyWave.sharedImage = levelObjects;
		this.indicator = new Sprite(Weapon.images[3], 5, 0);
		this.direction = 1;
		this.effects = new Stack();
	}

	public void render(Graphics g) {
		if (this.effects.size() > 0) {
			for (int i = 0; i < this.effects.size(); i++) {
				EnemyWave wt = (EnemyWave) this.effects.elementAt(i);
				if (wt.finished) {
					this.effects.removeElementAt(i--);
				} else {
					wt.render(g);
				}
			}
		}
		if (this.type == 5 && this.active) {
			// Each segment is shifted up by timer modulo the image height, so the stacked column
			// appears to move as timer grows.
			int scroll = this.timer % this.indicator.image.getHeight();
			for (int l = 0; l < this.length; l++) {
				this.indicator.drawAnchored(g,
						(this.target.x - this.camera.x >> 8) - 2,
						(this.target.y - this.camera.y >> 8)
								- (l * this.indicator.image.getHeight())
								- scroll, this.stage, 3);
			}
			// The head uses frame pose, which toggles between 3 and 4, two image heights above the
			// target.
			this.indicator.drawAnchored(
					g,
					(this.target.x - this.camera.x >> 8) - 2,
					(this.target.y - this.camera.y >> 8)
							- (2 * this.indicator.image.getHeight()),
					this.pose, 3);
		}
	}

	public boolean isBusy() {
		if (this.active) {
			return true;
		}
		if (this.effects.size() > 0) {
			return true;
		}
		return false;
	}

	public void update(long time, Position target) {
		if (this.effects.size() > 0) {
			// Waves advance only on even timer values, every second call.
			if (this.timer % 2 == 0) {
				for (int i = 0; i < this.effects.size(); i++) {
					((EnemyWave) this.effects.elementAt(i))
							.updateForMode(target);
				}
			}
		}
		if (this.type == 5 && this.active) {
			// After fire resets timer to 1, stage becomes 1 at timer 3 and 2 at 6, holds until
			// timer 42 (the duration), drops to 1 there and to 0 at 45, which clears active.
			if (this.timer % this.period == 0) {
				if (this.stage == 2) {
					if (this.timer % this.duration == 0) {
						// hold
						this.stage--;
						this.retracting = 1;
					}
				} else {
					// inc or dec stage
					this.stage = this.retracting == 0 ? this.stage + 1
							: this.stage - 1;
				}
				if (this.stage == 0 && this.retracting == 1) {
					// deactivate
					this.active = false;
					this.retracting = 0;
				}
			}
			if (this.timer % 3 == 0) {
				if (this.pose == 3) {
					this.pose++;
				} else if (this.pose == 4) {
					this.pose--;
				}
			}
		}
		this.timer++;
	}

	public void onPress(int key) {
	}

	public void onRelease(int key) {
	}

	public void fire() {
		long now = System.currentTimeMillis();
		// With interval 20 and timer reset to 1, a new shot is accepted 19 update calls after the
		// last one.
		if (this.timer >= this.interval) {
			this.timer = 1;
			// Origin and camera are stored as raw fixed-point values at the moment of firing.
			this.originX = this.target.x;
			this.originY = this.target.y;
			this.cameraX = this.camera.x;
			this.cameraY = this.camera.y;
			if (this.type == 5) {
				this.startTime = now;
				this.stage = 0;
				this.retracting = 0;
				this.active = true;
				this.duration = 42;
				this.length = 13;
			} else {
				this.effects.push(new EnemyWave(images[this.type],
						this.target.x, this.target.y, this.camera, this.type));
			}
		}
	}
}
