/*
 * Checks the game classes the jobs build on: SaveData records, Position's fixed point,
 * TextRenderer wrapping and drawing, Sprite frame modes, Board taps and pattern frames, the pack,
 * palette and stage readers, Weapon timing, PageScreen paging and MenuScreen commands. Most tests
 * create objects directly and call them on the test thread. A few go through the running game:
 * they switch PageScreens, or save through MainCanvas.dataStore and then write the game's own
 * settings back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on. The game waits on its main menu, which uses none of the shared
 * statics (Board, the chunk and sample readers) these tests fill.
 */
public class RulesTest extends Game {

	@BeforeClass
	public static void waitOnTheMainMenu() {
		// Runs once for the class, before any test.
		mainMenu(false);
	}

	@Test
	public void saveDataRoundTripsAndAShortRecordKeepsWhatWasRead() throws Exception {
		SaveData data = new SaveData();
		data.musicOn = false;
		data.sfxOn = true;
		data.vibrationOn = false;
		data.highScore = 2;
		data.level = 1;
		data.levelScores[2] = 7;
		data.bestScores[0] = 1170;
		data.save();
		SaveData read = new SaveData();
		read.load();
		assertFalse(read.musicOn);
		assertTrue(read.sfxOn);
		assertFalse(read.vibrationOn);
		assertEquals(2, read.highScore);
		assertEquals(1, read.level);
		assertEquals(7, read.levelScores[2]);
		assertEquals(1170, read.bestScores[0]);

		RecordStore store = RecordStore.openRecordStore("prefs", true);
		// This record is shorter than the full layout. load keeps the fields it reached and leaves
		// the rest as they were, so level keeps its -1 default and bestScores[0] keeps 42.
		byte[] shortRecord = {0, 0, 1, 0, 0, 0, 3};
		store.setRecord(1, shortRecord, 0, shortRecord.length);
		store.closeRecordStore();
		SaveData partial = new SaveData();
		partial.bestScores[0] = 42;
		partial.load();
		assertFalse(partial.musicOn);
		assertTrue(partial.vibrationOn);
		assertEquals(3, partial.highScore);
		assertEquals(-1, partial.level);
		assertEquals(42, partial.bestScores[0]);
		// Writes the game's own settings back over the records this test stored.
		MainCanvas.dataStore.save();
	}

	@Test
	public void positionIsFixedPointAndStepsOntoItsTarget() {
		Position position = new Position();
		position.setX(10);
		// setX stores x shifted left 8 bits: 10 × 256 = 2560.
		assertEquals(2560, position.x);
		position.x = -1;
		// getX shifts right arithmetically, so a raw -1 stays -1 rather than becoming 0.
		assertEquals("the shift rounds down", -1, position.getX());

		position.offsetX = 5;
		position.moveTo(105, 20, 0);
		assertEquals("t 0 jumps, less the offset", 100, position.getX());
		assertEquals(20, position.getY());

		// The target is 141 - 5 = 136, reached over four steps; after that moveStepsX is 0 and
		// further steps stay put.
		position.moveTo(141, 20, 4);
		position.step();
		assertTrue(position.getX() > 100 && position.getX() < 136);
		position.step();
		position.step();
		position.step();
		assertEquals(136, position.getX());
		assertEquals(0, position.moveStepsX);
		position.step();
		assertEquals(136, position.getX());
	}

	@Test
	public void textRendererWrapsAtTheWidthAndMeasuresLines() {
		TextRenderer text = game().textRenderer;
		int word = text.measureText("aaaa");
		// The width fits exactly two words, a space and one letter spacing, so "cccc" wraps; one
		// pixel less puts each word on its own line. '|' marks line breaks.
		int width = 2 * word + text.spaceWidth + text.letterSpacing;
		assertEquals("aaaa bbbb|cccc", new String(text.wrapText("aaaa bbbb cccc", width)));
		assertEquals("a line break resets the width", "aaaa|bbbb cccc", new String(text.wrapText("aaaa|bbbb cccc", width)));
		assertEquals("aaaa|bbbb|cccc", new String(text.wrapText("aaaa bbbb cccc", width - 1)));
		// Measuring from offset 0 stops at the first '|', giving the width of "aaaa".
		assertEquals(word, text.measureWidth("aaaa|bbbbbbbb".toCharArray(), 0));
		assertEquals(3 * text.lineHeight + 2, text.measureHeight("a|b|c".toCharArray()));
	}

	@Test
	public void textRendererCentresTheFirstLineBelowTheClipOnItsOwnWidth() {
		TextRenderer text = game().textRenderer;
		String lines = "ii|" + "MMMMMMMMMM";
		Image image = Image.createImage(176, 60);
		Graphics graphics = image.getGraphics();
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 60);
		// The clip starts below the first line, so only the second line is drawn, and the scan
		// finds its leftmost lit column.
		graphics.setClip(0, text.lineHeight + 2, 176, 40);
		text.drawText(graphics, lines, 88, 0, Graphics.HCENTER | Graphics.TOP);
		int[] pixels = new int[176 * 60];
		image.getRGB(pixels, 0, 176, 0, 0, 176, 60);
		int left = 176;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFFFFFF) != 0) {
				left = Math.min(left, i % 176);
			}
		}
		// Offset 3 skips "ii|", so the expected left edge comes from the second line's own width;
		// 3 pixels of tolerance allow for glyph edges.
		int start = 88 - (text.measureWidth(lines.toCharArray(), 3) >> 1);
		assertTrue("the second line starts at " + left + ", not near " + start, left >= start && left <= start + 3);
	}

	@Test
	public void spriteFrameModesHoldLoopAndBounce() {
		Image strip = Image.createImage(30, 10);
		// A 30-pixel strip cut into 3 frames gives frames 10 wide. Mode 0 holds the last frame,
		// mode 1 wraps, and mode 2 reverses at the ends.
		Sprite hold = new Sprite(strip, 3, 0);
		Sprite loop = new Sprite(strip, 3, 1);
		Sprite bounce = new Sprite(strip, 3, 2);
		int[] held = new int[5], looped = new int[5], bounced = new int[5];
		for (int i = 0; i < 5; i++) {
			hold.nextFrame();
			loop.nextFrame();
			bounce.nextFrame();
			held[i] = hold.frame;
			looped[i] = loop.frame;
			bounced[i] = bounce.frame;
		}
		assertEquals(10, hold.frameWidth);
		assertArrayEquals(new int[] {1, 2, 2, 2, 2}, held);
		assertArrayEquals(new int[] {1, 2, 0, 1, 2}, looped);
		assertArrayEquals(new int[] {1, 2, 1, 0, 1}, bounced);
	}

	@Test
	public void boardTapClearsAnExactMatchTurnsACompositeAndIgnoresAMiss() {
		// Three cells with one pattern value each: 0, the composite 3, and 5. handleTap takes a
		// cell index and a weapon colour.
		Board board = board(new int[][] {{0}, {3}, {5}});

		board.handleTap(0, 0);
		assertEquals(1, board.hitCount);
		assertEquals(2, Board.cells[0].phase);
		// A hit sets the deadline ten seconds past currentTime.
		assertEquals(board.currentTime + 10000L, board.lastHitTime);

		// Colour 1 removes one component of composite 3, leaving state 0 in phase 3; tapping again
		// with colour 1 leaves it at 0.
		board.handleTap(1, 1);
		assertEquals("one component of a composite leaves the other", 0, Board.cells[1].state);
		assertEquals(3, Board.cells[1].phase);
		board.handleTap(1, 1);
		assertEquals(0, Board.cells[1].state);

		board.handleTap(2, 1);
		assertEquals(5, Board.cells[2].state);
		assertEquals(1, board.hitCount);
		// A tap at y 200 hits no cell and returns -1.
		assertEquals(-1, board.tapAt(0, 200, 5));
		// A point 20 pixels into cell 2 lies in its column; colour 5 matches, so this counts as
		// the second hit.
		assertEquals(2, board.tapColumn(Board.cells[2].position.getX() + 20, 5));
		assertEquals(2, board.hitCount);
	}

	@Test
	public void boardCellsGoOnFromThePatternFrameTheWholeBoardMovedTo() {
		Board board = board(new int[][] {{0, 1, 5}, {0, 1, 5}, {0, 1, 5}});
		for (int i = 0; i < Board.cells.length; i++) {
			// Clears all three cells at once.
			Board.cells[i].setState(10, false);
		}
		board.update(1000, true);
		assertEquals("all three cleared move the board on", 1, board.frameIndex);
		assertEquals(1, Board.cells[0].state);

		board.handleTap(0, 1);
		// Three updates 40 ms apart take the tapped cell to the cleared state 10; at 2700 it takes
		// the third value of its row, 5.
		for (long now = 1040; now <= 1120; now += 40) {
			board.update(now, true);
		}
		assertEquals(10, Board.cells[0].state);
		board.update(2700, true);
		assertEquals("a cleared cell takes its row's next value", 5, Board.cells[0].state);
	}

	/** A board of three cells on blank images, with the given pattern rows. */
	static Board board(int[][] patterns) {
		// Blank images, so only their sizes matter to Board.
		Image cell = Image.createImage(80, 8);
		Image square = Image.createImage(16, 16);
		Image[] cellImages = {cell, cell, cell, cell, cell, cell, cell};
		Image[] squares = {square, square, square, square, square, square};
		Board board = new Board(176, 50, 1, patterns);
		board.setup(square, square, squares, cellImages, new Image[] {cell}, Image.createImage(120, 8), squares);
		return board;
	}

	@Test
	public void gameCanvasReadsPacksPalettesAndStages() throws Exception {
		int[] palette = MainCanvas.loadPalette(1);
		DataInputStream palettes = new DataInputStream(getClass().getResourceAsStream("/0.bin"));
		// The file's first byte counts palette 0's entries, each 3 bytes; skipping them reaches
		// palette 1's count and first RGB.
		palettes.skipBytes(3 * palettes.readUnsignedByte());
		assertEquals(palettes.readUnsignedByte(), palette.length);
		assertEquals(palettes.readUnsignedByte() << 16 | palettes.readUnsignedByte() << 8 | palettes.readUnsignedByte(), palette[0]);

		GameCanvas.loadChunks("/3.bin");
		assertEquals(18, GameCanvas.chunkCount);
		byte[] patched = GameCanvas.loadChunk(16, false, palette);
		GameCanvas.releaseChunks();
		// In the PNG, the 4-byte length sits before "PLTE" and the CRC after the data. The CRC
		// covers the type and the data, so it must match the patched palette.
		int plte = new String(patched, "ISO-8859-1").indexOf("PLTE");
		int size = new DataInputStream(new java.io.ByteArrayInputStream(patched, plte - 4, 4)).readInt();
		assertEquals(palette[0] >> 16 & 0xFF, patched[plte + 4] & 0xFF);
		assertEquals(palette[0] & 0xFF, patched[plte + 6] & 0xFF);
		CRC32 crc = new CRC32();
		crc.update(patched, plte, size + 4);
		assertEquals(crc.getValue(), new DataInputStream(new java.io.ByteArrayInputStream(patched, plte + 4 + size, 4)).readInt() & 0xFFFFFFFFL);
		assertNotNull("a patched PNG still decodes", GameCanvas.decodeImage(patched));

		DataInputStream stages = new DataInputStream(getClass().getResourceAsStream("/1.bin"));
		stages.skipBytes(2 + 3);
		// start and end are 24-bit offsets. Eleven bytes (2 + 3 + 3 + 3) have been read by this
		// point, so skipping start - 11 reaches the stage data.
		int start = stages.readUnsignedShort() << 8 | stages.readUnsignedByte();
		int end = stages.readUnsignedShort() << 8 | stages.readUnsignedByte();
		stages.skipBytes(start - 11);
		GameCanvas.loadStage(0, 1);
		for (int i = start; i < end; i++) {
			assertEquals(stages.readUnsignedByte(), GameCanvas.readSample());
		}
		// Reading past the stage end returns -1; rewindSamples resets the reader for other users.
		assertEquals("the end of the stage", -1, GameCanvas.readSample());
		GameCanvas.rewindSamples();
	}

	@Test
	public void weaponBeamRisesHoldsAndRetractsAndWavesWaitForTheInterval() {
		// Set only for this test and cleared at its end.
		LevelScreen.backgroundImage = Image.createImage(36, 12);
		Image wave = Image.createImage(24, 8);
		Image[] images = {wave, wave, null, Image.createImage(20, 8), null};
		Position at = new Position();
		Weapon beam = new Weapon(5, at, new Position(), 16, images);
		beam.fire();
		int[] stages = new int[46];
		for (int tick = 1; tick <= 45; tick++) {
			// The beam stays in stage 0 through tick 2 and reaches 1 at tick 3. It holds stage 2
			// from tick 6 through 41, returns to 1 at 42, and is inactive from tick 45.
			beam.update(0, at);
			stages[tick] = beam.stage;
			assertEquals("active until tick 45", tick < 45, beam.active);
		}
		assertEquals(0, stages[2]);
		assertEquals(1, stages[3]);
		assertEquals(2, stages[6]);
		assertEquals(2, stages[41]);
		assertEquals(1, stages[42]);
		assertTrue(beam.effects.isEmpty());

		Weapon waves = new Weapon(0, at, new Position(), 16, images);
		waves.fire();
		// The interval allows only one wave, so the second fire adds nothing.
		waves.fire();
		assertEquals("a second shot waits for the interval", 1, waves.effects.size());
		assertEquals(0, ((EnemyWave) waves.effects.peek()).mode);
		LevelScreen.backgroundImage = null;
	}

	@Test
	public void pageScreenCountsEnoughPagesForEachText() {
		// Story, Help and About. Together the two assertions require pageCount to be the title
		// height divided by pageHeight, rounded up: a height of 250 with pageHeight 100 gives 3
		// pages.
		for (int text : new int[] {8, 2, 3}) {
			switchTo(new PageScreen(game(), text, false, 0, -1));
			waitFor("page " + text, () -> page() == text);
			PageScreen pages = pageScreen();
			int height = game().textRenderer.measureHeight(pages.currentPage.title.toCharArray());
			assertTrue("page " + text + " shows all its lines", pages.pageCount * pages.pageHeight >= height);
			assertTrue("page " + text + " has no empty page", (pages.pageCount - 1) * pages.pageHeight < height);
		}
		// Returns to the main menu that the class's other tests expect.
		mainMenu(false);
	}

	@Test
	public void menuScreenCommandsActOnTheOpenLayer() {
		// Built apart from the running scene, so its commands act only on this object and the
		// shared SaveData.
		MenuScreen menu = new MenuScreen(game(), 0, 1);
		menu.keyPressed(CONFIRM);
		assertEquals("confirm dismisses the page", -1, menu.state);
		menu.update();
		assertTrue(menu.idle);

		menu.panelOpen = true;
		// On the panel, command 10 asks the retry question with the cursor on No, 11 answers No,
		// and 6 closes the panel.
		menu.runCommand(10);
		assertTrue(menu.hasChosenB);
		assertEquals(1, menu.cursorIndex);
		assertFalse(menu.hasSelectedB);
		menu.runCommand(11);
		assertFalse(menu.hasChosenB);
		menu.runCommand(6);
		assertFalse(menu.panelOpen);

		menu.listOpen = true;
		// On the list, command 9 asks the main menu question with subIndex 1, and 11 answers it.
		menu.runCommand(9);
		assertTrue(menu.hasSelectedA);
		assertEquals(1, menu.subIndex);
		assertFalse(menu.hasChosenA);
		menu.runCommand(11);
		assertFalse(menu.hasSelectedA);

		boolean sound = MainCanvas.dataStore.sfxOn, vibration = MainCanvas.dataStore.musicOn;
		// Commands 200 and 201 toggle sfxOn and musicOn and save them; the second pair below
		// restores the starting values.
		menu.runCommand(200);
		menu.runCommand(201);
		SaveData saved = saved();
		assertEquals(!sound, saved.sfxOn);
		assertEquals(!sound, menu.soundOn);
		assertEquals(!vibration, saved.musicOn);
		assertEquals(!vibration, menu.vibrateOn);
		menu.runCommand(200);
		menu.runCommand(201);
	}
}
