/*
 * Drives the shared MIDlet through fourteen player-facing jobs, one per test, using the helpers
 * inherited from Game. Each test presses keys on MainCanvas and then polls shared state (the page
 * index from page(), LevelScreen statics, MainCanvas.dataStore and the record read back by
 * saved()) until the expected screen or value appears, failing after the timeout. All tests share
 * one MIDlet, which start() launches only when none is running, so most tests first move to a
 * known scene with mainMenu, level or switchTo rather than relying on where the previous test
 * stopped. Job 8 ends the MIDlet and relaunches it, and job 14 does the same.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** One test for each job of ../shared/JOBS.md, through the MIDlet running in MicroEmulator. */
public class JobsTest extends Game {

	@Test
	public void job01_startShowsTheSplashAndAKeySkipsToTheStory() {
		// The two flags are filled only on the first start that reaches the story, so this check
		// still holds when an earlier test already started the game.
		start();
		assertTrue("the splash with its intro, title and outro images", splashImagesLoaded);
		assertTrue("the story after a key", storyAfterKey);
		// The game thread must still be alive after the key skipped the splash.
		assertTrue(Robinsons.gameThread.isAlive());
	}

	@Test
	public void job02_storyTurnsItsPagesThenOpensTheMainMenu() {
		MainCanvas game = game();
		// Index 8 of pages is the story; switchTo first waits for the previous scene to finish
		// entering.
		switchTo(new PageScreen(game, 8, false, 0, -1));
		waitFor("the story", () -> page() == 8);
		PageScreen story = pageScreen();
		// With more than one page, turning pages is actually exercised.
		assertTrue(story.pageCount > 1);
		// After the last page, one more confirm leaves the story for the main menu, page 0.
		turnToTheLastPage(story);
		press(CONFIRM);
		waitFor("the main menu", () -> page() == 0);

		// Second pass: from the story's first page, the left soft key also returns to the main
		// menu.
		switchTo(new PageScreen(game, 8, false, 0, -1));
		waitFor("the story", () -> page() == 8);
		press(LEFT_SOFT);
		waitFor("the main menu after the left soft key", () -> page() == 0);
	}

	@Test
	public void job03_mainMenuMovesTheCursorAndOpensTheEntry() {
		PageScreen menu = mainMenu(false);
		// Six presses from entry 0 would reach 6 if the cursor did not stop, so an answer other
		// than 4 would show wrapping or overrun.
		pressAndSettle(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals("the cursor stops on About", 4, menu.currentPage.selected);
		// pressAndSettle waits until the event queue is empty, so selected is read after the keys
		// are handled: 4 minus two UPs gives 2.
		pressAndSettle(UP, UP);
		assertEquals(2, menu.currentPage.selected);
		press(CONFIRM);
		waitFor("Settings", () -> page() == 1);
	}

	@Test
	public void job04_levelSelectStartsOnlyUnlockedLevels() {
		// With highScore 0, only the first level should be open, which the select reports as
		// Page.unlockedCount 0.
		MainCanvas.dataStore.highScore = 0;
		mainMenu(false);
		press(CONFIRM);
		waitFor("the level select", () -> page() == 7);
		PageScreen select = pageScreen();
		assertEquals(0, Page.unlockedCount);
		// RIGHT selects the second level (index 1); confirming it leaves phase at 0 and the screen
		// on page 7.
		pressAndSettle(RIGHT, CONFIRM);
		assertEquals(1, select.currentPage.selected);
		assertEquals("a locked level does not start", 0, select.phase);
		assertEquals(7, page());
		press(LEFT_SOFT);
		waitFor("the main menu", () -> page() == 0);

		press(CONFIRM);
		waitFor("the level select", () -> page() == 7);
		// The selection is back on the first level, index 0, so confirm starts LevelScreen with
		// levelIndex 0.
		press(CONFIRM);
		MainCanvas game = game();
		waitFor("level 1", () -> game.currentScene instanceof LevelScreen && LevelScreen.levelIndex == 0);
	}

	@Test
	public void job05_settingsToggleSoundAndTutorialAndSaveThem() {
		MainCanvas.dataStore.sfxOn = false;
		PageScreen settings = mainMenu(false);
		// The record starts as the settings do, so each wait below sees the game's own save.
		MainCanvas.dataStore.save();
		// Two DOWNs from entry 0 reach entry 2, Settings, as in job 3.
		press(DOWN, DOWN, CONFIRM);
		waitFor("Settings", () -> page() == 1);
		// The cursor opens on the first checkbox, sound, so confirm turns sfxOn from false to
		// true; the game saves it, and saved() polls the record.
		press(CONFIRM);
		waitFor("sound on saved", () -> saved().sfxOn);
		assertTrue(MainCanvas.dataStore.sfxOn);
		assertTrue(settings.checked[0]);
		// The second checkbox drives vibrationOn, the same flag that mainMenu(true) uses for the
		// tutorial.
		press(DOWN, CONFIRM);
		waitFor("the tutorial on saved", () -> saved().vibrationOn);
		assertTrue(MainCanvas.dataStore.vibrationOn);
		assertTrue(settings.checked[1]);
		// Toggling the second box must not change the saved sound value.
		assertTrue(saved().sfxOn);

		// UP returns to the sound box, and confirm turns it back off.
		press(UP, CONFIRM);
		waitFor("sound off saved", () -> !saved().sfxOn);
		assertFalse(MainCanvas.dataStore.sfxOn);
		assertFalse(settings.checked[0]);
	}

	@Test
	public void job06_helpAndAboutTurnTheirPagesAndGoBack() {
		PageScreen pages = mainMenu(false);
		// Three DOWNs reach entry 3, Help, page 2.
		press(DOWN, DOWN, DOWN, CONFIRM);
		waitFor("Help", () -> page() == 2);
		assertTrue(pages.pageCount > 1);
		press(CONFIRM);
		// pageIndex counts from 1, and the second page sits a whole pageHeight down.
		waitFor("the second page", () -> pages.pageIndex == 2 && pages.scrollOffset == pages.pageHeight);
		// On a later page, the left soft key turns back a page instead of leaving.
		press(LEFT_SOFT);
		waitFor("the first page", () -> pages.pageIndex == 1 && pages.scrollOffset == 0);
		// On the first page, the left soft key returns to the main menu.
		press(LEFT_SOFT);
		waitFor("the main menu", () -> page() == 0);

		// The main menu still has Help selected, so one DOWN reaches About, entry 4, page 3.
		press(DOWN, CONFIRM);
		waitFor("About", () -> page() == 3);
		turnToTheLastPage(pages);
		press(CONFIRM);
		waitFor("the main menu after the last page", () -> page() == 0);
	}

	@Test
	public void job07_highScoresShowTheSavedBestScores() {
		// The test edits the stored record, then loads it into the game's shared SaveData so the
		// High scores page builds its labels from it.
		SaveData saved = saved();
		saved.bestScores[1] = 4680;
		saved.save();
		MainCanvas.dataStore.load();
		PageScreen scores = mainMenu(false);
		// From entry 0, one DOWN selects entry 1, which opens page 6.
		press(DOWN, CONFIRM);
		waitFor("High scores", () -> page() == 6);
		// counterLabels[1] is bestScores[1] shown as text.
		assertEquals("4680", scores.counterLabels[1]);
	}

	@Test
	public void job08_exitAsksAndEndsTheMidlet() {
		mainMenu(false);
		// The left soft key on the main menu asks the exit question, page 4; a second left soft
		// key answers no.
		press(LEFT_SOFT);
		waitFor("the exit question", () -> page() == 4);
		press(LEFT_SOFT);
		waitFor("back to the main menu", () -> page() == 0);
		press(LEFT_SOFT);
		waitFor("the exit question", () -> page() == 4);
		// Keeps the ending instance so it can be checked after Robinsons drops it.
		MainCanvas ended = game();
		press(CONFIRM);
		waitFor("the MIDlet to end", () -> Robinsons.mainGame == null);
		assertFalse(ended.running);
		// mainGame is now null, so start() launches a fresh MIDlet and later tests get a new
		// MainCanvas.
		assertNotSame(ended, start());
	}

	@Test
	public void job09_catchingABallAndFiringHitsTheShieldCellOfItsColour() {
		level(0);
		LevelScreen screen = (LevelScreen) game().currentScene;
		Player2 runner = LevelScreen.runner;
		int startX = runner.position.getX();
		// The key is held without a release, so the runner keeps moving until the position has
		// changed.
		game().keyPressed(RIGHT);
		waitFor("the runner to move right", () -> runner.position.getX() > startX);
		game().keyReleased(RIGHT);

		// Touching the type-4 ball switches the current weapon to 1, which matches cell 1's state
		// 1.
		Effect yellowBall = ball(4);
		moveRunner(yellowBall.position.getX(), yellowBall.position.getY());
		waitFor("the yellow weapon", () -> screen.currentWeapon(screen.weapons) == 1);
		Board board = board();
		assertEquals(1, Board.cells[1].state);
		underCell(1);
		fire();
		// One hit scores 234 points.
		waitFor("the hit", () -> board.hitCount == 1 && LevelScreen.score == 234);
		assertEquals(1, runner.attacker.type);
	}

	@Test
	public void job10_tutorialFollowsTheProgressAndEndsInTheLevelSelect() {
		// The tutorial flag is on, so confirm on entry 0 enters level 1 at once with tutorial
		// message state 2, skipping the level select.
		mainMenu(true);
		press(CONFIRM);
		MainCanvas game = game();
		waitFor("level 1 at once", () -> game.currentScene instanceof LevelScreen && LevelScreen.menu != null
				&& LevelScreen.menu.state == 2);
		// Each confirm closes the current message; the next state (3, then 4) appears only after
		// the player does that step.
		press(CONFIRM);
		LevelScreen screen = (LevelScreen) game.currentScene;
		Effect yellowBall = ball(4);
		moveRunner(yellowBall.position.getX(), yellowBall.position.getY());
		waitFor("the weapon message", () -> LevelScreen.menu.state == 3 && screen.currentWeapon(screen.weapons) == 1);
		press(CONFIRM);
		underCell(1);
		fire();
		waitFor("the shield message", () -> LevelScreen.menu.state == 4);
		press(CONFIRM);
		// The blue ball, type 6, gives weapon 5, the beam that beamTheBossUntil fires.
		Effect blueBall = ball(6);
		moveRunner(blueBall.position.getX(), blueBall.position.getY());
		waitFor("the blue weapon", () -> screen.currentWeapon(screen.weapons) == 5);
		beamTheBossUntil("the boss message", () -> LevelScreen.tutorialStep == 4);
		assertTrue(LevelScreen.tutorialSteps[3]);
		press(CONFIRM);
		// Closing the last message opens the level select, and the tutorial flag is cleared both
		// in memory and in the record.
		waitFor("the level select", () -> page() == 7);
		assertFalse(MainCanvas.dataStore.vibrationOn);
		assertFalse(saved().vibrationOn);
	}

	@Test
	public void job11_pausePanelOffersItsEntries() {
		level(0);
		MenuScreen panel = LevelScreen.menu;
		// Panel entries as this walk uses them: 0 Continue, 1 objective, 2 retry, 3 main menu, 4
		// sound. Each question opens with its cursor on 1, No.
		press(LEFT_SOFT);
		waitFor("the panel", () -> panel.panelOpen);
		press(CONFIRM);
		waitFor("Continue", () -> !panel.panelOpen);
		// The panel cursor restarts at 0 when reopened, so a single DOWN reaches the objective.
		press(LEFT_SOFT, DOWN, CONFIRM);
		waitFor("the objective", () -> panel.helpOpen);
		// Confirm closes the objective, leaving the cursor on 1, and DOWN then selects retry.
		press(CONFIRM, DOWN, CONFIRM);
		waitFor("the retry question", () -> !panel.helpOpen && panel.hasChosenB && panel.cursorIndex == 1);
		press(CONFIRM);
		waitFor("No", () -> !panel.hasChosenB && panel.panelOpen);
		boolean sound = MainCanvas.dataStore.sfxOn;
		// The cursor is still on retry (2), so two DOWNs reach sound (4).
		press(DOWN, DOWN, CONFIRM);
		waitFor("Sound", () -> MainCanvas.dataStore.sfxOn != sound && panel.soundOn != sound);
		press(UP, CONFIRM);
		waitFor("the main menu question", () -> panel.hasChosenA);
		// UP moves the question's cursor from No (1) to Yes (0).
		press(UP, CONFIRM);
		waitFor("the main menu", () -> page() == 0);

		level(0);
		MenuScreen again = LevelScreen.menu;
		LevelScreen before = (LevelScreen) game().currentScene;
		// Retry is entry 2; UP picks Yes, which must build a new LevelScreen and a new MenuScreen.
		press(LEFT_SOFT, DOWN, DOWN, CONFIRM, UP, CONFIRM);
		waitFor("the level to start again", () -> game().currentScene instanceof LevelScreen
				&& game().currentScene != before && LevelScreen.menu != again);
	}

	@Test
	public void job12_gameOverOffersRetryAndMainMenu() {
		level(0);
		MenuScreen list = LevelScreen.menu;
		// Zero health makes the runner die (state 2), which opens the game-over list.
		LevelScreen.runner.health = 0;
		waitFor("the runner to die", () -> LevelScreen.runner.state == 2);
		waitFor("the list", () -> list.listOpen);
		// List entry 0 is retry; its question opens on No (subIndex 1), and the next confirm
		// answers it.
		press(CONFIRM);
		waitFor("the retry question", () -> list.hasSelectedB && list.subIndex == 1);
		press(CONFIRM);
		waitFor("No", () -> !list.hasSelectedB);
		// DOWN selects the main menu entry, and UP then confirm answers Yes.
		press(DOWN, CONFIRM);
		waitFor("the main menu question", () -> list.hasSelectedA);
		press(UP, CONFIRM);
		waitFor("the main menu", () -> page() == 0);
	}

	@Test
	public void job13_interruptionPausesAndResumes() {
		PageScreen menu = mainMenu(false);
		MainCanvas game = game();
		// hideNotify pauses the canvas at once.
		game.hideNotify();
		assertTrue(game.paused);
		// A pause of a moment, long enough for the game loop's wait to be compiled.
		sleep(1000);
		// Resuming clears paused but leaves the page's paused overlay up until a key closes it.
		game.showNotify();
		assertFalse(game.paused);
		assertTrue("the paused overlay", menu.paused);
		press(CONFIRM);
		waitFor("the overlay to close", () -> !menu.paused);
		assertEquals(0, page());

		level(0);
		game.hideNotify();
		// In a level, an interruption opens the pause panel instead of an overlay.
		game.showNotify();
		assertTrue("the pause panel", LevelScreen.menu.panelOpen);
	}

	@Test
	public void job14_savedDataComesBackAfterARestart() throws Exception {
		mainMenu(false);
		MainCanvas.dataStore.highScore = 2;
		MainCanvas.dataStore.bestScores[2] = 999;
		MainCanvas.dataStore.sfxOn = false;
		MainCanvas.dataStore.save();
		// The in-memory values differ from the saved ones, so the assertions after the restart
		// pass only if the new start reads the record.
		MainCanvas.dataStore.highScore = 0;
		MainCanvas.dataStore.bestScores[2] = 0;
		MainCanvas.dataStore.sfxOn = true;
		press(LEFT_SOFT);
		waitFor("the exit question", () -> page() == 4);
		press(CONFIRM);
		waitFor("the MIDlet to end", () -> Robinsons.mainGame == null);
		start();
		assertEquals(2, MainCanvas.dataStore.highScore);
		assertEquals(999, MainCanvas.dataStore.bestScores[2]);
		assertFalse(MainCanvas.dataStore.sfxOn);
		assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("prefs"));
	}

	/** Turns a text page with confirm, one page at a time, up to its last page. */
	static void turnToTheLastPage(PageScreen pages) {
		// pageIndex starts at 1, so the loop makes pageCount - 1 turns; for pageCount 3 it waits
		// for pages 2 and 3.
		for (int turned = 2; turned <= pages.pageCount; turned++) {
			final int expected = turned;
			press(CONFIRM);
			waitFor("page " + expected, () -> pages.pageIndex == expected);
		}
	}
}
