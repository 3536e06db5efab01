/*
 * Runs the front-end menus. enter() builds a set of Page objects and shows one at a time: openPage
 * pushes the previous page onto pageStack and goBack pops it. keyPressed sends keys to
 * handleActionKey for list and text pages (type 1) or to handleScrollKey for the three-entry
 * carousel (type 2). Both end in runCommand, which turns command numbers into page changes,
 * setting toggles, a new LevelScreen or stopping the game. render draws the same two page types,
 * and the paused flag set by resume lays paintMenu over them until a select key clears it. enter
 * must run before any render or key call, because it creates the pages, sprites and layout values
 * they read.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PageScreen extends Scene
  implements LayoutTable
{
	public MainCanvas game;
	public boolean showingIntro;
	/**
	 * Counts update ticks in phase 0 and is only used to advance the arrow sprites on every third
	 * tick.
	 */
	public int frameCount;
	/**
	 * Picks the carousel's first entry in openPage and which intro string paintIntro shows; every
	 * value from 3 up is treated alike.
	 */
	public int levelIndex;
	public int startPage;
	public int padding;
	public int wrapWidth;
	public int scrollOffset;
	public int lineHeight;
	/**
	 * Cursor and stripe offset below the first list row, lineHeight + 1 pixels for each selected
	 * entry.
	 */
	public int yOffset;
	public int topY;
	public int leftX;
	public int sideX;
	public int titleY;
	public int bottomY;
	public int textHeight;
	public int pageHeight;
	public int linesPerPage;
	public int pageCount;
	public int pageIndex;
	/**
	 * Position in a multi-page text: 0 on the first page, 1 on a middle page, 2 on the last.
	 * paintButtons and handleActionKey choose buttons and actions from it.
	 */
	public int scrollStep;
	/**
	 * Carousel state: 0 while choosing, 1 once an unlocked entry is confirmed, after which the
	 * next paint runs its command.
	 */
	public int phase;
	public boolean dialogOpen;
	/**
	 * Values above -1 make enter redraw the loading screen between steps, and they change what key
	 * -21 and openPage do on carousel pages.
	 */
	public int mode;
	/**
	 * Set to 159 in enter. Buttons are drawn at this x and at 176 - sideMargin, the two bottom
	 * corners that paintBottomBars fills.
	 */
	public int sideMargin;
	/**
	 * Text of the three best scores, drawn on the page whose stringIndex is 17.
	 */
	public String[] counterLabels;
	public Stack pageStack = new Stack();
	public Page currentPage;
	/**
	 * Indexed by command - 100 in runCommand; enter fills entries 0 to 8.
	 */
	public Page[] pages = new Page[10];
	/**
	 * Checkbox states drawn on state 2 pages, one per option. Entry 1 is flipped by both command
	 * 201 and command 400.
	 */
	public boolean[] checked = new boolean[2];
	public Image iconImage;
	public Image cursorImage;
	public Image footerImage;
	public Sprite buttonSprite;
	public Sprite leftArrow;
	public Sprite rightArrow;
	public Sprite fillBar;
  /**
   * Set by resume. While it is set, paint calls add the paintMenu overlay and keys go only to
   * handleMenuKey.
   */
  public boolean paused;

	public PageScreen(MainCanvas game, int startPage, boolean showingIntro, int levelIndex, int mode) {
		this.game = game;
		this.startPage = startPage;
		this.showingIntro = showingIntro;
		this.levelIndex = levelIndex;
		this.mode = mode;
	}
	public void enter() {
		// Modes above -1 redraw the loading screen between each loading stage so progress stays
		// visible.
		if (this.mode > -1)
			game.drawLoadingScreen();

		Runtime.getRuntime().gc();
		GameCanvas.loadChunks("/" + Integer.toString(2) + ".bin");
		// Images are fetched while the chunk file is loaded, and releaseChunks comes only after
		// the last getImage.
		Image leftArrowImage = GameCanvas.getImage(1, true);
		Image rightArrowImage = GameCanvas.getImage(0, true);
		GameCanvas.overlayImage = GameCanvas.getImage(4, true);
		Image fillBarImage = GameCanvas.getImage(5, true);
		this.footerImage = GameCanvas.getImage(3, true);
		this.cursorImage = GameCanvas.getImage(99, true);
		this.iconImage = GameCanvas.getImage(2, true);
		GameCanvas.releaseChunks();
		if (this.mode > -1) {
			game.drawLoadingScreen();
		}

		// buttonSprite frames are chosen in the paint methods as an option's frame minus 41.
		this.buttonSprite = new Sprite(GameCanvas.overlayImage, 8, 0);
		this.leftArrow = new Sprite(leftArrowImage, 2, 1);
		this.rightArrow = new Sprite(rightArrowImage, 2, 1);
		this.fillBar = new Sprite(fillBarImage, 3, 0);
		this.leftArrow.frame = 0;
		this.rightArrow.frame = 1;
		this.sideMargin = 159;
		GameCanvas.loadTitleStrings();
		if (this.mode > -1) {
			game.drawLoadingScreen();
		}

		this.pages[7] = new Page(Tables.levelSelectMenu, Tables.levelSelectMenu.length, 2, 22, 13);
		this.pages[3] = new Page(Tables.textMenu, Tables.textMenu.length, 0, 20, 5, (short)-1, -1);
		this.pages[6] = new Page(Tables.highScoreMenu, Tables.highScoreMenu.length, 0, 17, 2, (short)-1, -1);
		this.pages[8] = new Page(Tables.storyMenu, Tables.storyMenu.length, 0, 19, -1, (short)-1, -1);
		this.pages[4] = new Page(Tables.exitMenu, Tables.exitMenu.length, 3, 11, -1, (short)-1, -1);
		this.pages[5] = new Page(Tables.resetMenu, Tables.resetMenu.length, 3, 12, -1, (short)-1, -1);
		this.pages[2] = new Page(Tables.textMenu, Tables.textMenu.length, 0, 21, -1, (short)-1, -1);
		this.pages[0] = new Page(Tables.mainMenu, Tables.mainMenu.length, 1, 1, -1, (short)-1, -1);
		this.pages[1] = new Page(Tables.settingsMenu, Tables.settingsMenu.length, 2, 18, 3, (short)-1, 2);
		if (this.mode > -1) {
			game.drawLoadingScreen();
		}

		this.phase = 0;
		this.scrollStep = 0;
		// The checkboxes start from the saved sound and vibration flags.
		this.checked[0] = MainCanvas.dataStore.sfxOn;
		this.checked[1] = MainCanvas.dataStore.vibrationOn;
		this.scrollOffset = 0;
		this.lineHeight = game.textRenderer.lineHeight;
		// With lineHeight 10 this is 118/11 - 3 = 7.
		this.linesPerPage = (118 / (game.textRenderer.lineHeight + 1) - 3);
		this.padding = 15;
		// 152 - 30 = 122 pixels, the text column inside the padding on both sides.
		this.wrapWidth = (152 - 2 * this.padding);
		// linesPerPage lines, each followed by a one-pixel gap: 77 pixels for lineHeight 10. Text
		// scrolls by this amount.
		this.pageHeight = (this.linesPerPage * game.textRenderer.lineHeight + this.linesPerPage);
		this.yOffset = 0;
		this.bottomY = (204 - this.footerImage.getHeight());
		this.titleY = 44;
		this.sideX = 16;
		this.leftX = 12;
		this.topY = 26;
		if (this.mode > -1) {
			game.drawLoadingScreen();
		}

		// openPage reads wrapWidth and linesPerPage, so it must come after the layout values
		// above.
		openPage(this.startPage);
		// Strings 22 to 24 are wrapped in place once. paintIntro draws strings[stringIndex +
		// selected] unwrapped, which reaches 22 to 24 for a carousel with stringIndex 22 and
		// selected 0 to 2.
		for (int i = 22; i < 25; i++) {
			GameCanvas.strings[i] = new String(game.textRenderer.wrapText(GameCanvas.strings[i], this.wrapWidth));
		}

		this.counterLabels = new String[3];
		for (int i = 0; i < 3; i++) {
			this.counterLabels[i] = Integer.toString(MainCanvas.dataStore.bestScores[i]);
		}

		if (!game.paused) {
			game.playMidi("menu", true);
		}

		game.queueKeys = true;
		this.dialogOpen = false;
		if (this.mode > -1)
			game.drawLoadingScreen();
	}

	/**
	 * Drops every image, sprite and page reference, including each page's options, then requests a
	 * collection so the memory can be reclaimed.
	 */
	public void exit()
	{
		this.iconImage = null;
		this.footerImage = null;
		this.cursorImage = null;
		if (this.buttonSprite != null) {
			if (this.buttonSprite.image != null) {
				this.buttonSprite.image = null;
			}
			this.buttonSprite = null;
		}
		if (this.leftArrow != null) {
			if (this.leftArrow.image != null) {
				this.leftArrow.image = null;
			}
			this.leftArrow = null;
		}
		if (this.rightArrow != null) {
			if (this.rightArrow.image != null) {
				this.rightArrow.image = null;
			}
			this.rightArrow = null;
		}

		for (int i = 0; i < this.pages.length; i++) {
			if (this.pages[i] != null) {
				if (this.pages[i].options != null) {
					for (int j = 0; j < this.pages[i].options.length; j++) {
						this.pages[i].options[j] = null;
					}
					this.pages[i].options = null;
				}
				if (this.pages[i].sprite != null) {
					if (this.pages[i].sprite.image != null) {
						this.pages[i].sprite.image = null;
					}
					this.pages[i].sprite = null;
				}
				if (this.pages[i].image != null) {
					this.pages[i].image = null;
				}
				this.pages[i] = null;
			}
		}
		if (this.currentPage != null) {
			this.currentPage = null;
		}
		System.gc();
	}

	public void pause()
	{
	}

    /**
     * Resuming puts the screen into the paused state. paintMenu is drawn on top, and handleMenuKey
     * waits for a select key to clear it and restart the menu music.
     */
    public void resume(){
        paused = true;
    }

	/**
	 * Clears the 176 by 204 screen, then draws by page type; any type other than 1 or 2 shows only
	 * the cleared background.
	 */
	public void render(Graphics graphics) {
		graphics.setColor(3224013);
		graphics.fillRect(0, 0, 176, 204);
		switch (currentPage.type) {
		case 1:
			paintStandardPage(graphics);

			break;
		case 2:
			paintIntro(graphics);
		}
	}

	/**
	 * Footer for carousel pages. An option whose frame is 41 or more is drawn with button frame
	 * frame - 41, so frame 45 shows button 4. The right option sits in the left corner, anchored
	 * bottom-right at x 17, and the left option in the right corner, anchored bottom-left at x
	 * 159.
	 */
	public void paintFooter(Graphics graphics)
	{
		if (!paused) {
			paintBottomBars(graphics);
			if (this.currentPage.rightOption.frame >= 41)
			  buttonSprite.drawAnchored(graphics, 176 - sideMargin, 203, currentPage.rightOption.frame - 41, 40);
			if (this.currentPage.leftOption.frame >= 41)
			  buttonSprite.drawAnchored(graphics, sideMargin, 203, currentPage.leftOption.frame - 41, 36);
		}
	}

	/**
	 * Chooses the two corner buttons of a type 1 page. Single-page pages and the page with
	 * stringIndex 1 use fixed frames: 1, 3 or 2 in the left corner, depending on the page, and 4
	 * in the right. Multi-page text takes frames from options by scrollStep: options[3] and
	 * options[0] on the first page, options[1] and options[0] on a middle page, options[1] and
	 * options[2] on the last.
	 */
	public void paintButtons(Graphics graphics) {
		if (!paused) {
			paintBottomBars(graphics);
			if ((pageCount <= 1) || (currentPage.stringIndex == 1)) {
				if (currentPage.stringIndex == 1) {
					this.buttonSprite.drawAnchored(graphics, 176 - sideMargin, 203, 1, 40);
				} else if (currentPage.state == 3) {
					this.buttonSprite.drawAnchored(graphics, 176 - sideMargin, 203, 3, 40);
				} else {
					this.buttonSprite.drawAnchored(graphics, 176 - sideMargin, 203, 2, 40);
				}

				this.buttonSprite.drawAnchored(graphics, sideMargin, 203, 4, 36);
			} else if (this.scrollStep == 0) {
				this.buttonSprite.drawAnchored(graphics, 176 - sideMargin, 203, currentPage.options[3].frame - 41, 40);
				this.buttonSprite.drawAnchored(graphics, sideMargin, 203, currentPage.options[0].frame - 41, 36);
			}
			else
			{
				if (this.scrollStep == 1) {
					this.buttonSprite.drawAnchored(graphics, 176 - sideMargin, 203, currentPage.options[1].frame - 41, 40);
					this.buttonSprite.drawAnchored(graphics, sideMargin, 203, currentPage.options[0].frame - 41, 36);
				} else if (this.scrollStep == 2) {
					this.buttonSprite.drawAnchored(graphics, 176 - sideMargin, 203, currentPage.options[1].frame - 41, 40);
					this.buttonSprite.drawAnchored(graphics, sideMargin, 203, currentPage.options[2].frame - 41, 36);
				}
			}
		}
	}

	/**
	 * Advances both arrow sprites on ticks 0, 3, 6 and so on while the carousel is choosing and
	 * the screen is not paused.
	 */
	public void update(long time) {
		if (!paused) {
			if (phase == 0) {
				if (frameCount % 3 == 0) {
					leftArrow.nextFrame();
					rightArrow.nextFrame();
				}
				frameCount += 1;
			}
		}
	}
	/**
	 * Only keys -22, -20 and 53 leave the paused state; every other key is ignored.
	 */
	public void handleMenuKey(int keyCode) {
		switch (keyCode) {
		case -22:
		case -20:
		case 53:
			paused = false;
			game.playMidi("menu", true);
			break;
		}
	}

	public void keyPressed(int keyCode) {
		if (paused) {
			handleMenuKey(keyCode);
		} else {
			switch (currentPage.type) {
			case 1:
				handleActionKey(keyCode);

				break;
			case 2:
				handleScrollKey(keyCode);

				break;
			}
		}
	}

	public void keyReleased(int keyCode)
	{
	}
	/**
	 * Type 1 pages get wrapped title and subtitle text, a fresh page count and reset scrolling;
	 * type 2 pages get their starting entry. In both cases the old page is pushed before the new
	 * one becomes current, so goBack can return to it. A null or out-of-range entry throws, the
	 * exception is printed, and the current page stays as it was.
	 */
	public void openPage(int index) {
		try {
			Page page = this.pages[index];
			switch (page.type) {
			case 1:
				// A labelIndex of -1 means the page gets no subtitle text.
				if (page.labelIndex > -1) {
					page.subtitle = new String(game.textRenderer.wrapText(GameCanvas.strings[page.labelIndex], this.wrapWidth));
				}
				page.title = new String(game.textRenderer.wrapText(GameCanvas.strings[page.stringIndex], this.wrapWidth));
				this.textHeight = game.textRenderer.measureHeight(page.title.toCharArray());
				// With lineHeight 10, linesPerPage is 7 and a page is 7*10+7 = 77 pixels, so 200
				// pixels of text gives 200/77 = 2 pages. A third page is added because 200 - 140 - 7
				// = 53 exceeds one line.
				this.pageCount = (this.textHeight / (game.textRenderer.lineHeight * this.linesPerPage + this.linesPerPage));
				if ((this.textHeight % (game.textRenderer.lineHeight * this.linesPerPage) != 0) && 
				  (this.textHeight - game.textRenderer.lineHeight * this.linesPerPage * this.pageCount - this.linesPerPage > game.textRenderer.lineHeight)) {
					this.pageCount += 1;
				}

				// Text shorter than one page divides to 0, so at least one page is kept.
				if (this.pageCount == 0) {
					this.pageCount = 1;
				}
				this.pageIndex = 1;
				this.scrollStep = 0;
				this.scrollOffset = 0;
				// textHeight is only scratch for the page count and is cleared once pageCount is
				// set.
				this.textHeight = 0;
				this.yOffset = 0;
				page.selected = 0;
				break;

			case 2:
				// Carousel pages start on the current level, with 3 and above clamped to
				// entry 2. In mode -1 they start on entry 0.
				if (this.mode > -1) {
					if (this.levelIndex < 3) {
						page.selected = this.levelIndex;
					}
					else {
						page.selected = 2;
					}
				}
				else {
					page.selected = 0;
				}
				// Opening the page with stringIndex 22 copies the saved high score into the shared
				// Page.unlockedCount, which limits which carousel entries can be confirmed.
				if (page.stringIndex == 22) {
					Page.unlockedCount = MainCanvas.dataStore.highScore;
				}

			}

			this.pageStack.push(this.currentPage);
			this.currentPage = page;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the previous page and rebuilds what openPage derived. The cursor offset comes from
	 * the page's own saved selection: selected 2 with lineHeight 10 gives 22. The page count comes
	 * from its already wrapped title, by the same rule as openPage.
	 */
	public void goBack() {
		this.currentPage = ((Page)this.pageStack.pop());
		this.yOffset = (this.lineHeight + 1) * this.currentPage.selected;
		this.textHeight = game.textRenderer.measureHeight(this.currentPage.title.toCharArray());

		this.pageCount = (this.textHeight / (game.textRenderer.lineHeight * this.linesPerPage + this.linesPerPage));
		if ((this.textHeight % (game.textRenderer.lineHeight * this.linesPerPage) != 0) && 
		  (this.textHeight - game.textRenderer.lineHeight * this.linesPerPage * this.pageCount - this.linesPerPage > game.textRenderer.lineHeight)) {
			this.pageCount += 1;
		}

		if (this.pageCount == 0)
			this.pageCount = 1;
	}

	/**
	 * Each corner box is a white 17 by 19 rectangle with a 16 by 18 fill shifted one pixel toward
	 * the screen centre, leaving a white edge on its inner and top sides.
	 */
	public void paintBottomBars(Graphics graphics)
	{
		if (!paused) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 185, 17, 19);
			graphics.fillRect(159, 185, 17, 19);
			graphics.setColor(10815512);
			graphics.fillRect(0, 186, 16, 18);
			graphics.fillRect(160, 186, 16, 18);
		}
	}

	/**
	 * Pause overlay: clears the screen, draws string 10 centred on the middle point (88, 102), and
	 * draws one boxed button, frame 4, in the right corner.
	 */
	public void paintMenu(Graphics graphics) {
		graphics.setColor(3224013);
		graphics.fillRect(0, 0, 176, 204);
		game.drawBackground(graphics);
		game.textRenderer.drawText(graphics, GameCanvas.strings[10], 88, 102, 3);
		graphics.setColor(16777215);
		graphics.fillRect(sideMargin, 185, 17, 19);
		graphics.setColor(10815512);
		graphics.fillRect(sideMargin + 1, 186, 16, 18);
		buttonSprite.drawAnchored(graphics, sideMargin + 1, 203, 4, 36);
	}

	/**
	 * States 1 and 2 are cursor lists, state 2 with checkboxes; state 0 is clipped scrolling text;
	 * state 3 is a centred message.
	 */
	public void paintStandardPage(Graphics graphics) {
		if (dialogOpen) {
			game.drawLoadingScreen();
		} else {
			game.drawBackground(graphics);
			if ((currentPage.state == 1) || (currentPage.state == 2)) {
				if (currentPage.labelIndex > 1) {
					game.textRenderer.drawText(graphics, currentPage.subtitle, leftX + padding, topY + padding, 20);
				}

				int i;
				// Rows start at topY + padding on the page with stringIndex 1 and one and a half
				// lines lower elsewhere: 41 versus 56 for lineHeight 10.
				if (currentPage.stringIndex == 1)
					i = topY + padding;
				else {
					i = topY + padding + lineHeight + lineHeight / 2;
				}
				game.drawStripes(graphics, leftX + padding + cursorImage.getWidth() / 2, i + yOffset);
				if (currentPage.state == 2) {
					game.textRenderer.drawText(graphics, currentPage.title, leftX + padding + cursorImage.getWidth() + game.lineGap / 2 + padding * 2, topY + padding + lineHeight + lineHeight / 2, 20);

					graphics.setColor(255, 255, 255);
					// lineHeight / 4 * 4 rounds down to a multiple of 4, so with lineHeight 10 box
					// k has its top at 41 + 10 + 8 + 10k - 5 = 54 + 10k. A checked box is filled 2
					// pixels in and 3 pixels smaller.
					for (int k = 0; k < currentPage.optionCount; k++) {
						graphics.drawRect(leftX + padding + cursorImage.getWidth() + padding, topY + padding + lineHeight + lineHeight / 4 * 4 + lineHeight * k - 5, game.lineGap, game.lineGap);

						if (checked[k]) {
							graphics.fillRect(leftX + padding + cursorImage.getWidth() + padding + 2, topY + padding + lineHeight + lineHeight / 4 * 4 + lineHeight * k + 2 - 5, game.lineGap - 3, game.lineGap - 3);
						}
					}
				} else {
					game.textRenderer.drawText(graphics, currentPage.title, leftX + padding * 2 + cursorImage.getWidth(), i, 20);
				}

				graphics.drawImage(cursorImage, 12 + padding, i + yOffset, 20);
			}

			int j;
			if (currentPage.state == 0) {
				// The clip keeps the text inside one pageHeight window, and subtracting
				// scrollOffset brings the current page's lines into that window. The clip is then
				// reset to the full screen.
				graphics.setClip(leftX, topY + padding, 152, pageHeight);
				game.textRenderer.drawText(graphics, currentPage.title, leftX + padding, topY + padding - scrollOffset, 20);

				graphics.setClip(0, 0, 176, 204);
				if (currentPage.stringIndex == 17) {
					j = game.textRenderer.lineHeight * 1;
					int k;
					// Labels move left by one character width for each digit beyond the first, so
					// "120" gives k = 2. With lineHeight 10, row m sits at y = 10 + 12m.
					for (int m = 0; m < 3; m++) {
						k = counterLabels[m].length();
						if (k > 1)
							k--;
						game.textRenderer.drawText(graphics, counterLabels[m], 176 - padding * 2 - game.textRenderer.charWidth * k - 30, j + padding + lineHeight / 2 + (lineHeight + 2) * m - 20, 20);
					}
				}
			}

			if (currentPage.state == 3) {
				game.textRenderer.drawText(graphics, currentPage.title, 88, topY + 50, 3);
			}

			paintButtons(graphics);
		}

		// The pause overlay is drawn after the page, so it covers even the loading screen shown
		// when dialogOpen is set.
		if (paused) {
			paintMenu(graphics);
		}
	}

	/**
	 * While showingIntro is set, shows one of two wrapped messages, chosen by whether levelIndex
	 * is below 3. Otherwise shows the selected carousel entry, with label strings[labelIndex +
	 * selected] and description strings[stringIndex + selected].
	 */
	public void paintIntro(Graphics graphics)
	{
		if (showingIntro) {
			game.drawBackground(graphics);
			String str;
			if (levelIndex < 3)
				str = new String(game.textRenderer.wrapText(GameCanvas.strings[25], wrapWidth));
			else {
				str = new String(game.textRenderer.wrapText(GameCanvas.strings[26], wrapWidth));
			}

			game.textRenderer.drawText(graphics, str, 88, 102, 3);

			paintFooter(graphics);
		} else {
			game.drawBackground(graphics);
			if (phase == 0) {
				fillBar.drawAnchored(graphics, 176 - leftX - padding * 2, 204 - topY - padding, currentPage.selected, 40);
				game.textRenderer.drawText(graphics, GameCanvas.strings[(currentPage.labelIndex + currentPage.selected)], 88, titleY, 17);

				// Entries above Page.unlockedCount show iconImage instead of their description,
				// and handleScrollKey will not confirm them.
				if (currentPage.selected <= Page.unlockedCount)
					game.textRenderer.drawText(graphics, GameCanvas.strings[(currentPage.stringIndex + currentPage.selected)], sideX, titleY * 2 + lineHeight / 2 - 25, 20);
				else
					graphics.drawImage(iconImage, sideX * 2, titleY * 3, 20);
				// An arrow appears only where there is an entry to move to within 0 to 2.
				if (currentPage.selected > 0) {
					leftArrow.drawFrame(graphics, leftX + padding, titleY, 20);
				}
				if (currentPage.selected < 2) {
					rightArrow.drawFrame(graphics, 176 - leftX - padding - rightArrow.frameWidth, titleY, 20);
				}
				paintFooter(graphics);
			}

			// Confirmation is carried out from paint: the loading screen is drawn, then the
			// selected option's command runs.
			if (phase == 1) {
				game.drawLoadingScreen();
				runCommand(currentPage.options[currentPage.selected].command);
			}
		}
		if (paused)
			paintMenu(graphics);
	}

	/**
	 * 50 and 56 are the '2' and '8' digit key codes, and 1 and 6 equal Canvas.UP and Canvas.DOWN.
	 * Each step moves both selected and yOffset by lineHeight + 1, so the cursor follows the row.
	 */
	public void handleActionKey(int keyCode)
	{
		switch (keyCode) {
		case 50:
		case 1:
			if ((currentPage.state == 1) || (currentPage.state == 2)) {
				if (currentPage.selected > 0) {
					currentPage.selected -= 1;
					yOffset -= game.textRenderer.lineHeight + 1;
				}
			}

			break;
		case 56:
		case 6:
			if ((currentPage.state == 1) || (currentPage.state == 2)) {
				// Down stops at options.length - 3, so the last two entries of options, the right
				// and left options, cannot be selected with the arrow keys.
				if (currentPage.selected < currentPage.options.length - 3) {
					currentPage.selected += 1;
					yOffset += game.textRenderer.lineHeight + 1;
				}
			}

			break;
		// On multi-page text, key -21 goes back one page, or leaves the text from its first page.
		// From the first page of the page with stringIndex 19 it runs command 100 instead, which
		// opens pages[0].
		case -21:
			if (currentPage.state == 3)
				runCommand(currentPage.leftOption.command);
			else {
				if (pageCount == 1) {
					if (currentPage.state == 0)
						runCommand(currentPage.leftOption.command);
					else {
						pageIndex = 1;
						runCommand(currentPage.leftOption.command);
					}
				} else if (scrollStep == 0) {
					if (currentPage.stringIndex == 19) {
						runCommand(100);
					}
					else {
						pageIndex = 1;
						runCommand(currentPage.leftOption.command);
					}
				} else {
					// On a 3-page text, stepping back from page 3 (scrollStep 2) gives pageIndex 2
					// and scrollStep 1; on a 2-page text it returns to scrollStep 0.
					scrollOffset -= pageHeight;
					pageIndex -= 1;
					if ((scrollStep == 1) && (pageIndex == 1)) {
						scrollStep = 0;
					}

					if (scrollStep == 2) {
						if (pageCount > 2) {
							scrollStep = 1;
						} else if (pageCount == 2) {
							scrollStep = 0;
						}
					}
				}
			}

			break;
		case -22:
		case -20:
		case 53:
			if ((currentPage.state == 1) || (currentPage.state == 2)) {
				// Selecting entry 0 of the page with stringIndex 1 while checked[1] is set starts
				// a LevelScreen at once, and dialogOpen turns the next paint into a loading
				// screen.
				if ((currentPage.stringIndex == 1) && checked[1] && (currentPage.selected == 0)) {
					dialogOpen = true;
					game.switchScene(new LevelScreen(game, currentPage.selected, 1, true));
					break;
				}
				runCommand(currentPage.options[currentPage.selected].command);
			}
			else {
				// Forward paging runs leftOption on the last page instead. With 3 pages, going
				// from page 1 to 2 sets scrollStep 1, and going from 2 to 3 sets it to 2 because
				// pageIndex reaches pageCount. With 2 pages, one step goes straight to 2.
				if (pageCount == 1) {
					if (currentPage.state == 0)
						runCommand(currentPage.rightOption.command);
					else {
						runCommand(currentPage.rightOption.command);
						this.pageIndex = 1;
					}
				}
				else if (this.scrollStep == 2)
					runCommand(currentPage.leftOption.command);
				else
				{
					this.scrollOffset += this.pageHeight;
					this.pageIndex += 1;
					if (this.scrollStep == 0) {
						if (this.pageCount > 2) {
							this.scrollStep = 1;
						}
						else if (this.pageCount == 2) {
							this.scrollStep = 2;
						}
					}
					if ((this.scrollStep == 1) && 
					  (this.pageIndex == this.pageCount))
						this.scrollStep += 1;
				}
			}

			break;
		}
	}

	/**
	 * 52 and 54 are the '4' and '6' key codes, and 2 and 5 equal Canvas.LEFT and Canvas.RIGHT. The
	 * selection stays within 0 to 2.
	 */
	public void handleScrollKey(int keyCode)
	{
		switch (keyCode) {
		case 52:
		case 2:
			if (currentPage.selected > 0)
				currentPage.selected -= 1;
			break;
		case 54:
		case 5:
			if (currentPage.selected < 2)
				currentPage.selected += 1;
			break;
		case -21:
			if (phase == 0) {
				if (mode > -1)
					runCommand(100);
				else {
					runCommand(currentPage.rightOption.command);
				}
			}break;
		// The first select only hides the intro. After that, an unlocked entry sets phase 1 and
		// stops key queueing so paintIntro runs its command on the next call; a locked entry does
		// nothing.
		case -22:
		case -20:
		case 53:
			if (showingIntro) {
			showingIntro = (!showingIntro);
      }
			else if ((phase == 0) && (currentPage.selected <= Page.unlockedCount)) {
			game.queueKeys = false;
			phase = 1;
      }
      break;
		}
	}

	/**
	 * Commands 100 to 109 open pages[command - 100], so 107 opens entry 7. Numbers with no case of
	 * their own and outside that range are ignored.
	 */
	public void runCommand(int command)
	{
		switch (command) {
		// Flips checked[0] together with the sound flag. Music is stopped first and restarted only
		// when the flag ends up on, then the setting is saved.
		case 200:
			this.checked[0] = (!this.checked[0]);
			game.stopMusic();
			MainCanvas.dataStore.sfxOn = (!MainCanvas.dataStore.sfxOn);
			if (MainCanvas.dataStore.sfxOn) {
				game.playMidi("menu", true);
			}
			MainCanvas.dataStore.save();

			break;
		// checked[1] is shared with command 400, so either command flips the same checkbox.
		// Turning this flag on calls GameCanvas.vibrate(300).
		case 201:
			this.checked[1] = (!this.checked[1]);
			MainCanvas.dataStore.musicOn = (!MainCanvas.dataStore.musicOn);
			if (MainCanvas.dataStore.musicOn) {
				GameCanvas.vibrate(300);
			}
			MainCanvas.dataStore.save();

			break;
		case 400:
			this.checked[1] = (!this.checked[1]);
			MainCanvas.dataStore.vibrationOn = (!MainCanvas.dataStore.vibrationOn);
			MainCanvas.dataStore.save();

			break;
		// Starts the level chosen by the current page's selection.
		case 3:
			game.switchScene(new LevelScreen(game, currentPage.selected, 1, true));

			break;
		case 2:
			goBack();

			break;
		case 4:
			game.running = false;

			break;
		case 5:
			try {
				System.out.println("I am work!");
				// Reloads the saved settings into the checkboxes and best-score labels, then
				// returns to the previous page.
				MainCanvas.dataStore.load();
				this.checked[0] = MainCanvas.dataStore.sfxOn;
				this.checked[1] = MainCanvas.dataStore.vibrationOn;
				if (!MainCanvas.dataStore.sfxOn) {
					game.stopMusic();
				}
				for (int i = 0; i < 3; i++) {
					this.counterLabels[i] = Integer.toString(MainCanvas.dataStore.bestScores[i]);
				}
				runCommand(2);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

			break;
		// Runs the command stored on the selected option, so an option can stand for any other
		// command.
		case 1:
			runCommand(currentPage.options[currentPage.selected].command);

			break;
		default:
			if ((command >= 100) && (command < 110))
				openPage(command - 100);
			break;
		}
	}
}
