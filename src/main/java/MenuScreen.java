/*
 * Drives a menu over a text page: a paged panel with a sound checkbox, a two-row list, two-row
 * sub-choices A and B that open from either, and a help page. `keyPressed` moves cursors and turns
 * the selected row into a command code from the menu arrays in `Tables`. `runCommand` applies that
 * code by flipping open/chosen flags, switching scene, or toggling and saving settings. `paint`
 * repaints the background for each open layer in a fixed order, so the last open layer is what
 * shows. `update`, called per frame, stops music while the panel is open.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements LayoutTable {
   public MainCanvas app;
   public Sprite buttonSprite;
   public Image icon;
   /**
    * With 159, the button box spans x 159 to 176, the right edge of the 176-wide screen, and
    * `drawRightButton` mirrors it to x 0.
    */
   public int panelX = 159;
   /**
    * Each offset is the pixel shift of a highlight and moves by `stepSize` with its index. The
    * `sub` pair serves list sub-choices, `cursor` panel sub-choices, `row` the list and `page` the
    * panel.
    */
   public int subOffset;
   public int subIndex;
   public int cursorOffset;
   public int cursorIndex;
   public int rowOffset;
   public int rowIndex;
   public int pageOffset;
   public int pageIndex;
   public int levelIndex;
   public int difficulty;
   public int margin;
   public int lineHeight;
   /**
    * Last page state recorded by `update` while `vibrationOn` is set; the help layer shows it.
    */
   public int lastPage;
   public int stepSize;
   public int wrapWidth;
   /**
    * 0 to 7 shows `strings[state]`; 0 also paints the loading screen; a negative value means the
    * page was dismissed.
    */
   public int state;
   public int choice;
   public int choiceIndex;
   public int startX;
   public int startY;
   public boolean panelOpen;
   public boolean listOpen;
   public boolean soundOn;
   public boolean vibrateOn;
   /**
    * The `hasChosen` flags mark a sub-choice opened from the panel; the `hasSelected` flags mark
    * one opened from the list.
    */
   public boolean hasChosenA;
   public boolean hasChosenB;
   public boolean hasSelectedA;
   public boolean hasSelectedB;
   public boolean confirmed;
   public boolean idle;
   public boolean helpOpen;
   public boolean previewing;
   public String textA;
   public String textB;
   /**
    * Remembers the panel state from the last `update`, so music stops and restarts once per open
    * and close.
    */
   public boolean wasPanelOpen;

   public MenuScreen(MainCanvas app, int levelIndex, int difficulty) {
      this.app = app;
      this.idle = false;
      this.levelIndex = levelIndex;
      this.difficulty = difficulty;
      this.wasPanelOpen = false;
      // The icon (image 99) is fetched while chunk file `/2.bin` is loaded, before
      // `releaseChunks`.
      GameCanvas.loadChunks("/" + Integer.toString(2) + ".bin");
      this.icon = GameCanvas.getImage(99, true);
      GameCanvas.releaseChunks();
      this.buttonSprite = new Sprite(GameCanvas.overlayImage, 8, 0);
      this.panelOpen = false;
      this.wrapWidth = 122;
      this.rowOffset = 0;
      this.rowIndex = 0;
      this.pageOffset = 0;
      this.pageIndex = 0;
      this.cursorOffset = 0;
      this.cursorIndex = 0;
      this.subOffset = 0;
      this.subIndex = 0;
      // `soundOn` mirrors `sfxOn` and `vibrateOn` mirrors `musicOn`; commands 200 and 201 flip
      // each pair together.
      this.soundOn = MainCanvas.dataStore.sfxOn;
      this.vibrateOn = MainCanvas.dataStore.musicOn;
      this.margin = 15;
      this.lineHeight = this.app.textRenderer.lineHeight;
      this.listOpen = false;
      // Row pitch, one line plus one pixel; every cursor offset moves by this amount.
      this.stepSize = this.app.textRenderer.lineHeight + 1;
      this.startX = 12;
      this.startY = 26;
      this.hasChosenB = false;
      this.hasSelectedB = false;
      this.textB = new String(this.app.textRenderer.wrapText(GameCanvas.strings[11], this.wrapWidth));
      this.confirmed = false;
      this.hasChosenA = false;
      this.hasSelectedA = false;
      this.textA = new String(this.app.textRenderer.wrapText(GameCanvas.strings[10], this.wrapWidth));
      this.helpOpen = false;

      // `GameCanvas.strings` is static, so this rewraps the shared strings in place to 122 pixels
      // for every user of them.
      for(int i = 0; i < GameCanvas.strings.length; ++i) {
         GameCanvas.strings[i] = new String(this.app.textRenderer.wrapText(GameCanvas.strings[i], this.wrapWidth));
      }

      this.state = 1;
   }

   /**
    * The outer box sits one pixel above and left of the inner one and both end at y 204, giving a
    * border on the top and left only. Frame 4 is drawn with anchor 36 (`BOTTOM`|`LEFT`): left edge
    * at `panelX`, bottom at 203.
    */
   public void drawLeftButton(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(this.panelX, 185, 17, 19);
      graphics.setColor(10815512);
      graphics.fillRect(this.panelX + 1, 186, 16, 18);
      this.buttonSprite.drawAnchored(graphics, this.panelX, 203, 4, 36);
   }

   /**
    * With `panelX` 159 the boxes start at x 0. Frame 7 uses anchor 40 (`BOTTOM`|`RIGHT`), so its
    * right edge is at 174-159 = 15.
    */
   public void drawRightButton(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(159 - this.panelX, 185, 17, 19);
      graphics.setColor(10815512);
      graphics.fillRect(160 - this.panelX - 1, 186, 16, 18);
      this.buttonSprite.drawAnchored(graphics, 174 - this.panelX, 203, 7, 40);
   }

   /**
    * Used by both sub-choice views: `offset` moves only the stripes and icon, while the text stays
    * at `top`, centred on x 88 (half of 176). With `lineHeight` 12, `top` = 26 + 15 + 12 + 6 = 59.
    */
   public void drawRow(Graphics graphics, int offset) {
      int top = this.startY + this.margin + this.lineHeight + this.lineHeight / 2;
      this.app.drawBackground(graphics);
      this.app.drawStripes(graphics, this.startX + this.margin + this.icon.getWidth(), top + offset);
      graphics.drawImage(this.icon, this.startX + this.margin, top + offset, 20);
      if(this.hasChosenB || this.hasSelectedB) {
         this.app.textRenderer.drawText(graphics, this.textB, 88, top, 17);
      } else {
         this.app.textRenderer.drawText(graphics, this.textA, 88, top, 17);
      }

      this.drawLeftButton(graphics);
   }

   /**
    * Layers in order: page, list, list sub-choice, panel, panel sub-choice, help. Each open layer
    * repaints the background first, so a later layer hides the earlier ones.
    */
   public void paint(Graphics graphics) {
      if(this.state > -1 && this.state <= 7) {
         this.app.drawBackground(graphics);
         // While previewing, text appears only at state 7, where strings 7 and 8 are joined and
         // rewrapped on every paint.
         if(this.previewing) {
            if(this.state == 7) {
               String joined = GameCanvas.strings[7].concat(GameCanvas.strings[8]);
               String wrapped = new String(this.app.textRenderer.wrapText(joined, this.wrapWidth));
               this.app.textRenderer.drawText(graphics, wrapped, 88, 102, 3);
            }
         } else {
            this.app.textRenderer.drawText(graphics, GameCanvas.strings[this.state], 88, 102, 3);
         }

         this.drawLeftButton(graphics);
      }

      if(this.listOpen) {
         int listTop = this.startY + this.margin + this.lineHeight + this.lineHeight / 2;
         this.app.drawBackground(graphics);
         // The list highlight starts two rows below the heading and moves with `rowOffset`.
         this.app.drawStripes(graphics, this.startX + this.margin + this.icon.getWidth(), listTop + this.stepSize * 2 + this.rowOffset);
         graphics.drawImage(this.icon, this.startX + this.margin, listTop + this.stepSize * 2 + this.rowOffset, 20);
         this.app.textRenderer.drawText(graphics, GameCanvas.strings[12], 88, listTop, 17);
         this.drawLeftButton(graphics);
      }

      if(this.hasSelectedB || this.hasSelectedA) {
         this.drawRow(graphics, this.subOffset);
      }

      int panelTop;
      if(this.panelOpen) {
         // The panel starts 30 pixels above where the list starts.
         panelTop = this.startY + this.margin + this.lineHeight + this.lineHeight / 2 - 30;
         this.app.drawBackground(graphics);
         this.app.drawStripes(graphics, this.startX + this.margin + this.icon.getWidth() / 2, panelTop + this.pageOffset);
         graphics.drawImage(this.icon, 12 + this.margin, panelTop + this.pageOffset, 20);
         this.app.textRenderer.drawText(graphics, GameCanvas.strings[9], this.startX + this.margin + this.icon.getWidth() + this.app.lineGap / 2 + this.margin * 2, this.startY + this.margin + this.lineHeight + this.lineHeight / 2 - 30, 20);
         graphics.setColor(255, 255, 255);
         // The checkbox is a `lineGap` square placed 4.5 lines minus 5 below `panelTop`. When
         // `soundOn` is true it is filled, inset 2 pixels at top and left, with size `lineGap`-3.
         graphics.drawRect(this.startX + this.margin + this.icon.getWidth() + this.margin, panelTop + this.lineHeight * 4 + this.lineHeight / 2 - 5, this.app.lineGap, this.app.lineGap);
         if(this.soundOn) {
            graphics.fillRect(this.startX + this.margin + this.icon.getWidth() + this.margin + 2, panelTop + this.lineHeight * 4 + this.lineHeight / 2 + 2 - 5, this.app.lineGap - 3, this.app.lineGap - 3);
         }

         this.drawLeftButton(graphics);
      }

      if(this.hasChosenB || this.hasChosenA) {
         this.drawRow(graphics, this.cursorOffset);
      }

      if(this.helpOpen) {
         this.app.drawBackground(graphics);
         if(MainCanvas.dataStore.vibrationOn) {
            // Shows the last page `update` recorded, or page 1 when `vibrationOn` is off.
            this.app.textRenderer.drawText(graphics, GameCanvas.strings[this.lastPage], 88, 102, 3);
         } else {
            this.app.textRenderer.drawText(graphics, GameCanvas.strings[1], 88, 102, 3);
         }

         this.drawLeftButton(graphics);
      }

      // State 0 covers the whole 176×204 area and shows the loading screen instead of the right
      // button.
      if(this.state == 0) {
         graphics.setColor(3224013);
         graphics.fillRect(0, 0, 176, 204);
         this.app.drawLoadingScreen();
      } else {
         this.drawRightButton(graphics);
      }

   }

   public void update() {
      if(MainCanvas.dataStore.vibrationOn && this.state > -1) {
         this.lastPage = this.state;
      }

      // These two checks catch the moment the panel opens or closes, so `stopMusic` and the
      // `"game"` replay each run once per change.
      if(this.panelOpen && !this.wasPanelOpen) {
         this.app.stopMusic();
         this.wasPanelOpen = true;
      }

      if(!this.panelOpen && this.wasPanelOpen) {
         this.wasPanelOpen = false;
         this.app.playMidi("game", true);
      }

      // `idle` is true only when neither the panel nor the list is open and the page has been
      // dismissed.
      if(!this.panelOpen && !this.listOpen && this.state < 0) {
         this.idle = true;
      } else {
         this.idle = false;
      }

   }

   /**
    * 53, 50 and 56 are MIDP's key codes for 5, 2 and 8; 1 and 6 equal `Canvas.UP` and
    * `Canvas.DOWN`. The select keys act on the innermost open layer, checking the panel before the
    * list.
    */
   public void keyPressed(int keyCode) {
      switch(keyCode) {
      case -22:
      case -20:
      case 53:
         if(this.panelOpen) {
            if(this.helpOpen) {
               this.helpOpen = false;
            } else if(this.hasChosenA) {
               this.runCommand(Tables.choiceAMenu[this.cursorIndex][1]);
            } else if(this.hasChosenB) {
               this.runCommand(Tables.choiceBMenu[this.cursorIndex][1]);
            } else {
               this.runCommand(Tables.panelMenu[this.pageIndex][1]);
            }
         } else if(this.listOpen) {
            if(this.hasSelectedA) {
               this.runCommand(Tables.choiceAMenu[this.subIndex][1]);
            } else if(this.hasSelectedB) {
               this.runCommand(Tables.choiceBMenu[this.subIndex][1]);
            } else {
               this.runCommand(Tables.listMenu[this.rowIndex][1]);
            }
         } else if(this.state > -1) {
            this.state = -1;
         }
         break;
      // Opening the panel resets it to its first page. If a sub-choice or help is showing, the
      // panel is kept open and command 11 clears the choice, so the key backs out one level
      // instead of closing.
      case -21:
         if(!this.panelOpen) {
            this.pageOffset = 0;
            this.pageIndex = 0;
         }

         this.panelOpen = !this.panelOpen;
         if(this.hasChosenB || this.hasChosenA || this.helpOpen) {
            if(this.helpOpen) {
               this.helpOpen = false;
            }

            this.panelOpen = true;
            this.runCommand(11);
         }
         break;
      // Moving up stops at index 0, and each offset tracks its index by one `stepSize`.
      case 1:
      case 50:
         if(this.panelOpen) {
            if(this.hasChosenB || this.hasChosenA) {
               if(this.cursorIndex > 0) {
                  this.cursorOffset -= this.stepSize;
                  --this.cursorIndex;
               }
            } else if(this.pageIndex > 0) {
               this.pageOffset -= this.stepSize;
               --this.pageIndex;
            }
         } else if(this.listOpen) {
            if(this.hasSelectedB || this.hasSelectedA) {
               if(this.subIndex > 0) {
                  this.subOffset -= this.stepSize;
                  --this.subIndex;
               }
            } else if(this.rowIndex > 0) {
               this.rowOffset -= this.stepSize;
               --this.rowIndex;
            }
         }
         break;
      case 6:
      case 56:
         if(this.panelOpen) {
            if(this.hasChosenB || this.hasChosenA) {
               // Sub-choices and list rows have two entries (0 and 1); panel pages go up to the
               // last `panelMenu` row.
               if(this.cursorIndex < 1) {
                  this.cursorOffset += this.stepSize;
                  ++this.cursorIndex;
               }
            } else if(this.pageIndex < Tables.panelMenu.length - 1) {
               this.pageOffset += this.stepSize;
               ++this.pageIndex;
            }
         } else if(this.listOpen) {
            if(this.hasSelectedB || this.hasSelectedA) {
               if(this.subIndex < 1) {
                  this.subOffset += this.stepSize;
                  ++this.subIndex;
               }
            } else if(this.rowIndex < 1) {
               this.rowOffset += this.stepSize;
               ++this.rowIndex;
            }
         }
      }

   }

   /**
    * While `confirmed` is set, releasing select runs the `choiceBMenu` command at the panel's
    * `pageIndex`; command 11 clears `confirmed`.
    */
   public void keyReleased(int keyCode) {
      switch(keyCode) {
      case -22:
      case -20:
      case 53:
         if(this.confirmed) {
            this.runCommand(Tables.choiceBMenu[this.pageIndex][1]);
         }
      }

   }

   /**
    * Codes come from column 1 of the `Tables` menus, or from direct calls such as command 11 in
    * `keyPressed`.
    */
   public void runCommand(int command) {
      System.out.println("Command ==" + command);
      switch(command) {
      case 6:
         this.panelOpen = false;
         break;
      case 7:
         this.state = 0;
         // Setting state 0 makes `paint` show the loading screen while the new scene takes over.
         this.app.switchScene(new PageScreen(this.app, 0, false, 0, -1));
         break;
      case 8:
         this.state = 0;
         this.app.switchScene(new LevelScreen(this.app, this.levelIndex, this.difficulty, true));
         // Resumes music that `update` stopped when the panel opened, since the panel is not
         // closed here.
         if(this.wasPanelOpen) {
            this.wasPanelOpen = false;
            this.app.playMidi("game", true);
         }
         break;
      case 9:
         // The highlight starts one row below the wrapped text. If `measureHeight` reports 36 and
         // `lineHeight` is 11, then `choiceIndex` = 36/12 - 1 = 2 and the offset = 12×2 + 12 = 36,
         // at index 1.
         this.choice = this.app.textRenderer.measureHeight(this.textA.toCharArray());
         this.choiceIndex = this.choice / (this.app.textRenderer.lineHeight + 1) - 1;
         // The first two branches act the same, so an open panel wins whether or not the list is
         // open; with neither open, only `choice` and `choiceIndex` change.
         if(this.panelOpen && this.listOpen) {
            this.hasChosenA = true;
            this.cursorOffset = this.stepSize * this.choiceIndex + this.stepSize;
            this.cursorIndex = 1;
         } else if(this.panelOpen && !this.listOpen) {
            this.hasChosenA = true;
            this.cursorOffset = this.stepSize * this.choiceIndex + this.stepSize;
            this.cursorIndex = 1;
         } else if(!this.panelOpen && this.listOpen) {
            this.hasSelectedA = true;
            this.subOffset = this.stepSize * this.choiceIndex + this.stepSize;
            this.subIndex = 1;
         }
         break;
      case 10:
         this.choice = this.app.textRenderer.measureHeight(this.textB.toCharArray());
         this.choiceIndex = this.choice / (this.app.textRenderer.lineHeight + 1) - 1;
         if(this.panelOpen && this.listOpen) {
            this.hasChosenB = true;
            this.cursorOffset = this.stepSize * this.choiceIndex + this.stepSize;
            this.cursorIndex = 1;
         } else if(this.panelOpen && !this.listOpen) {
            this.hasChosenB = true;
            this.cursorOffset = this.stepSize * this.choiceIndex + this.stepSize;
            this.cursorIndex = 1;
         } else if(!this.panelOpen && this.listOpen) {
            this.hasSelectedB = true;
            this.subOffset = this.stepSize * this.choiceIndex + this.stepSize;
            this.subIndex = 1;
         }
         break;
      case 11:
         if(this.panelOpen && this.listOpen) {
            this.hasChosenA = false;
            this.hasChosenB = false;
         } else if(this.panelOpen && !this.listOpen) {
            this.hasChosenA = false;
            this.hasChosenB = false;
         } else if(!this.panelOpen && this.listOpen) {
            this.hasSelectedA = false;
            this.hasSelectedB = false;
         }

         this.confirmed = false;
         break;
      case 12:
         this.helpOpen = true;
         break;
      case 200:
         // The local flag and the stored one are flipped separately, staying equal because the
         // constructor copied one from the other.
         this.soundOn = !this.soundOn;
         this.app.stopMusic();
         MainCanvas.dataStore.sfxOn = !MainCanvas.dataStore.sfxOn;
         if(MainCanvas.dataStore.sfxOn) {
            this.app.playEffect();
         }

         MainCanvas.dataStore.save();
         break;
      case 201:
         // When `musicOn` becomes true, `vibrate(300)` runs as feedback; the setting is saved
         // either way.
         this.vibrateOn = !this.vibrateOn;
         MainCanvas.dataStore.musicOn = !MainCanvas.dataStore.musicOn;
         if(MainCanvas.dataStore.musicOn) {
            GameCanvas.vibrate(300);
         }

         MainCanvas.dataStore.save();
      }

   }
}
