/*
 * Drives a player sprite from key input. pressKey and releaseKey only set movement flags, and
 * update turns those flags each tick into speeds in 1/256-pixel units, moves and clamps the
 * position, advances the Weapon in attacker and then tests it against the sprites in
 * MainCanvas.layers. checkCollisions runs only while the weapon is busy and applies weapon damage
 * to boards and enemies; checkHits always runs and applies pickups and enemy damage to the player.
 * state goes from 0 to 1 once health reaches zero, and to 2 when the animation on sprite ends.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player2 extends Sprite implements LayoutTable {

	/**
	 * Static, so all instances share one stack and each constructor call replaces it; checkHits
	 * pushes one entry per walker hit and render removes entries whose animation has ended.
	 */
	public static Stack effects;
	/**
	 * Image for the effect sprites pushed in checkHits, read again from LevelScreen.sprites[6] on
	 * each construction.
	 */
	public static Image effectImage;

	/**
	 * Secondary sprite drawn 5 pixels below the body; it plays a short timed animation while
	 * showSprite is set, and the death animation in state 1.
	 */
	public Sprite sprite;

	public int action;
	/**
	 * Subtracted from position.y every tick after scaling by MainCanvas.speedFactor, so a positive
	 * value lifts the player; zero also enables the floorLimit snaps in update.
	 */
	public int gravity;
	public int counter;
	public boolean carrying;
	public boolean disabled;
	public boolean levelDone;
	public boolean showSprite;
	/**
	 * Tick at which showSprite began; update hides the sprite once (tick - startTick) / 3 exceeds
	 * 5, that is 18 ticks later, so a start of 100 hides at 118.
	 */
	public int startTick;
	public int tick;
	/**
	 * Speeds are in 1/256 pixel per tick and are multiplied by MainCanvas.speedFactor and shifted
	 * right by 8, so a factor of 256 leaves them unscaled.
	 */
	public int xSpeed;
	public int ySpeed;
	public int health;
	public int speedSetting;
	public int floorLimit;
	public Weapon attacker;
	/**
	 * 0 normal, 1 during the death animation, 2 after it; only state 0 can fire or touch items.
	 */
	public int state;
	public Position camera;
	/**
	 * Set by render: true while the player's y is less than 204 pixels below the camera's.
	 */
	public boolean onScreen;
	public int startColumn;
	public int row;
	public boolean movingLeft;
	public boolean movingRight;
	public boolean jumpHeld;
	public boolean crouchHeld;
	public boolean sliding;

	public Player2(int column, int floorRow, int gravity, Image img, Image effectImg,
			Image[] weaponImages, Position camera) {
		// effects is replaced here, so anything still queued from an earlier instance is dropped.
		effectImage = LevelScreen.sprites[6];
		effects = new Stack();
		// Without a camera the player makes its own at the origin, so screen and world coordinates
		// coincide.
		if (camera == null) {
			this.camera = new Position();
			this.camera.setX(0);
			this.camera.setY(0);
		} else {
			this.camera = camera;
		}
		this.position = new Position();
		this.sprite = new Sprite(effectImg, 6, 0);
		this.state = 0;
		this.xSpeed = 0;
		this.ySpeed = 0;
		this.disabled = false;
		this.showSprite = false;
		this.carrying = false;
		this.health = 500;
		this.action = 0;
		this.image = img;
		this.frameCount = 3;
		// The body image is a strip of three equal frames; update picks frame 0 when moving left,
		// 2 when moving right and 1 otherwise.
		this.frameWidth = this.image.getWidth() / this.frameCount;
		this.frameHeight = this.image.getHeight();
		this.setFrameRange(0, this.frameCount - 1);
		this.loopMode = 0;
		this.counter = 0;
		this.halfWidth = this.frameWidth >> 1;
		this.levelDone = false;
		this.frameStep = 1;
		this.frame = 1;
		this.startColumn = column;
		this.row = floorRow;
		// Places the body at x = column * 4 with its bottom at row * 8; column 20, row 22 and a
		// 16-pixel frame give (80, 160). A step count of 0 applies the move at once.
		this.position.moveTo((this.startColumn * 8) >> 1,
				this.row * 8 - this.frameHeight, 0);
		// The weapon keeps this same Position object as its target, so it follows every later move
		// of the player.
		this.attacker = new Weapon(5, this.position, this.camera,
				this.frameHeight, weaponImages);
		this.gravity = gravity;
		this.sliding = false;
	}

	public void render(Graphics g) {
		// A type-6 weapon is drawn after the body and effects and any other type before them,
		// which decides which layer shows on top.
		if (this.attacker.type != 6) {
			this.attacker.render(g);
		}
		this.onScreen = (this.position.y - this.camera.y) >> 8 < 204;
		if (this.state == 0) {
			this.drawFrame(g,
					(this.position.x - this.camera.x) >> 8,
					(this.position.y - this.camera.y) >> 8, 3);
			if (this.showSprite) {
				this.sprite.drawFrame(
						g,
						(this.position.x - this.camera.x) >> 8,
						((this.position.y - this.camera.y) >> 8) + 5, 3);
			}
		} else if (this.state == 1) {
			// In state 1 the body shows only for the sprite's first two frames; once the sprite is
			// on its last frame the state moves to 2.
			if (this.sprite.frame < 2) {
				this.drawFrame(g,
						(this.position.x - this.camera.x) >> 8,
						(this.position.y - this.camera.y) >> 8, 3);
			}
			this.sprite.drawFrame(g,
					(this.position.x - this.camera.x) >> 8,
					((this.position.y - this.camera.y) >> 8) + 5, 3);
			if (this.sprite.frame == this.sprite.frameCount - 1) {
				this.state = 2;
			}
		}
		if (this.attacker.type == 6) {
			this.attacker.render(g);
		}
		// Effect positions are in whole pixels and drawn lifted by half their height; the i--
		// after a removal keeps the element that slides into slot i from being skipped.
		if (!effects.empty()) {
			for (int i = 0; i < effects.size(); i++) {
				Sprite fx = (Sprite) effects.elementAt(i);
				fx.drawFrame(g, fx.position.getX() - this.camera.getX(),
						fx.position.getY() - this.camera.getY()
								- (fx.frameHeight >> 1), 3);
				// A finished effect sets Enemy.respawnReady, which together with Enemy.paused
				// gates the walker test in checkHits.
				if (fx.frame >= fx.maxFrame) {
					effects.removeElementAt(i--);
					Enemy.respawnReady = true;
				} else {
					fx.nextFrame();
				}
			}
		}
	}

	/**
	 * Fires only in state 0; the weapon's own timer limits how often a call starts a shot.
	 */
	public void tickAttack() {
		if (this.state == 0) {
			this.attacker.fire();
		}
	}

	public void update(long time, Stack impacts, Stack pickups) {
		// Entering state 1 clears every held flag so the body stops accelerating; pressKey and
		// releaseKey ignore input in this state.
		if (this.health <= 0 && this.state == 0) {
			this.state = 1;
			this.crouchHeld = false;
			this.jumpHeld = false;
			this.movingLeft = false;
			this.movingRight = false;
		}
		if (this.state == 1) {
			if (this.tick % 10 == 0) {
				// This is checked before nextFrame. render sets state 2 once it has drawn the last
				// death frame, so this applies only if no frame was drawn since that nextFrame.
				if (this.sprite.frame == this.sprite.maxFrame) {
					this.state = 2;
				}
				this.sprite.nextFrame();
			}
		} else if (this.showSprite) {
			if ((this.tick - this.startTick) / 3 > 5) {
				this.showSprite = false;
			} else if (this.tick % 3 == 0) {
				this.sprite.nextFrame();
			}
		}
		// frame and sliding are reset each tick and set again below only while their input is
		// still held.
		this.frame = 1;
		this.sliding = false;

		if (this.jumpHeld) {
			// The camera terms cancel, so this tests getY() <= floorLimit; with zero gravity the
			// player is pinned to floorLimit instead of rising past it.
			if (this.gravity == 0
					&& ((this.position.getY() - this.camera.getY()) <= this.floorLimit
							- this.camera.getY())) {
				this.position.setY(this.floorLimit);
				this.ySpeed = 0;
			} else {
				// Jumping accelerates upward by 256 per tick until ySpeed reaches -512, two ticks
				// from rest.
				this.ySpeed -= (this.ySpeed <= -512 ? 0 : 256);
				this.sliding = true;
			}
		} else if (this.crouchHeld) {
			// Crouching adds 256 per tick downward with no cap until the top is 173 screen pixels
			// below the camera, then pins it there.
			if (((this.position.y - this.camera.y) >> 8) < 173) {
				this.ySpeed += 256;
			} else {
				this.position.setY(173 + this.camera.getY());
				this.ySpeed = 0;
			}
		} else if (this.gravity == 0
				&& ((this.position.getY() - this.camera.getY()) <= this.floorLimit
						- this.camera.getY())) {
			this.position.setY(this.floorLimit);
			this.ySpeed = 0;
		} else if (this.gravity == 0
				&& ((this.position.getY() - this.camera.getY()) > 173)) {
			this.position.setY(173 + this.camera.getY());
			this.ySpeed = 0;
		} else {
			// With no vertical input ySpeed decays by 256 per tick toward zero.
			if (this.ySpeed > 0) {
				this.ySpeed -= 256;
			} else if (this.ySpeed < 0) {
				this.ySpeed += 256;
			}
		}
		// At speedFactor 256 a ySpeed of -512 moves the player up 512 units, which is two pixels.
		this.position.y += (this.ySpeed * MainCanvas.speedFactor) >> 8;
		// Horizontal speed grows by 128 per tick up to 1024 either way, eight ticks from rest, and
		// drops to 0 once half the frame width meets the 0 or 176 edge.
		if (this.movingLeft) {
			this.frame = 0;
			if (this.position.getX() > 0 + (this.frameWidth >> 1)) {
				this.xSpeed -= (this.xSpeed <= -1024 ? 0 : 128);
			} else {
				this.xSpeed = 0;
			}
		} else if (this.movingRight) {
			this.frame = 2;
			if (this.position.getX() < 176 - (this.frameWidth >> 1)) {
				this.xSpeed += (this.xSpeed >= 1024 ? 0 : 128);
			} else {
				this.xSpeed = 0;
			}
		} else if (this.position.getX() > 0 + (this.frameWidth >> 1)
				&& this.position.getX() < 176 - (this.frameWidth >> 1)) {
			// Coasting decays xSpeed by 128 per tick; at either edge it stops at once.
			if (this.xSpeed > 0) {
				this.xSpeed -= 128;
			} else if (this.xSpeed < 0) {
				this.xSpeed += 128;
			}

		} else {
			this.xSpeed = 0;
		}
		this.position.x += (this.xSpeed * MainCanvas.speedFactor) >> 8;
		// Keeps the x pixel coordinate within 0..176 after the move.
		if (this.position.getX() >= 176) {
			this.position.setX(176);
		}
		if (this.position.getX() <= 0) {
			this.position.setX(0);
		}
		// Gravity applies after input, and the 173-pixel bottom clamp then covers the combined
		// result.
		this.position.y -= (this.gravity * MainCanvas.speedFactor) >> 8;
		if (((this.position.y - this.camera.y) >> 8) > 173) {
			this.position.setY(173 + this.camera.getY());
		}
		// A type-6 weapon's marker is pinned to the player's pixel position before the weapon
		// updates.
		if (this.attacker.type == 6) {
			this.attacker.marker.position.setX(this.position.getX());
			this.attacker.marker.position.setY(this.position.getY());
		}
		this.attacker.update(time, this.position);
		this.updatePosition();
		// Weapon damage is tested only while the weapon is active or has live waves; damage to the
		// player and pickups are tested every tick.
		if (this.attacker.isBusy()) {
			this.checkCollisions(impacts, pickups);
		}
		this.checkHits(impacts, pickups);

		this.tick++;
	}

	/**
	 * Scans every layer; after a removal found is false, so i does not advance and the element
	 * that moved into slot i is checked next.
	 */
	public void checkHits(Stack fx, Stack pickups) {
		Object hit;
		Enemy e = null;
		int i = 0;
		boolean found = true;
		for (int k = 0; k < MainCanvas.layers.length; k++) {
			for (i = 0; i < MainCanvas.layers[k].size(); i += (found ? 1 : 0)) {
				found = true;
				hit = MainCanvas.layers[k].elementAt(i);
				switch (((Sprite) hit).type) {
				case 3:
				case 8:
				case 51:
				case 52:
				case 4:
				case 5:
				case 6:
					// collision
					if (this.state == 0) {
						Effect ball = (Effect) hit;
						if (this.isInside(ball.position.getX(), ball.position.getY())) {
							if (ball.type == 3) {
								// A type-3 item restores 100 health up to 500, so 450 becomes 500.
								this.health = Math.min(500, this.health + 100);
							} else if (ball.type == 8) {
								// Type 8 items join pickups only while it holds fewer than five;
								// later ones are not queued.
								if (pickups.size() < 5) {
									pickups.addElement(ball);
								}
							} else {
								if (MainCanvas.dataStore.vibrationOn
										&& LevelScreen.tutorialStep == 1) {
									LevelScreen.tutorialSteps[LevelScreen.tutorialStep] = true;
								}
								// remove any existing object
								if (fx.size() == 1) {
									fx.removeElementAt(0);
								}
								// pick up
								fx.addElement(ball);
								this.carrying = true;
								ball.animated = true;
								ball.autoAdvance = false;
							}
							// Only items flagged done leave the layer; the others stay and can be
							// touched again on the next tick.
							if (ball.done) {
								MainCanvas.layers[k].removeElementAt(i);
								found = false;
							}
						}
					}
					break;
				case 14:
				case 11:
					e = (Enemy) hit;
					// Types 11 and 14 hurt only while active, at stage 2 or more and near on x;
					// each tick of overlap costs 10.
					if (e.active != 0 && e.stage >= 2
							&& this.isNearX(e.position.getX())) {
						// hit
						if (MainCanvas.dataStore.musicOn) {
							GameCanvas.vibrate(300);
						}
						this.health -= 10;
					}
					// Runs once per type-11 or -14 sprite found; the first walker overlap sets
					// Enemy.paused, costs 75 and spawns an effect, and no further walker hit
					// counts while paused or respawnReady is set.
					for (int m = 0; m < Enemy.walkers.length; m++) {
						if (!Enemy.paused && !Enemy.respawnReady) {
							if (this.isInside(Enemy.walkers[m].position.getX(),
									Enemy.walkers[m].position.getY())) {
								Enemy.paused = true;
								this.health -= 75;
								Sprite fxSprite = new Sprite(effectImage, 3, 0);
								fxSprite.position.setX(Enemy.walkers[m].position
										.getX());
								fxSprite.position.setY(Enemy.walkers[m].position
										.getY());
								effects.push(fxSprite);
							}
						}
					}
					break;
				case 12:
					e = (Enemy) hit;
					// Type 12 hurts only while showing frame 3 or 4.
					if (e.active != 0 && (e.frame == 3 || e.frame == 4)
							&& this.isInside(e.position.getX(), e.position
									.getY())) {
						// hit
						if (MainCanvas.dataStore.musicOn) {
							GameCanvas.vibrate(300);
						}
						this.health -= 10;
					}
					break;
				case 13:
					e = (Enemy) hit;
					// armSide 1 tests the left arm's vertical centre from stage 2 on; armSide 2
					// tests the right arm's right edge, and only at stage exactly 2.
					if (e.armSide == 1) {
						if (e.stage >= 2
								&& this.isInside(
										e.armLeft.position.getX(),
										e.armLeft.position.getY()
												- (e.armLeft.frameHeight >> 1))) {
							// hit
							if (MainCanvas.dataStore.musicOn) {
								GameCanvas.vibrate(300);
							}
							this.health -= 10;
						}
					} else if (e.armSide == 2) {
						if (e.stage == 2
								&& this.isInside(
										e.armRight.position.getX()
												+ e.armRight.frameWidth,
										e.armRight.position.getY()
												- (e.armRight.frameHeight >> 1))) {
							// hit
							if (MainCanvas.dataStore.musicOn) {
								GameCanvas.vibrate(300);
							}
							this.health -= 10;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Applies weapon hits and does nothing while disabled; several paths return early and skip
	 * every remaining layer for this tick.
	 */
	public void checkCollisions(Stack fx, Stack pickups) {
		Object hit;
		EnemyWave mt;
		Enemy e = null;
		int valid = 1;
		if (this.disabled) {
			return;
		}
		for (int k = 0; k < MainCanvas.layers.length; k++) {
			for (int i = 0; i < MainCanvas.layers[k].size(); i++) {
				hit = MainCanvas.layers[k].elementAt(i);
				switch (((Sprite) hit).type) {
				case 9:
					Board b = (Board) hit;
					// Three static Board.cells are tested for each type-9 sprite; a type-5 beam
					// counts only while the player's x lies within the cell's width.
					for (int l = 0; l < 3; l++) {
						if (this.attacker.active
								&& (this.attacker.type == 5)
								&& this.position.getX() >= Board.cells[l].position.getX()
								&& this.position.getX() <= (Board.cells[l].position.getX() + Board.cells[l].frameWidth)) {
							if (Board.cells[l].state == 4) {
								// extend attack to max
								this.attacker.length = 13;
							} else {
								int column = b.tapColumn(
										this.position.getX()
												+ (Board.cells[l].frameWidth >> 1),
										this.attacker.type);
								if (column >= 0) {
									// h is the player's y less frameHeight and the board's y; for
									// 160, 20 and 40 it is 100, which with a 10-pixel indicator
									// gives length 9.
									int h = (this.position.getY()
											- this.frameHeight - (b.position.getY()));
									// At stage 2 the weapon retracts when timer % duration is 0,
									// so 3 starts the retreat at its next period step.
									this.attacker.duration = 3;
									this.attacker.length = h
											/ this.attacker.indicator.frameHeight
											- 1;
									if (MainCanvas.dataStore.vibrationOn
											&& LevelScreen.tutorialStep == 2) {
										if (Board.cells[column].state == this.attacker.type) {
											LevelScreen.tutorialSteps[LevelScreen.tutorialStep] = true;
										}
									}
								}
							}
						}
						if (this.attacker.effects.size() > 0) {
							for (int n = 0; n < this.attacker.effects.size(); n += (valid > 0 ? 1
									: 0)) {
								valid = 1;
								mt = (EnemyWave) this.attacker.effects
										.elementAt(n);
								for (int s = 0; s < mt.sprites.length; s++) {
									if (mt.sprites[s].position.getX() >= Board.cells[l].position.getX()
											&& mt.sprites[s].position.getX() <= (Board.cells[l].position
													.getX() + Board.cells[l].frameWidth)) {
										if (Board.cells[l].state != 4) {
											if (mt.mode == 0) {
												// A mode-0 wave taps at its sprite's bottom edge and
												// a mode-1 wave one frame height lower; a tap that
												// lands on a cell explodes the wave's sprites and
												// leaves the method.
												int hitY = mt.sprites[s].position
														.getY()
														+ mt.sprites[s].frameHeight;
												int sid = b.tapAt(
														mt.sprites[s].position
																.getX()
																+ (mt.sprites[s].frameWidth >> 1),
														hitY, 0);
												if (sid >= 0) {
													valid = 0;
													if (MainCanvas.dataStore.vibrationOn
															&& LevelScreen.tutorialStep == 2) {
														if (Board.cells[sid].state == mt.mode) {
															LevelScreen.tutorialSteps[LevelScreen.tutorialStep] = true;
														}
													}
													mt.explodeAt(0);
													mt.explodeAt(1);
													mt.explodeAt(2);
													return;
												}
											} else if (mt.mode == 1) {
												int hitY = mt.sprites[s].position
														.getY()
														+ (mt.sprites[s].frameHeight << 1);
												int wid = b.tapAt(
														mt.sprites[s].position
																.getX()
																+ (mt.sprites[s].frameWidth >> 1),
														hitY, 1);
												if (wid >= 0) {
													valid = 0;
													if (MainCanvas.dataStore.vibrationOn
															&& LevelScreen.tutorialStep == 2) {
														if (Board.cells[wid].state == mt.mode) {
															LevelScreen.tutorialSteps[LevelScreen.tutorialStep] = true;
														}
													}
													mt.explodeAt(0);
													mt.explodeAt(1);
													return;
												}
											}
										}
									}
									// Hit bottom
									if (mt.sprites[s].position.getX() < Board.spawners[0].position
											.getX()
											|| mt.sprites[s].position.getX() > Board.spawners[3].position
													.getX()) {
										// A sprite outside the span from spawners[0] to
										// spawners[3] and above the bottom of spawners[0] explodes
										// its wave, whether or not it touched a cell.
										if (mt.sprites[s].position.getY() < Board.spawners[0].position
												.getY()
												+ Board.spawners[0].frameHeight) {
											if (mt.mode == 0) {
												mt.explodeAt(0);
												mt.explodeAt(1);
												mt.explodeAt(2);
												return;
											} else if (mt.mode == 1) {
												mt.explodeAt(0);
												mt.explodeAt(1);
												return;
											}
										}
									}
								}
							}
						}
					}
					break;
				case 11:
				case 12:
				case 13:
				case 14:
					e = (Enemy) hit;
					// Enemies take weapon damage only when vibrationOn is false or the tutorial is
					// on step 3.
					if (!MainCanvas.dataStore.vibrationOn
							|| (LevelScreen.tutorialStep) == 3) {
						if (e.started) {
							// A full-length beam (13) drains one health per tick: type 5 when the
							// enemy is near on x, type 2 when it is within 87 of the player.
							if (this.attacker.active && this.attacker.length == 13) {
								if (this.attacker.type == 5) {
									if (e.isNearX(this.position.getX())) {
										e.health--;
										if (MainCanvas.dataStore.vibrationOn
												&& LevelScreen.tutorialStep == 3) {
											LevelScreen.tutorialSteps[LevelScreen.tutorialStep] = true;
										}
									}
								} else if (this.attacker.type == 2) {
									if (e.isWithin(this.position.getX(),
											this.position.getY(),
											87)) {
										e.health--;
									}
								}
							}
							if (this.attacker.effects.size() > 0) {
								for (int n = 0; n < this.attacker.effects.size(); n++) {
									mt = (EnemyWave) this.attacker.effects
											.elementAt(n);

									for (int k2 = 0; k2 < mt.sprites.length; k2++) {
										// Each unexploded wave sprite that overlaps the enemy
										// deals 10 and explodes on its own; mode 1 tests the
										// sprite's top, modes 0 and 3 its position.
										if (!mt.exploding[k2]) {
											switch (mt.mode) {
											case 1:
												if (e.isInside(
														mt.sprites[k2].position
																.getX(),
														mt.sprites[k2].getTop())) {
													e.health -= 10;
													mt.explodeAt(k2);
													if ((MainCanvas.dataStore.vibrationOn)
															&& LevelScreen.tutorialStep == 3) {
														LevelScreen.tutorialSteps[LevelScreen.tutorialStep] = true;
													}
												}
												break;
											case 3:
											case 0:
												if (e.isInside(
														mt.sprites[k2].position
																.getX(),
														mt.sprites[k2].position
																.getY())) {
													e.health -= 10;
													mt.explodeAt(k2);
													if ((MainCanvas.dataStore.vibrationOn)
															&& LevelScreen.tutorialStep == 3) {
														LevelScreen.tutorialSteps[LevelScreen.tutorialStep] = true;
													}
												}
											}
											// super.type is this player's own Sprite type; when it
											// is 4 the loop stops after the first unexploded
											// sprite of each wave.
											if (super.type == 4) {
												break;
											}
										}
									}
								}
							}
							// alive makes the defeat run once: levelDone is set, a type-13 enemy
							// glides to x -100 over 100 steps, and gravity 512 starts lifting the
							// player each tick.
							if (e.health <= 0 && e.alive) {
								this.levelDone = true;
								e.alive = false;
								if (e.type == 13) {
									e.position.glideX(-100, 100);
								}
								this.gravity = 512;
							}
						}
					}

				}
			}
		}
	}

	public void pressKey(int key) {
		if (this.disabled || this.state == 1) {
			return;
		}
		// Opposite flags are cleared so at most one horizontal and one vertical flag is held;
		// Weapon.onPress has an empty body.
		this.action = key;
		this.attacker.onPress(key);
		if (key == 2 || key == 52) {
			this.movingRight = false;
			this.movingLeft = true;
		}
		if (key == 5 || key == 54) {
			this.movingLeft = false;
			this.movingRight = true;
		}
		if (key == 1 || key == 50) {
			this.crouchHeld = false;
			this.jumpHeld = true;
		}
		if (key == 6 || key == 56) {
			this.jumpHeld = false;
			this.crouchHeld = true;
		}
	}

	public void releaseKey(int key) {
		if (this.disabled || this.state == 1) {
			return;
		}
		// action is cleared on any release, even of a key other than the one last pressed.
		this.action = 0;
		this.attacker.onRelease(key);
		if (key == 2 || key == 52) {
			this.movingLeft = false;
		}
		if (key == 5 || key == 54) {
			this.movingRight = false;
		}
		if (key == 6 || key == 56) {
			this.crouchHeld = false;
		}
		if (key == 1 || key == 50) {
			this.jumpHeld = false;
		}
	}
}
