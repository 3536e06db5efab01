/**
 * Stores a point in fixed point with 8 fractional bits: setX and setY shift whole pixels left by 8
 * and getX and getY shift back, so setX(10) stores 2560. moveTo, glideX and glideY set a target,
 * less offsetX or offsetY, and a step count; a count of 0 jumps at once. Otherwise each step()
 * call adds the remaining gap divided by the remaining steps and snaps to the target when the
 * count reaches zero.
 */
public class Position implements LayoutTable {

	public int x;
	public int y;
	public int targetX;
	public int targetY;
	public int offsetX;
	public int offsetY;
	public int moveStepsX;
	public int moveStepsY;
	public boolean enabled = true;

	public void setX(int v) {
		this.x = v << 8;
	}

	public void setY(int v) {
		this.y = v << 8;
	}

	public int getX() {
		return this.x >> 8;
	}

	public int getY() {
		return this.y >> 8;
	}

	public void moveTo(int x, int y, int t) {
		this.targetX = x - this.offsetX << 8;
		this.targetY = y - this.offsetY << 8;
		this.moveStepsY = t;
		this.moveStepsX = t;
		if (t == 0) {
			this.x = this.targetX;
			this.y = this.targetY;
		}
	}

	public void glideY(int y, int t) {
		this.targetY = y - this.offsetY << 8;
		this.moveStepsY = t;
		if (t == 0) {
			this.y = this.targetY;
		}
	}

	public void glideX(int x, int t) {
		this.targetX = x - this.offsetX << 8;
		this.moveStepsX = t;
		if (t == 0) {
			this.x = this.targetX;
		}
	}

	public void step() {
		if (this.moveStepsX > 0) {
			this.moveStepsX--;
			if (this.moveStepsX > 0) {
				this.x += (this.targetX - this.x) / this.moveStepsX;
			} else {
				this.x = this.targetX;
			}
		}
		if (this.moveStepsY > 0) {
			this.moveStepsY--;
			if (this.moveStepsY > 0) {
				this.y += (this.targetY - this.y) / this.moveStepsY;
			} else {
				this.y = this.targetY;
			}
		}
	}
}
