/*
 * Checks the level rules in a running LevelScreen: weapon colours against shield cells, spawning,
 * the hit count that stops the shield, the penalty after ten seconds, beating the boss and each
 * level's enemy damage. Each test enters its level through Game.level, then places the runner or
 * sets Board fields directly and polls the statics until the rule shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules of a level, through a LevelScreen running in the game. */
public class LevelRulesTest extends Game {

	@Test
	public void theBeamAndTheRedWaveClearCellsOfTheirColour() {
		LevelScreen screen = level(0);
		Board board = board();
		// Cell 0 holds 5, the beam type the runner starts with, as the later assertion on
		// attacker.type confirms.
		assertEquals(5, Board.cells[0].state);
		underCell(0);
		fire();
		waitFor("the beam's hit", () -> board.hitCount == 1);
		assertEquals(5, LevelScreen.runner.attacker.type);

		// The red ball, type 5, gives weapon 0, which matches cell 2's state 0.
		Effect redBall = ball(5);
		moveRunner(redBall.position.getX(), redBall.position.getY());
		waitFor("the red weapon", () -> screen.currentWeapon(screen.weapons) == 0);
		assertEquals(0, Board.cells[2].state);
		underCell(2);
		fire();
		// Each hit adds 234, so two hits give 468.
		waitFor("the red wave's hit", () -> board.hitCount == 2 && LevelScreen.score == 2 * 234);
		assertEquals(0, LevelScreen.runner.attacker.type);
	}

	@Test
	public void spawnedBallsTakeTheirImagesAndOnlyABallBelowTheViewIsDropped() {
		LevelScreen screen = level(0);
		MainCanvas game = game();
		// Pausing keeps the game thread off the layers while spawnObjects runs on this thread;
		// finally resumes it even if an assertion fails.
		game.hideNotify();
		try {
			sleep(200);
			short[] none = {};
			screen.spawnStack.push(new ShapeData(40, 100, 52, none, none, null));
			screen.spawnStack.push(new ShapeData(60, 100, 51, none, none, null));
			// y 900 lies below the view; the two balls at y 100 should keep coinImages 3 and 4 for
			// types 51 and 52.
			screen.spawnStack.push(new ShapeData(80, 900, 4, none, none, null));
			screen.spawnObjects();
			// Indexed by ball type, so 53 slots cover type 52.
			Image[] found = new Image[53];
			for (int i = 0; i < MainCanvas.layers[1].size(); i++) {
				Sprite ball = (Sprite) MainCanvas.layers[1].elementAt(i);
				assertTrue("the ball below the view is dropped", ball.position.getY() != 900);
				found[ball.type] = ball.image;
			}
			assertSame("the ball after the dropped one stays", LevelScreen.coinImages[3], found[51]);
			assertSame(LevelScreen.coinImages[4], found[52]);
		} finally {
			game.showNotify();
		}
	}

	@Test
	public void nineHitsStopTheShield() {
		level(0);
		Board board = board();
		press(LEFT_SOFT);
		// The update after the key clears idle; before it, Continue would also fire from where the runner stands.
		waitFor("the pause panel, which rests the board", () -> LevelScreen.menu.panelOpen && !LevelScreen.menu.idle);
		// Eight hits are already counted and the deadline lies ten seconds ahead, so closing the
		// panel cannot trigger the timeout; the next hit is the ninth.
		board.hitCount = 8;
		board.lastHitTime = System.currentTimeMillis() + 10000L;
		press(CONFIRM);
		underCell(0);
		fire();
		waitFor("the shield to stop", () -> board.stopped && LevelScreen.levelComplete);
		for (int i = 0; i < Board.cells.length; i++) {
			// A stopped shield leaves every cell in phase 4.
			assertEquals(4, Board.cells[i].phase);
		}
	}

	@Test
	public void tenSecondsWithoutAHitMoveThePatternOnAndCostHealth() {
		level(0);
		Board board = board();
		underCell(0);
		fire();
		waitFor("a hit", () -> board.hitCount == 1);
		// Setting lastHitTime before currentTime makes the next update see an expired deadline:
		// the pattern moves to frame 1, the hit count resets, and health drops by 166 from 500.
		board.lastHitTime = board.currentTime - 1;
		waitFor("the pattern to move on", () -> board.frameIndex == 1 && LevelScreen.runner.health < 500);
		assertEquals(0, board.hitCount);
		assertEquals(500 - 166, LevelScreen.runner.health);
	}

	@Test
	public void beatingTheBossShowsVictoryUnlocksTheNextLevelAndFliesToItsIntro() {
		MainCanvas.dataStore.highScore = 0;
		MainCanvas.dataStore.bestScores[0] = 0;
		MainCanvas.dataStore.save();
		level(0);
		// The boss's health changes 100 times, and each change adds 585, for 58500 in total.
		beamTheBossUntil("the boss to be beaten", () -> LevelScreen.menu.state == 7);
		assertEquals("585 for each change of its health", 100 * 585, LevelScreen.score);
		// Beating level 0 raises highScore to 1 and saves the score as bestScores[0].
		waitFor("the unlocked level saved", () -> saved().highScore == 1);
		assertTrue("the high-score line", LevelScreen.menu.previewing);
		assertEquals(100 * 585, saved().bestScores[0]);
		press(CONFIRM);
		waitFor("the next level's intro", () -> page() == 7 && pageScreen().showingIntro && pageScreen().levelIndex == 1);
	}

	/** The boss reaches out with an arm only now and then, at random: its wait is a long one. */
	@Test
	public void theEnemyOfEachLevelHurtsTheRunner() {
		// Type 13 is hurt at the tip of whichever arm is out, type 11 through its first walker,
		// and any other enemy at its body.
		for (int index = 0; index < 3; index++) {
			level(index);
			Enemy enemy = enemy();
			waitFor("level " + (index + 1) + "'s enemy to hurt", () -> {
				if (enemy.type == 13) {
					Sprite arm = enemy.armSide == 2 ? enemy.armRight : enemy.armLeft;
					if (enemy.armSide != 0) {
						moveRunner(arm.position.getX() + (enemy.armSide == 2 ? arm.frameWidth : 0), arm.position.getY() - (arm.frameHeight >> 1));
					}
				} else if (enemy.type == 11) {
					moveRunner(Enemy.walkers[0].position.getX(), Enemy.walkers[0].position.getY());
				} else {
					moveRunner(enemy.position.getX(), enemy.position.getY());
				}
				return LevelScreen.runner.health < 500;
			}, 60000);
		}
	}
}
