/*
 * Runs one playable level, from loading to teardown. enter() reads the stage records, images and
 * palettes, and turns the records into board, enemy and coin sprites in the shared
 * MainCanvas.layers vectors; exit() drops those references again. update() advances the menu,
 * runner, enemies and board each frame and turns their changes into score, boss health, danger and
 * completion flags, and render() draws the layers and HUD from that same static state. Key events
 * go to the menu first and reach the runner only while menu.state is -1. Time spent paused is
 * measured through pausedAt and pauseAdjust and added to the board's timer on its next update.
 */
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelScreen extends Scene implements LayoutTable {
    public static MainCanvas core;

    /**
     * Exists only inside enter(): it is built from stageLayouts, passed to the Board created by
     * spawnObjects, then released.
     */
    public int[][] collisionMap;

    /**
     * Stage records from loadLevelData, sorted by ascending height; released again before enter()
     * returns.
     */
    public ShapeData[] segments;
    
    public static MenuScreen menu;
    
    /**
     * Copies of segments pushed in ascending height, so spawnObjects pops the tallest record first
     * and empties the stack.
     */
    public Stack spawnStack;
    public int spawnIndex;
    
    public static Image backgroundImage;
    public static Image[] sprites = new Image[14];
    public static Image[] coinImages = new Image[3];
    public static Image[] carImages = new Image[7];
    public static Image[] flagImages = new Image[1];
    public static Image[] wallImages;
    public static Image[] levelSprites;
    public int digitStartX;
    public int digitY;
    public int hudX;
    public int hudY;
    public int coinX;
    public int coinY;
    
    public Stack weapons;
    /**
     * The weapon value drawn on the previous frame; render changes the icon frame only when
     * currentWeapon differs from it.
     */
    public static int lastWeapon;
    public Stack ammoStack;

    public Sprite[] hudSprites;
    public static int[] weaponSelection = new int[2];
    public Sprite weaponIcon;
    public Sprite digitSprite;
    public Sprite extraIcon;
    public Position scroller;

    public static boolean levelComplete;
    public static boolean levelOver;
    public static boolean resetFlag;
    public static boolean paused;
    public static boolean startupDone;
    public static int tutorialStep = 0;
    public static boolean tutorialStarted = false;
    public static boolean[] tutorialSteps;
    /**
     * Copied from board.lastHitTime on every board update and compared with the clock in
     * drawTimerBar.
     */
    public static long timeLeft;
    
    public static Player2 runner;

    public boolean quitRequested;
    public boolean actionHeld;
    public boolean hit;
    public static long holdStartMillis;
    public static boolean holdTimerStarted;
    public static boolean pauseAdjust;
    /**
     * Holds a timestamp while paused, then is replaced by the pause length when a resume key is
     * handled, ready to be added to the board's timer.
     */
    public static long pausedAt;
    public static boolean inDanger;
    public static boolean blinkOn;
    /**
     * Measured in pixels of the timer bar, not in milliseconds.
     */
    public static long remainingTime;
    public static int levelIndex;
    public static int difficulty;
    /**
     * A copy of dataStore.highScore taken in enter(); render compares the level index with it when
     * the runner leaves the top of the screen.
     */
    public static int unlockedLevels;
   
    public static int spawnLevel;
    public static int hitCount;
    public static int score;
    public static int speedLimit;
    /**
     * A percentage from 0 to 100 that drawTimerBar turns into a bar width; it follows the enemy's
     * health in update().
     */
    public static int bossHealth;
    public static int enemyCount;
    public static int frameCount;
    public static boolean useOffsets = false;
    public static boolean firstRun;
    public static int offsetIndex = 0;
    /**
     * Set when a type-9 record is spawned; later type 12 and 13 enemies are placed at this x.
     */
    public static int finishX;
   
	/**
	 * Read at offsetIndex - 1 while useOffsets is set, so offsetIndex must then be 1, 2 or 3.
	 */
	public static int[] offsetsX = new int[3];
	public static int[] offsetsY = new int[3];
	/**
	 * Capacity is Tables.spawnCounts for the level; type 16, 17 and 37 records fill it, and every
	 * Enemy gets these same arrays.
	 */
	public int[] enemyXs;
    public int[] enemyYs;

	/**
	 * Only stores its arguments in static fields, which are shared with any other instance; all
	 * loading waits for enter().
	 */
	public LevelScreen(MainCanvas canvas, int levelIndex, int difficulty, boolean firstRun) {
		core = canvas;
		LevelScreen.levelIndex = levelIndex;
		LevelScreen.difficulty = difficulty;
		LevelScreen.firstRun = firstRun;
	}

	@Override
	public void enter() {
		core.drawLoadingScreen();
		System.gc();
		// highScore is used as the count of unlocked levels.
		unlockedLevels = MainCanvas.dataStore.highScore;
		if (firstRun) {
			GameCanvas.reloadStrings();
		}
		menu = new MenuScreen(core, levelIndex, difficulty);
		tutorialStep = 0;
		tutorialStarted = false;
		// With this flag set the level runs as the tutorial: it starts with only step 0 marked and
		// forces the static level index to 0.
		if (MainCanvas.dataStore.vibrationOn) {
			tutorialSteps = new boolean[4];
			for (int idx = 0; idx < tutorialSteps.length; ++idx) {
				tutorialSteps[idx] = false;
			}
			tutorialSteps[0] = true;
			levelIndex = 0;
		} else {
			// These slots are cleared before loadSprites fills all fourteen sprite slots again.
			for (int idx = 2; idx <= 6; ++idx) {
				sprites[idx] = null;
			}
		}
		scroller = new Position();
		scroller.setX(0);
		scroller.setY(0);
		startupDone = false;
		spawnLevel = LevelScreen.levelIndex;
		core.drawLoadingScreen();
		for (int idx = 0; idx < MainCanvas.layers.length; ++idx) {
			MainCanvas.layers[idx] = new Vector();
		}
		loadLevelData();
		core.drawLoadingScreen();
		loadLevelImages();
		loadSprites();
		levelComplete = false;
		levelOver = false;
		score = 0;
		bossHealth = 100;
		// Transposes the layout so collisionMap[column][row] = stageLayouts[level][row][column],
		// and turns every value 10 into 5.
		collisionMap = new int[stageLayouts[LevelScreen.levelIndex][0].length][];
		core.drawLoadingScreen();
		for (int idx = 0; idx < collisionMap.length; ++idx) {
			collisionMap[idx] = new int[stageLayouts[LevelScreen.levelIndex].length];
			for (int j = 0; j < collisionMap[idx].length; ++j) {
				collisionMap[idx][j] = stageLayouts[LevelScreen.levelIndex][j][idx];
				if (collisionMap[idx][j] == 10) {
					collisionMap[idx][j] = 5;
				}
			}
		}
		enemyCount = 0;
		// Both arrays are sized before spawnObjects, which writes one entry per type 16, 17 or 37
		// record.
		enemyXs = new int[Tables.spawnCounts[LevelScreen.levelIndex]];
		enemyYs = new int[Tables.spawnCounts[LevelScreen.levelIndex]];
		Image[] images = { sprites[1], sprites[0], null, sprites[4], null };
		// The runner must exist before spawnObjects, because a type-9 record sets
		// runner.floorLimit from runner.image.
		runner = new Player2(22, 25, 512, sprites[2], sprites[3], images, null);
		core.drawLoadingScreen();
		spawnObjects();
		core.drawLoadingScreen();
		for (int idx = 0; idx < collisionMap.length; ++idx) {
			collisionMap[idx] = null;
		}
		collisionMap = null;
		weaponIcon = new Sprite(sprites[8], 5, 0);
		System.gc();
		core.drawLoadingScreen();
		speedLimit = 102;
		resetFlag = false;
		holdStartMillis = 0L;
		holdTimerStarted = false;
		pauseAdjust = false;
		paused = false;
		digitSprite = new Sprite(sprites[7], 10, 0);
		hitCount = 0;
		runner.speedSetting = 1;
		core.drawLoadingScreen();
		weaponSelection[0] = -1;
		weaponSelection[1] = -1;
		hudSprites = new Sprite[2];
		// Only hudSprites[0] is filled; exit() checks each slot for null.
		for (int idx = 0; idx < 1; ++idx) {
			hudSprites[idx] = new Sprite(coinImages[0], 1, 6);
		}
		ammoStack = new Stack();
		// Keeps three Effect objects in ammoStack, which is passed to runner.update every frame.
		for (int idx = 0; idx < 3; ++idx) {
			ammoStack.push(new Effect(sprites[1], 0, 0, 0, 8, null));
		}
		core.drawLoadingScreen();
		Sprite sprite = new Effect(coinImages[0], 0, 0, 0, 6, null);
		sprite.type = 6;
		weapons = new Stack();
		// weapons holds one element here, so currentWeapon returns its frameOffset and not -1.
		for (int idx = 0; idx < 1; ++idx) {
			weapons.addElement(sprite);
			hudSprites[idx].position.setX(56 + idx * 10);
			hudSprites[idx].position.setY(11);
		}
		// Clears every slot but the last, and then the whole array is dropped.
		for (int idx = 0; idx < segments.length - 1; ++idx) {
			segments[idx] = null;
		}
		segments = null;
		lastWeapon = 0;
		digitStartX = digitSprite.frameWidth;
		digitY = 22;
		// Integer division comes first: a 38 pixel wide image gives 38 / 19 * 8 = 16.
		hudX = sprites[9].getWidth() / 19 * 8;
		hudY = sprites[9].getHeight() / 12 * 8;
		// Starts the hit counter one third of the way into the timer image, which sits against the
		// right edge of the 176 pixel wide area.
		coinX = 176 - sprites[10].getWidth() + sprites[10].getWidth() / 3;
		coinY = sprites[10].getHeight() / 3 + 10;
		extraIcon = new Sprite(GameCanvas.overlayImage, 8, 0);
		core.queueKeys = true;
		// Music starts only if the canvas is not paused.
		if (!core.paused) {
			core.playMidi("game", true);
		}
		core.drawLoadingScreen();
	}

	@Override
	public void resume() {
		menu.panelOpen = true;
		if (runner != null) {
			runner.crouchHeld = false;
			runner.jumpHeld = false;
			runner.movingRight = false;
			runner.movingLeft = false;
		}
	}


	/**
	 * Level 0 takes three images from "/5.bin", level 1 takes image 2 through
	 * MainCanvas.loadImage, and level 2 takes two images from "/7.bin" (5 + level). Any other
	 * index leaves levelSprites unchanged.
	 */
	public void loadLevelImages() {
		switch (LevelScreen.levelIndex) {
		case 0:
			GameCanvas.loadChunks("/" + Integer.toString(5 + LevelScreen.levelIndex) + ".bin");
			levelSprites = new Image[3];
			for (int i = 0; i < 3; ++i) {
				levelSprites[i] = GameCanvas.getImage(i, true);
			}
			GameCanvas.releaseChunks();
			break;
		case 1:
			levelSprites = new Image[1];
			levelSprites[0] = MainCanvas.loadImage((short) 2);
			break;
		case 2:
			GameCanvas.loadChunks("/" + Integer.toString(5 + LevelScreen.levelIndex) + ".bin");
			levelSprites = new Image[2];
			for (int i = 0; i < 2; ++i) {
				levelSprites[i] = GameCanvas.getImage(i, true);
			}
			GameCanvas.releaseChunks();
			break;
		}
		System.gc();
	}

	/**
	 * Loads twelve palettes first, then takes all sprite, coin, wall, car and flag images from
	 * "/3.bin". Recolored variants come from one chunk drawn with different palettes.
	 */
	public void loadSprites() {
		int[][] palettes = new int[12][];
		for (int i = 0; i <= 11; ++i) {
			palettes[i] = MainCanvas.loadPalette(i);
		}
		System.gc();
		GameCanvas.loadChunks("/" + Integer.toString(3) + ".bin");
		for (int i = 0; i < 14; ++i) {
			sprites[i] = GameCanvas.getImage(i, true);
		}
		final int coinChunk = 17;
		// Replaces the three-slot array with five slots: palettes 6 and 7, the plain image, then
		// palettes 8 and 9. spawnObjects relies on this layout.
		coinImages = new Image[5];
		coinImages[0] = GameCanvas.getPaletteImage(coinChunk, false, palettes[6]);
		coinImages[1] = GameCanvas.getPaletteImage(coinChunk, false, palettes[7]);
		coinImages[2] = GameCanvas.getImage(coinChunk, false);
		coinImages[3] = GameCanvas.getPaletteImage(coinChunk, false, palettes[8]);
		coinImages[4] = GameCanvas.getPaletteImage(coinChunk, false, palettes[9]);
		GameCanvas.releaseChunk(coinChunk);
		final int wallChunk = 14;
		// Only slots 0, 1 and 5 are filled; slots 2 to 4 stay null.
		wallImages = new Image[6];
		wallImages[5] = GameCanvas.getImage(wallChunk, false);
		wallImages[0] = GameCanvas.getPaletteImage(wallChunk, false, palettes[10]);
		wallImages[1] = GameCanvas.getPaletteImage(wallChunk, false, palettes[11]);
		GameCanvas.releaseChunk(wallChunk);
		final int[] paletteOrder = { 0, 1, 2, 2, 2, 2 };
		final int carChunk = 16;
		// Slots 0, 1, 5 and 6 are filled, with slot 6 sharing slot 5's image; slots 2 to 4 stay
		// null.
		carImages[0] = GameCanvas.getPaletteImage(carChunk, false, palettes[paletteOrder[0]]);
		carImages[1] = GameCanvas.getPaletteImage(carChunk, false, palettes[paletteOrder[1]]);
		carImages[5] = GameCanvas.getPaletteImage(carChunk, false, palettes[paletteOrder[2]]);
		carImages[carImages.length - 1] = carImages[5];
		flagImages[0] = GameCanvas.getImage(15, true);
		GameCanvas.releaseChunks();
		backgroundImage = sprites[6];
		System.gc();
	}

    /**
     * Turns each popped record into sprites by the type kept in its count field, then removes
     * sprites that lie more than 204 pixels below the scroller. Every element of every layer must
     * be a Sprite for the casts to hold.
     */
    public void spawnObjects() {
        while (spawnStack.size() > 0) {
            ShapeData shape = (ShapeData) spawnStack.pop();
            if (shape.count == 7) {
                // A type 7 record becomes a random coin: 7 minus 1, 2 or 3 gives type 6, 5 or 4,
                // which the coin case below then handles.
                shape.count -= Math.abs(MainCanvas.random.nextInt() % 3) + 1;
            }
            switch (shape.count) {
                case 4, 5, 6, 51, 52: {
                    // coinImages is indexed by type minus 4, and types 51 and 52 by type minus 48.
                    // Type 4 uses palette 6, type 5 palette 7, type 6 the image without a palette,
                    // and types 51 and 52 palettes 8 and 9.
                    Sprite sprite = new Effect(coinImages[shape.count > 6 ? shape.count - 48 : shape.count - 4], shape.width, shape.height, 0, shape.count, null);
                    sprite.type = shape.count;
                    MainCanvas.layers[1].addElement(sprite);
                    break;
                }
                case 9: {
                    Board board = new Board(176, shape.height, LevelScreen.levelIndex, collisionMap);
                    board.setup(sprites[12], sprites[11], coinImages, carImages, flagImages, sprites[5], wallImages);
                    // Half the distance between the first two spawners; with spawners at x 40 and
                    // 120, finishX is the board's originX + 40.
                    int spacing = (Board.spawners[1].position.getX() - Board.spawners[0].position.getX()) / 2;
                    finishX = board.originX + spacing;
                    // The floor is the record height plus the first spawner's image height plus
                    // half the runner's image height.
                    runner.floorLimit = shape.height + Board.spawners[0].image.getHeight() + (runner.image.getHeight() >> 1);
                    MainCanvas.layers[0].addElement(board);
                    break;
                }
                case 11, 13: {
                    // A type 11 enemy is placed at x 88, half the 176 pixel width; a type 13 enemy
                    // uses finishX as last set by a type-9 record.
                    int x = (shape.count == 11) ? 88 : finishX;
                    Enemy enemy = new Enemy(x, shape.height, levelSprites[0], shape.count, Tables.spriteFrames, enemyXs, enemyYs);
                    MainCanvas.layers[4].addElement(enemy);
                    break;
                }
                case 12: {
                    Enemy enemy = new Enemy(finishX, shape.height, levelSprites[0], 12, Tables.spriteFrames, enemyXs, enemyYs);
                    MainCanvas.layers[4].addElement(enemy);
                    break;
                }
                case 16, 17, 37: {
                    // No bounds check: more of these records than Tables.spawnCounts allows would
                    // overrun the arrays.
                    enemyXs[enemyCount] = shape.width;
                    enemyYs[enemyCount] = shape.height;
                    ++enemyCount;
                    break;
                }
            }
        }

        // After a removal the index must not advance. The first branch does this with skip = 0,
        // the second with index--, which is then undone by the increment.
        for (int layer = 0; layer < MainCanvas.layers.length; ++layer) {
            int skip = 1;
            for (int index = 0; index < MainCanvas.layers[layer].size(); index += skip) {
                skip = 1;
                Object obj = MainCanvas.layers[layer].elementAt(index);
                int remove = 0;
                int type = ((Sprite) obj).type;
                if (type >= 4 && type <= 6 && ((Sprite) obj).position.getY() > 204) {
                    skip = 0;
                    MainCanvas.layers[layer].removeElementAt(index);
                } else if (((Sprite) obj).getTop() - scroller.getY() > 204) {
                    remove = 1;
                }
                if (remove != 0) {
                    MainCanvas.layers[layer].removeElementAt(index--);
                }
            }
        }
    }


	/**
	 * Releases every image and helper array that enter() and the sprites hold, by sprite type,
	 * then empties the layers and the static Board, Player2 and Enemy resources. It needs enter()
	 * to have run, because menu, spawnStack, weapons, ammoStack and levelSprites are used without
	 * null checks.
	 */
	public void exit() {
		System.gc();
		for (int layer = 0; layer < MainCanvas.layers.length; ++layer) {
			for (int index = 0; index < MainCanvas.layers[layer].size(); ++index) {
				final Sprite sprite = (Sprite) MainCanvas.layers[layer].elementAt(index);
				switch (sprite.type) {
				case 4:
				case 5:
				case 6:
				case 51:
				case 52:
				case 53: {
					final Effect effect = (Effect) sprite;
					effect.moveOffsets = null;
					if (effect.image != null) {
						effect.image = null;
					}
					break;
				}
				case 9: {
					Board.cornerImage = null;
					Board.releaseResources();
					if (sprite.image != null) {
						sprite.image = null;
					}
					break;
				}
				case 11:
				case 12:
				case 13:
				case 14: {
					final Enemy enemy = (Enemy) sprite;
					enemy.backwardSteps = null;
					enemy.forwardSteps = null;
					enemy.armLeft = null;
					enemy.armRight = null;
					enemy.spikeColumn = null;
					enemy.spawnX = null;
					enemy.spawnY = null;
					enemy.slotX = null;
					if (enemy.image != null) {
						enemy.image = null;
					}
					break;
				}
				}
			}
			// Each layer is emptied only after its elements have given up their references.
			MainCanvas.layers[layer].removeAllElements();
		}
		MainCanvas.reset();
		menu.textA = null;
		menu.textB = null;
		menu.icon = null;
		menu = null;
		spawnStack.removeAllElements();
		spawnStack = null;
		segments = null;
		if (hudSprites != null) {
			for (int idx = 0; idx < hudSprites.length; ++idx) {
				if (hudSprites[idx] != null) {
					if (hudSprites[idx].image != null) {
						hudSprites[idx].image = null;
					}
					hudSprites[idx] = null;
				}
			}
		}
		if (weaponIcon != null) {
			if (weaponIcon.image != null) {
				weaponIcon.image = null;
			}
			weaponIcon = null;
		}
		if (digitSprite != null) {
			if (digitSprite.image != null) {
				digitSprite.image = null;
			}
			digitSprite = null;
		}
		enemyXs = null;
		enemyYs = null;
		for (int idx = 0; idx < sprites.length; ++idx) {
			sprites[idx] = null;
		}
		for (int idx = 0; idx < coinImages.length; ++idx) {
			coinImages[idx] = null;
		}
		for (int idx = 0; idx < carImages.length; ++idx) {
			carImages[idx] = null;
		}
		flagImages[0] = null;
		for (int idx = 0; idx < wallImages.length; ++idx) {
			wallImages[idx] = null;
		}
		weapons.removeAllElements();
		weapons = null;
		ammoStack.removeAllElements();
		ammoStack = null;
		for (int idx = 0; idx < levelSprites.length; ++idx) {
			levelSprites[idx] = null;
		}
		backgroundImage = null;
		runner = null;
		for (int idx = 0; idx < carImages.length; ++idx) {
			carImages[idx] = null;
		}
		Player2.effects.removeAllElements();
		Player2.effects = null;
		Player2.effectImage = null;
		if (Enemy.walkers != null) {
			for (int idx = 0; idx < 3; ++idx) {
				Enemy.walkers[idx] = null;
			}
			Enemy.walkers = null;
		}
		Enemy.spriteSheet = null;
		System.gc();
	}

	@Override
	public void pause() {
		if (!menu.panelOpen) {
			pausedAt = System.currentTimeMillis();
		}
	}

    /**
     * Draws the health bar as a gray shape overdrawn in green through a clip that grows with
     * runner.health, then the frame image and the score digits.
     */
    public void drawProgressAndScore(Graphics graphics) {
        int barWidth = sprites[9].getWidth();
        // Health is scaled against 500: health 250 on a 60 pixel bar gives ((250 * 60 << 4) / 500)
        // >> 4 = 30.
        int fillWidth = ((runner.health * barWidth << 4) / 500) >> 4;
        graphics.setColor(125, 125, 125);
        graphics.fillRect(1, 1, (sprites[9].getWidth() / 2), sprites[9].getHeight() - 1);
        graphics.fillRect(1, 1, (sprites[9].getWidth() - 2), (sprites[9].getHeight() / 4));
        // The green copy of the gray shape shows only within fillWidth + 3 pixels, so the rest
        // stays gray.
        graphics.setClip(0, 3, fillWidth + 3, sprites[9].getHeight());
        graphics.setColor(0, 255, 0);
        graphics.fillRect(1, 1, (sprites[9].getWidth() / 2), sprites[9].getHeight() - 1);
        graphics.fillRect(1, 1, (sprites[9].getWidth() - 2), (sprites[9].getHeight() / 4));
        graphics.setClip(0, 0, 176, 204);
        graphics.drawImage(sprites[9], 0, 0, 20);
        final String scoreText = Integer.toString(score);
        // Digit i of the score is drawn at (i + 1) frame widths, because digitStartX equals one
        // frame width; score 585 puts 5, 8 and 5 at widths 1, 2 and 3.
        for (int index = scoreText.length() - 1; index >= 0; --index) {
            final int digit = Character.digit(scoreText.charAt(index), 10);
            digitSprite.drawAnchored(graphics, digitStartX + digitSprite.frameWidth * index, digitY, digit, 20);
        }
    }

    /**
     * Draws the time bar, the boss health strip, and either a blinking danger icon or the hit
     * count at the top right.
     */
    public void drawTimerBar(Graphics graphics) {
        int fullBarWidth = (sprites[10].getWidth() / 5) * 3;

        if (menu.idle && !menu.panelOpen) {
            // Seconds left times one tenth of the bar: a 50 pixel image gives fullBarWidth 30, so
            // 7 seconds left gives 3 * 7 = 21 pixels.
            remainingTime = (fullBarWidth / 10) * ((timeLeft - System.currentTimeMillis()) / 1000L);
        }

        // The value stays at zero while any cell is in danger.
        if (remainingTime < 0 || inDanger) {
            remainingTime = 0;
        }

        graphics.setColor(125, 125, 125);
        graphics.fillRect(176 - sprites[10].getWidth(), 0, sprites[10].getWidth(), sprites[10].getHeight());
        graphics.setColor(107, 7, 18);
        graphics.fillRect(176 - sprites[10].getWidth(), (sprites[10].getHeight() / 3), (sprites[10].getWidth() / 5) * 3, sprites[10].getHeight() - (sprites[10].getHeight() / 3));

        if (!levelComplete) {
            if (remainingTime == 0) {
                graphics.setClip(176 - sprites[10].getWidth(), 0, 176, 204);
            } else {
                // Moving the clip's left edge right by the time already used makes the orange fill
                // shrink from the left; a zero value keeps the unshifted clip.
                graphics.setClip(176 - sprites[10].getWidth() + (fullBarWidth - (int) remainingTime), 0, 176, 204);
            }
            graphics.setColor(255, 127, 0);
            graphics.fillRect(176 - sprites[10].getWidth(), (sprites[10].getHeight() / 3), fullBarWidth, sprites[10].getHeight() - (sprites[10].getHeight() / 3));
            graphics.setClip(0, 0, 176, 204);
        }

        // bossHealth as a percentage of the image width in 8-bit fixed point: width 50 and health
        // 40 give (12800 / 100 * 40) >> 8 = 20, shown at the right edge.
        int healthBarWidth = (((sprites[10].getWidth() << 8) / 100) * bossHealth) >> 8;
        graphics.setColor(255, 0, 0);
        graphics.setClip(176 - healthBarWidth, 0, 176, 204);
        graphics.fillRect(176 - sprites[10].getWidth(), 0, fullBarWidth, (sprites[10].getHeight() / 3));
        graphics.fillRect(176 - sprites[10].getWidth() + fullBarWidth, 0, fullBarWidth, sprites[10].getHeight());
        graphics.setClip(0, 0, 176, 204);
        graphics.drawImage(sprites[10], 176 - sprites[10].getWidth(), 0, 20);

        // While in danger the icon is shown only on frames where update() has left blinkOn set.
        if (inDanger && !levelComplete) {
            if (blinkOn) {
                coinX = 176 - sprites[10].getWidth() + (sprites[10].getWidth() / 8);
                graphics.drawImage(sprites[13], coinX, coinY, 20);
            }
        } else {
            coinX = 176 - sprites[10].getWidth() + (sprites[10].getWidth() / 3);
            String text = "x  " + Integer.toString(hitCount);
            core.textRenderer.drawText(graphics, text, coinX, coinY, 20);
        }
    }


	/**
	 * Handles tutorial steps and level exit, then paints enemies, boards, the enemy column, coin
	 * effects, the runner and the HUD in that order, so later items cover earlier ones.
	 */
	public void render(final Graphics graphics) {
		if (MainCanvas.dataStore.vibrationOn) {
			// After the fourth step the tutorial flag is cleared and saved as soon as the menu is
			// idle. Until then, each step that has been marked advances once and shows menu state
			// 2 + step.
			if (tutorialStep > 3) {
				if (menu.idle) {
					MainCanvas.dataStore.vibrationOn = false;
					MainCanvas.dataStore.save();
					tutorialStep = 0;
					menu.state = 0;
					core.switchScene(new PageScreen(core, 7, false, 0, 0));
				}
			} else if (tutorialSteps[tutorialStep]) {
				menu.state = 2 + tutorialStep;
				++tutorialStep;
			}
		}
		// A runner above the top edge ends the level. The page gets the current index while the
		// level is below the unlocked count, and the next index otherwise.
		if (runner.position.getY() < 0) {
			menu.state = 0;
			if (LevelScreen.levelIndex < unlockedLevels) {
				core.switchScene(new PageScreen(core, 7, false, LevelScreen.levelIndex, 1));
			} else {
				core.switchScene(new PageScreen(core, 7, true, LevelScreen.levelIndex + 1, 1));
			}
		}
		graphics.setColor(5141850);
		graphics.fillRect(0, 0, 176, 204);
		boolean drawColumn = false;
		for (int index = 0; index < MainCanvas.layers[4].size(); ++index) {
			Enemy enemy = (Enemy) MainCanvas.layers[4].elementAt(index);
			enemy.drawEnemy(graphics, 0, 0);
			if (enemy.type == 11 && enemy.active == 1) {
				drawColumn = true;
			}
		}
		for (int index = 0; index < MainCanvas.layers[0].size(); ++index) {
			Object obj = MainCanvas.layers[0].elementAt(index);
			if (((Sprite) obj).type == 9) {
				int cornerOffsetX = 0;
				int cornerOffsetY = 0;
				// Offsets are applied only when useOffsets is set; otherwise the board is painted
				// at no offset.
				if (LevelScreen.useOffsets) {
					cornerOffsetX = offsetsX[LevelScreen.offsetIndex - 1];
					cornerOffsetY = offsetsY[LevelScreen.offsetIndex - 1];
				}
				((Board) obj).paint(graphics, cornerOffsetX, cornerOffsetY);
			}
		}
		// The column is drawn by the first enemy in layer 4, whichever enemy set the flag.
		if (drawColumn) {
			((Enemy) MainCanvas.layers[4].elementAt(0)).drawColumn(graphics, 0, 0);
		}
		for (int index = 0; index < MainCanvas.layers[1].size(); ++index) {
			Object obj = MainCanvas.layers[1].elementAt(index);
			int type = ((Sprite) obj).type;
			if (type == 3 || type == 4 || type == 5 || type == 6 || type == 8) {
				((Effect) obj).paint(graphics, 0, 0);
			}
		}
		// Runner states other than 0 and 1 are not drawn.
		if (runner.state == 0 || runner.state == 1) {
			runner.render(graphics);
		}
		drawProgressAndScore(graphics);
		graphics.setClip(0, 0, 176, 204);
		int weapon = currentWeapon(weapons);
		// Weapons 0 to 3 map to frames 1 to 4 and weapon 5 to frame 0; -1, 4 or any other value
		// keeps the current frame.
		if (lastWeapon != weapon) {
			switch (weapon) {
			case 0: {
				weaponIcon.frame = 1;
				break;
			}
			case 1: {
				weaponIcon.frame = 2;
				break;
			}
			case 2: {
				weaponIcon.frame = 3;
				break;
			}
			case 3: {
				weaponIcon.frame = 4;
				break;
			}
			case 5: {
				weaponIcon.frame = 0;
				break;
			}

			}
		}
		lastWeapon = weapon;
		weaponIcon.drawFrame(graphics, hudX, hudY, 20);
		drawTimerBar(graphics);
		menu.paint(graphics);
	}

	@Override
	public void update(long elapsedMillis) {
		menu.update();
		if (menu.idle && !menu.panelOpen) {
			if (inDanger) {
				// blinkOn toggles when frameCount is a multiple of 5, so the icon changes every
				// fifth frame in danger.
				if (frameCount % 5 == 0) {
					blinkOn = !blinkOn;
				}
				++frameCount;
			}
			// levelOver keeps the unlock and menu state 7 to a single time, but the best score
			// check and the save run on every frame while bossHealth stays at or below zero.
			if (bossHealth <= 0) {
				if (!levelOver) {
					levelOver = true;
					// A level is unlocked only by clearing the highest unlocked one, and the count
					// stops at 3.
					if (LevelScreen.levelIndex == MainCanvas.dataStore.highScore && MainCanvas.dataStore.highScore < 3) {
						++MainCanvas.dataStore.highScore;
					}
					menu.state = 7;
				}
				if (score > MainCanvas.dataStore.bestScores[LevelScreen.levelIndex]) {
					MainCanvas.dataStore.bestScores[LevelScreen.levelIndex] = score;
					menu.previewing = true;
				}
				MainCanvas.dataStore.save();
			}
			// After state 2 has lasted 2000 ms, menu.listOpen is set; holdTimerStarted is cleared
			// only in enter(), so the start time is taken once per level.
			if (runner.state == 2) {
				if (!holdTimerStarted) {
					holdTimerStarted = true;
					holdStartMillis = System.currentTimeMillis();
				}
				if (System.currentTimeMillis() > holdStartMillis + 2000L) {
					menu.listOpen = true;
				}
			}
			if (runner.gravity > 0 && !actionHeld && !hit) {
				runner.gravity = 0;
			}
			runner.update(elapsedMillis, weapons, ammoStack);
			// Enemies, boards and other sprites are updated only while runner.onScreen is set.
			if (runner.onScreen) {
                for (int layer = 0; layer < MainCanvas.layers.length; ++layer) {
                    int skip;
                    for (int index = 0; index < MainCanvas.layers[layer].size(); index += skip) {
                        skip = 1;
                        Object obj = MainCanvas.layers[layer].elementAt(index);
                        int type = ((Sprite) obj).type;

                        if (type == 11 || type == 12 || type == 13) {
                            Enemy enemy = (Enemy) obj;
                            enemy.updateState(elapsedMillis, runner.position);

                            // A defeated enemy sets hit, which keeps runner.gravity from being
                            // reset, and disables the runner; a type 13 enemy also glides its x by
                            // -100 over 50.
                            if (enemy.health <= 0) {
                                hit = true;
                                if (enemy.type == 13) {
                                    enemy.position.glideX(-100, 50);
                                }
                                if (!runner.disabled) {
                                    runner.disabled = true;
                                }
                            }

                            // bossHealth follows enemy.health, and every change in it adds 585
                            // to the score.
                            if (enemy.health != bossHealth) {
                                score += 585;
                                bossHealth = enemy.health;
                            }

                        } else if (type == 9) {
                            Board board = (Board) obj;
                            // Awards 234 when the board's count differs from the copy taken after
                            // the previous board update.
                            if (hitCount != board.hitCount) {
                                score += 234;
                            }
                            // shift the board's timer by the time spent paused
                            if (pauseAdjust) {
                                board.lastHitTime += pausedAt;
                                pauseAdjust = false;
                            }
                            board.update(elapsedMillis, actionHeld);
                            timeLeft = board.lastHitTime;
                            hitCount = board.hitCount;
                            // Nine hits complete the level; levelComplete keeps board.stop() to a
                            // single call.
                            if (hitCount == 9 && !levelComplete) {
                                board.stop();
                                levelComplete = true;
                            }
                            // Each rebuild costs 166 of the 500 health: 500 becomes 334, then 168,
                            // then 2.
                            if (board.needsRebuild) {
                                board.needsRebuild = false;
                                runner.health -= 166;
                            }
                            // Any cell in state 2 or 4 sets the danger flag. It is cleared once
                            // length - 1 cells in state 0 or 3 have been counted before such a
                            // cell; otherwise the previous value stays.
                            if (!levelComplete) {
                                int count = 0;
                                for (int k = 0; k < Board.cells.length; k++) {
                                    if (Board.cells[k].state == 2 || Board.cells[k].state == 4) {
                                        inDanger = true;
                                        break;
                                    } else if (Board.cells[k].state == 3 || Board.cells[k].state == 0) {
                                        count++;
                                        if (count == Board.cells.length - 1) {
                                            inDanger = false;
                                        }
                                    }
                                }
                            }

                        } else {
                            Sprite sprite = (Sprite) obj;
                            // Coins below the area or whose effect is done are removed; skip = 0
                            // stops the index from advancing past the next element.
                            if (type >= 4 && type <= 6) {
                                Effect effect = (Effect) sprite;
                                if (sprite.position.getY() > 204 || effect.done) {
                                    skip = 0;
                                    MainCanvas.layers[layer].removeElementAt(index);
                                }
                            }
                            sprite.updatePosition();
                        }
                    }
                }
            }
		}

		weaponIcon.updatePosition();
	
		// Repeats render's exit check so the menu state is reset even when the game logic was
		// skipped.
		if (runner.position.getY() < 0) {
			menu.state = 0;
		}
	}
	

	/**
	 * Returns the sole element's frameOffset when the stack holds exactly one Effect, and -1 when
	 * it is empty or holds more.
	 */
	public int currentWeapon(final Stack stack) {
		final int size = stack.size();
		int weapon;
		if (size == 1) {
			weapon = ((Effect) stack.elementAt(0)).frameOffset;
		} else {
			weapon = -1;
		}
		return weapon;
	}

	/**
	 * Reads stageCount, skips one sample, then reads stageCount - 1 records. Each record is kept
	 * only if its first sample is nonzero and its point count is above zero, and every coordinate
	 * is a pair of samples with the high byte first (1 and 44 give 300).
	 */
	public void loadLevelData() {
		GameCanvas.loadStage(LevelScreen.levelIndex, spawnLevel);
		final int stageCount = GameCanvas.readSample();
		GameCanvas.readSample();
		final Stack stack = new Stack();
		for (int index = 0; index < stageCount - 1; ++index) {
			if (GameCanvas.readSample() != 0x0) {
				int count = GameCanvas.readSample();
				if (count != 0) {
					final short[][] positions = new short[2][];
					positions[0] = new short[count];
					positions[1] = new short[count];
					final byte[] flags = new byte[count];
					short width = 0;
					short height = 0;
					short third = 0;
					for (int j = 0; j < count; ++j) {
						if (j == 0) {
							// The first point gives the record's width and height and, shifted
							// right by one, the type stored in ShapeData's count; its own flag is
							// always 0.
							width = (short) (GameCanvas.readSample() << 8 | GameCanvas.readSample());
							height = (short) (GameCanvas.readSample() << 8 | GameCanvas.readSample());
							positions[0][j] = width;
							positions[1][j] = height;
							flags[j] = 0x0;
							third = (short) (GameCanvas.readSample() >> 1);
						} else {
							positions[0][j] = (short) (GameCanvas.readSample() << 8 | GameCanvas.readSample());
							positions[1][j] = (short) (GameCanvas.readSample() << 8 | GameCanvas.readSample());
							flags[j] = (byte) (GameCanvas.readSample() >> 1);
						}
					}
					stack.push(new ShapeData(width, height, third, positions[0], positions[1], flags));
				}
			}
		}
		segments = new ShapeData[stack.size()];
		for (int i = 0; i < stack.size(); ++i) {
			segments[i] = (ShapeData) stack.elementAt(i);
		}
		// insertion sort by height
		for (int i = 0; i < segments.length; ++i) {
			ShapeData shape = segments[i];
			int j = i - 1;
			while (j >= 0 && segments[j].height > shape.height) {
				segments[j + 1] = segments[j];
				--j;
			}
			segments[j + 1] = shape;
		}
		// The sample reader is rewound once all records are read.
		GameCanvas.rewindSamples();
		spawnIndex = 0;
		spawnStack = new Stack();
		// Pushes copies in ascending height order, so spawnIndex ends equal to segments.length.
		for (int index = spawnIndex; index < segments.length; ++index) {
			final ShapeData shape = segments[index];
			final ShapeData copy = new ShapeData(shape.width, shape.height, shape.count, shape.xPositions, shape.yPositions, shape.flags);
			spawnStack.push(copy);
			++spawnIndex;
		}
	}

	/**
	 * The menu sees every key first. The runner gets the key only while menu.state is -1;
	 * otherwise its held movement flags are cleared so none stays on.
	 */
	public void keyPressed(final int key) {
		menu.keyPressed(key);
		if (menu.state == -1) {
			runner.pressKey(key);
		} else {
			runner.crouchHeld = false;
			runner.jumpHeld = false;
			runner.movingRight = false;
			runner.movingLeft = false;
		}
		switch (key) {
		// Resuming from a pause turns pausedAt from a start time into the elapsed pause length,
		// which update() adds to the board timer once pauseAdjust is set.
		case -22: {
			if (!menu.idle && !menu.panelOpen) {
				pausedAt = System.currentTimeMillis() - pausedAt;
				pauseAdjust = true;
			}
			break;
		}
		case -21: {
			// While the panel is open, this key restarts the pause timestamp instead.
			if (menu.panelOpen) {
				pausedAt = System.currentTimeMillis();
			}
			if (!menu.idle && !menu.panelOpen) {
				pausedAt = System.currentTimeMillis() - pausedAt;
				pauseAdjust = true;
			}
			break;
		}
		case -20:
		case 53: {
			// Key 53, the 5 key in MIDP key codes, attacks with the current weapon. A change of
			// type resets the attack phase, and the attack ticks only while the menu is idle.
			weaponSelection[0] = currentWeapon(weapons);
			final int previousType = runner.attacker.type;
			runner.attacker.type = weaponSelection[0];
			// Changing the attack type restarts its phase from slotX.
			if (previousType != runner.attacker.type) {
				runner.attacker.phase = runner.attacker.slotX;
			}
			if (menu.idle) {
				runner.tickAttack();
			}
			if (!menu.idle && !menu.panelOpen) {
				pausedAt = System.currentTimeMillis() - pausedAt;
				pauseAdjust = true;
			}
			break;
		}
		// Key 57, the 9 key in MIDP key codes, sets quitRequested.
		case 57: {
			quitRequested = true;
			break;
		}
		}
	}

	@Override
	public void keyReleased(final int key) {
		menu.keyReleased(key);
		if (menu.state == -1) {
			runner.releaseKey(key);
		} else {
			runner.crouchHeld = false;
			runner.jumpHeld = false;
			runner.movingRight = false;
			runner.movingLeft = false;
		}
	}
}
