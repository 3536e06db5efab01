import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator's Headless on a thread of the test JVM, as
 * ../shared/HOST.md describes, and drives it through MainCanvas's own key handling.
 */
public class Game {

	public static final int CONFIRM = 53, LEFT_SOFT = -21, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

	/** What the first start showed: the splash with its images, and the story page soon after a key. */
	public static boolean splashImagesLoaded, storyAfterKey;

	/** Starts the MIDlet unless it runs, skips the splash with a key and waits for the story. */
	public static synchronized MainCanvas start() {
		if (Robinsons.mainGame == null || !Robinsons.mainGame.running) {
			Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "Robinsons"}));
			host.setDaemon(true);
			host.start();
			waitFor("the MIDlet to start", () -> Robinsons.mainGame != null && Robinsons.gameThread != null);
			boolean images = poll(() -> MainCanvas.introImage != null && MainCanvas.titleImage != null && MainCanvas.outroImage != null);
			boolean splash = MainCanvas.splashActive;
			Robinsons.mainGame.keyPressed(CONFIRM);
			waitFor("the story page", () -> page() == 8);
			if (!storyAfterKey) {
				splashImagesLoaded = images && splash;
				storyAfterKey = System.currentTimeMillis() < Robinsons.mainGame.timelineStart;
			}
		}
		return Robinsons.mainGame;
	}

	public static MainCanvas game() {
		return start();
	}

	/** Presses and releases each key in turn, as the phone delivers them. */
	public static void press(int... keys) {
		for (int key : keys) {
			game().keyPressed(key);
			game().keyReleased(key);
		}
	}

	/** Presses keys and waits until the game loop has taken them and run a few more frames. */
	public static void pressAndSettle(int... keys) {
		press(keys);
		waitFor("the keys to be taken", () -> game().eventQueue.isEmpty());
		sleep(300);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, 15000);
	}

	public static void waitFor(String what, BooleanSupplier condition, long timeout) {
		MainCanvas game = Robinsons.mainGame;
		assertTrue("timed out waiting for " + what + (game == null ? "" : " in " + game.currentScene + ", page " + page()), poll(condition, timeout));
	}

	public static boolean poll(BooleanSupplier condition) {
		return poll(condition, 15000);
	}

	public static boolean poll(BooleanSupplier condition, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.getAsBoolean()) {
					return true;
				}
			} catch (RuntimeException e) {
				// state read while the game thread replaces it: try again
			}
			sleep(20);
		}
		return false;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The index in pages of the current PageScreen's page, or -1 in another scene. */
	public static int page() {
		Scene scene = Robinsons.mainGame == null ? null : Robinsons.mainGame.currentScene;
		if (!(scene instanceof PageScreen) || Robinsons.mainGame.pendingScene != null) {
			return -1;
		}
		PageScreen screen = (PageScreen) scene;
		for (int i = 0; i < screen.pages.length; i++) {
			if (screen.pages[i] != null && screen.pages[i] == screen.currentPage) {
				return i;
			}
		}
		return -1;
	}

	public static PageScreen pageScreen() {
		return (PageScreen) game().currentScene;
	}

	/** Switches scenes as the game does, once the scene before has finished entering. */
	public static void switchTo(Scene scene) {
		waitFor("the scene before to enter", () -> game().pendingScene == null);
		game().switchScene(scene);
	}

	/** Opens the main menu as MenuScreen's command 7 does, with the tutorial flag as given. */
	public static PageScreen mainMenu(boolean tutorial) {
		MainCanvas game = game();
		MainCanvas.dataStore.vibrationOn = tutorial;
		switchTo(new PageScreen(game, 0, false, 0, -1));
		waitFor("the main menu", () -> page() == 0 && pageScreen().counterLabels != null);
		return pageScreen();
	}

	/** Starts a level as the level select's command 3 does, and leaves its objective text. */
	public static LevelScreen level(int index) {
		MainCanvas game = game();
		MainCanvas.dataStore.vibrationOn = false;
		switchTo(new LevelScreen(game, index, 1, true));
		waitFor("the level", () -> game.currentScene instanceof LevelScreen && game.pendingScene == null
				&& ((LevelScreen) game.currentScene).extraIcon != null);
		press(CONFIRM);
		waitFor("the objective text to close", () -> LevelScreen.menu.idle);
		return (LevelScreen) game.currentScene;
	}

	public static Board board() {
		return (Board) MainCanvas.layers[0].elementAt(0);
	}

	public static Enemy enemy() {
		return (Enemy) MainCanvas.layers[4].elementAt(0);
	}

	/**
	 * Fires once the game takes keys for the runner and its weapon is ready again. A message that
	 * render has just put up leaves idle as the last update set it, so the message must be closed.
	 */
	public static void fire() {
		Weapon weapon = LevelScreen.runner.attacker;
		waitFor("the runner ready to fire", () -> LevelScreen.menu.state < 0 && LevelScreen.menu.idle
				&& !weapon.isBusy() && weapon.timer >= weapon.interval);
		press(CONFIRM);
	}

	/** Stops the shield, then beams the boss from under it whenever the beam is in, until done. */
	public static void beamTheBossUntil(String what, BooleanSupplier done) {
		board().stop();
		waitFor(what, () -> {
			moveRunner(enemy().position.getX(), LevelScreen.runner.floorLimit);
			if (LevelScreen.menu.idle && !LevelScreen.runner.attacker.active) {
				press(CONFIRM);
			}
			return done.getAsBoolean();
		});
	}

	/**
	 * The record the game saved last, read as the next start reads it. A read that meets the game
	 * writing the file fails inside load and leaves SaveData's defaults, so it is read again. The
	 * game runs first: it fills an empty store, which load would otherwise fill with this -1.
	 */
	public static SaveData saved() {
		game();
		SaveData saved = new SaveData();
		waitFor("the saved record to be read", () -> {
			saved.highScore = -1;
			saved.load();
			return saved.highScore >= 0;
		});
		return saved;
	}

	/** Puts the runner where the player could have moved it. */
	public static void moveRunner(int x, int y) {
		LevelScreen.runner.position.setX(x);
		LevelScreen.runner.position.setY(y);
	}

	/** Puts the runner under a cell, at the floor the shield leaves it. */
	public static void underCell(int index) {
		Board.Cell cell = Board.cells[index];
		moveRunner(cell.position.getX() + (cell.frameWidth >> 1), LevelScreen.runner.floorLimit);
	}

	/** The weapon ball of the given type that the stage placed. */
	public static Effect ball(int type) {
		for (int i = 0; i < MainCanvas.layers[1].size(); i++) {
			Effect ball = (Effect) MainCanvas.layers[1].elementAt(i);
			if (ball.type == type && !ball.animated && ball.position.moveStepsY == 0) {
				return ball;
			}
		}
		throw new AssertionError("no ball of type " + type);
	}
}
