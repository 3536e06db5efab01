/*
 * Runs a row of three tap targets (Cell) with four CellState spawners between and beside them, and
 * the spawners launch falling Effect sprites. The constructor stores the pattern table. setup must
 * run before paint or update, because it builds the cells and spawners and links each spawner to
 * its neighbouring cells. Each update moves the spawners and cells, and it relinks and re-previews
 * the spawners whenever a cell changes. It advances the pattern column when every cell is cleared
 * at once, or more than ten seconds after the latest hit, and it fires one spawner every two
 * seconds in a fixed rotation. Taps come in through tapAt or tapColumn and are resolved by
 * handleTap against the tapped cell's state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Khối điều khiển bàn chơi chính, quản lý các Cell và spawner, xử lý tương tác người chơi và animation
public class Board extends Sprite implements LayoutTable {
    /**
     * cells, spawners, patterns and level are static. Constructing another Board replaces
     * them for every instance, and the nested CellState and Cell read them directly.
     */
    public static Cell[] cells;
    public static CellState[] spawners;
    /**
     * Set to true by update when the hit timer runs out; nothing in this class clears it again.
     */
    public boolean needsRebuild;
    public int rowWidth;
    /**
     * Rotating index into order, kept in 0..3, that picks which spawner fires next.
     */
    public int phase;
    /**
     * Hits since the last pattern advance. While it is zero, update keeps lastHitTime equal to the
     * clock.
     */
    public int hitCount;
    /**
     * Column of patterns currently shown by every cell. It wraps at the length of patterns[0], so
     * each row must be at least that long.
     */
    public int frameIndex;
    public int originX;
    /**
     * Firing order of the spawners, read through phase.
     */
    public int[] order;
    public static int[][] patterns;
    public static Image cornerImage;
    /**
     * Time of the last spawner firing, used for the two-second rotation.
     */
    public long lastRotateTime;
    /**
     * Deadline for pattern advance: it is set ten seconds past the latest hit and compared against
     * currentTime.
     */
    public long lastHitTime;
    /**
     * Timestamp of the latest update. handleTap uses it, so a hit is measured from the previous
     * frame.
     */
    public long currentTime;
    public int layoutX;
    /**
     * Once true, cells stop animating and the pattern no longer advances, but spawners can still
     * fire.
     */
    public boolean stopped;
    /**
     * Difficulty level, read by CellState.paint to choose where the indicator is drawn.
     */
    public static int level;
    
    // Khởi tạo bàn chơi với mẫu hình và độ khó
    public Board(int x, int y, int level, int[][] patternData) {
        // Read as phase 1, 2, 3, 0, so spawners fire in the order 2, 1, 3, 0 and then repeat.
        this.order = new int[]{0, 2, 1, 3};
        cells = new Cell[3];
        spawners = new CellState[4];
        this.needsRebuild = false;
        this.position = new Position();
        Board.level = level;
        this.stopped = false;
        this.frameIndex = 0;
        this.lastRotateTime = 0L;
        this.phase = 0;
        this.hitCount = 0;
        this.type = 9;
        this.position.setX(x);
        this.position.setY(y);
        // Deep copy, so later edits to the caller's rows do not change the board's pattern.
        patterns = new int[patternData.length][];

        for(int row = 0; row < patternData.length; ++row) {
            patterns[row] = new int[patternData[row].length];
            System.arraycopy(patternData[row], 0, patterns[row], 0, patternData[row].length);
        }

    }

    // Khởi tạo tài nguyên hình ảnh và vị trí cho spawners và cells
    public void setup(Image spawnerImage, Image corner, Image[] effectImages, Image[] cellImages, Image[] flashImages, Image overlayImage, Image[] indicatorImages) {
        cornerImage = corner;
        // A throwaway cell built from the first pattern value measures the frame width. A 40 px
        // frame gives a row width of 120.
        this.rowWidth = (new Cell(0, 0, patterns[0][0], cellImages, flashImages, overlayImage)).frameWidth * cells.length;
        // Treats the board's x as the width to centre in. With x 176 and a row width of 120, it
        // gives (176 - 120) / 2 = 28.
        this.layoutX = (this.position.getX() - this.rowWidth) / 2;
        this.originX = this.layoutX;
        // Horizontal sway offsets of -10 and +10 that each spawner passes to the effects it
        // launches.
        int[][] drift = new int[1][];
        drift[0] = new int[2];
        drift[0][0] = -10;
        drift[0][1] = 10;

        int idx;
        // Puts a spawner at the left edge of each cell, with the cell below the spawner's middle.
        // With 40 px cells starting at 28, spawners sit at 28, 68 and 108, and the last one at
        // 148.
        for(idx = 0; idx < spawners.length - 1; ++idx) {
            spawners[idx] = new CellState(spawnerImage, this.layoutX, this.position.getY(), drift, indicatorImages, effectImages);
            cells[idx] = new Cell(this.layoutX, this.position.getY() + (spawnerImage.getHeight() >> 1) + 10, patterns[idx][this.frameIndex], cellImages, flashImages, overlayImage);
            this.layoutX += cells[idx].frameWidth;
        }

        spawners[3] = new CellState(spawnerImage, this.layoutX, this.position.getY(), drift, indicatorImages, effectImages);
        // Linking must come before resetSequence, because resetSequence reads leftCell and
        // rightCell.
        this.linkSpawners();

        for(idx = 0; idx < spawners.length; ++idx) {
            spawners[idx].resetSequence();
        }

    }

    // Liên kết các spawners với các Cell lân cận
    public void linkSpawners() {
        // The two end spawners have only one neighbour and use it for both.
        spawners[0].leftCell = cells[0];
        spawners[0].rightCell = cells[0];
        spawners[1].leftCell = cells[0];
        spawners[1].rightCell = cells[1];
        spawners[2].leftCell = cells[1];
        spawners[2].rightCell = cells[2];
        spawners[3].leftCell = cells[2];
        spawners[3].rightCell = cells[2];
    }

    // Vẽ bàn chơi lên màn hình
    public void paint(Graphics graphics, int offsetX, int offsetY) {
        // Anchor 24 is RIGHT|TOP, which puts one corner image to the left of the first spawner.
        // Anchor 20 is LEFT|TOP, which puts the other to the right of the last spawner.
        graphics.drawImage(cornerImage, spawners[0].position.getX() - offsetX, spawners[0].position.getY() - offsetY, 24);
        graphics.drawImage(cornerImage, spawners[3].position.getX() - offsetX, spawners[3].position.getY() - offsetY, 20);

        int idx;
        for(idx = 0; idx < spawners.length; ++idx) {
            spawners[idx].paint(graphics, offsetX, offsetY);
        }

        for(idx = 0; idx < cells.length; ++idx) {
            // Phase 4 marks a cleared or stopped cell, which is not drawn.
            if (cells[idx].phase != 4) {
                cells[idx].paint(graphics, offsetX, offsetY);
            }
        }

    }

    // Xử lý khi người chơi tap vào cell có trạng thái cụ thể
    public void handleTap(int column, int value) {
        // Only cells in phase 0 (two values) or phase 3 (one value) react. A hit in phase 2
        // animation, 4 or 5 is ignored.
        if (cells[column].phase == 0 || cells[column].phase == 3) {
            if (cells[column].state == value) {
                // An exact match is a hit: it starts the cell's clear animation and pushes the
                // pattern-advance deadline ten seconds past the last frame time.
                this.lastHitTime = this.currentTime + 10000L;
                ++this.hitCount;
                cells[column].phase = 2;
            } else if (cells[column].stateA == value && cells[column].phase == 0) {
                cells[column].setState(cells[column].stateB, true);
            } else if (cells[column].stateB == value && cells[column].phase == 0) {
                cells[column].setState(cells[column].stateA, true);
            }
        }

    }

    // Xác định cell nào được tap dựa vào tọa độ x, y
    public int tapAt(int x, int y, int value) {
        // The first visible cell whose isInside test passes, with x shifted left by half a frame,
        // gets the tap. The method returns that cell's index, or -1 if no cell matches.
        for(int idx = 0; idx < cells.length; ++idx) {
            if (cells[idx].phase != 4 && cells[idx].isInside(x - (cells[idx].frameWidth >> 1), y)) {
                this.handleTap(idx, value);
                return idx;
            }
        }

        return -1;
    }

    // Xác định cell nào được tap dựa vào tọa độ x
    public int tapColumn(int x, int value) {
        for(int idx = 0; idx < cells.length; ++idx) {
            // Same as tapAt, but only the x coordinate is tested, through isNearX.
            if (cells[idx].phase != 4 && cells[idx].isNearX(x - (cells[idx].frameWidth >> 1))) {
                this.handleTap(idx, value);
                return idx;
            }
        }

        return -1;
    }

    // Cập nhật trạng thái bàn chơi: cells, spawners, animation và logic điều khiển
    public void update(long now, boolean suppressSpawn) {
        int clearedCount = 0;

        int idx;
        // Spawners move before the cells update, so new effects start from current positions.
        for(idx = 0; idx < spawners.length; ++idx) {
            spawners[idx].updatePosition();
        }

        this.currentTime = now;

        for(idx = 0; idx < cells.length; ++idx) {
            cells[idx].updateCell(now, idx);
            // Counts the cells in the cleared state 10 after this frame's update.
            if (cells[idx].state == 10) {
                ++clearedCount;
            }

            // A cell that came back with a new value changes what its neighbouring spawners
            // preview, so every spawner rebuilds its sequence. Clearing the flag makes this happen
            // once per change.
            if (cells[idx].justChanged) {
                cells[idx].justChanged = false;
                this.linkSpawners();

                for(int spawnerIdx = 0; spawnerIdx < spawners.length; ++spawnerIdx) {
                    spawners[spawnerIdx].resetSequence();
                }
            }
        }

        if (!this.stopped) {
            // All three cells cleared in the same update advance the whole row to the next pattern
            // column together.
            if (clearedCount == cells.length) {
                ++this.frameIndex;
                if (this.frameIndex >= patterns[0].length) {
                    this.frameIndex = 0;
                }

                for(idx = 0; idx < cells.length; ++idx) {
                    cells[idx].patternIndex = this.frameIndex;
                    cells[idx].setState(patterns[idx][this.frameIndex], true);
                }

                this.linkSpawners();

                for(idx = 0; idx < spawners.length; ++idx) {
                    spawners[idx].resetSequence();
                }
            }

            // A pending hit whose ten-second deadline has passed triggers a full pattern advance,
            // with the overlay animation, and resets the hit count.
            if (this.hitCount > 0 && this.currentTime - this.lastHitTime > 0L) {
                this.needsRebuild = true;
                this.hitCount = 0;
                this.advancePattern();
            }
        }

        // With no hits pending, the deadline follows the clock, so the check above only fires
        // after a real hit.
        if (this.hitCount == 0) {
            this.lastHitTime = this.currentTime;
        }

        // Fires at most once per 2000 ms unless the caller suppresses spawning. The rotation index
        // still advances only when a spawner fires.
        if (!suppressSpawn && this.currentTime - this.lastRotateTime > 2000L) {
            this.lastRotateTime = this.currentTime;
            ++this.phase;
            if (this.phase >= spawners.length) {
                this.phase = 0;
            }

            spawners[this.order[this.phase]].spawnEffect();
        }

    }

    // Dừng bàn chơi và ẩn mọi cell
    public void stop() {
        // Phase 4 hides every cell and takes it out of tapping. stopped also freezes updateCell
        // and pattern advance.
        this.stopped = true;

        for(int idx = 0; idx < cells.length; ++idx) {
            cells[idx].phase = 4;
        }

    }

    // Chuyển sang mẫu hình tiếp theo và cập nhật trạng thái các cells
    public void advancePattern() {
        ++this.frameIndex;
        if (this.frameIndex >= patterns[0].length) {
            this.frameIndex = 0;
        }

        for(int idx = 0; idx < cells.length; ++idx) {
            cells[idx].patternIndex = this.frameIndex;
            cells[idx].setState(patterns[idx][this.frameIndex], true);
            // Overrides the phase set by setState, so every cell plays its state overlay. The step
            // and tick time are reset so the overlay starts from its first frame.
            cells[idx].phase = 5;
            cells[idx].lastTickTime = System.currentTimeMillis();
            cells[idx].step = 0;
        }

        this.linkSpawners();

        for(int idx = 0; idx < spawners.length; ++idx) {
            spawners[idx].resetSequence();
        }

    }

    // Giải phóng tài nguyên hình ảnh và dữ liệu của spawners và cells
    public static void releaseResources() {
        int idx;
        // Static: it clears the shared images, the pattern tables and the links held by the
        // current spawners and cells.
        if (CellState.redImage != null) {
            CellState.redImage = null;
        }

        if (CellState.yellowImage != null) {
            CellState.yellowImage = null;
        }

        if (CellState.blueImage != null) {
            CellState.blueImage = null;
        }

        if (patterns != null) {
            patterns = null;
        }

        if (spawners != null) {
            for(idx = 0; idx < spawners.length; ++idx) {
                if (spawners[idx] != null) {
                    spawners[idx].leftCell = null;
                    spawners[idx].rightCell = null;
                    spawners[idx].sequence = null;
                    // CellState.patterns is static, so the first spawner that is not null clears
                    // it for all of them.
                    if (CellState.patterns != null) {
                        for(int row = 0; row < CellState.patterns.length; ++row) {
                            CellState.patterns[row] = null;
                        }

                        CellState.patterns = null;
                    }

                    if (CellState.blueImage != null) {
                        CellState.blueImage = null;
                    }

                    if (CellState.redImage != null) {
                        CellState.redImage = null;
                    }

                    if (CellState.yellowImage != null) {
                        CellState.yellowImage = null;
                    }

                    int frameIdx;
                    // frames is the indicator array passed to setup and shared by every spawner,
                    // so this clears entries in that same array.
                    if (spawners[idx].frames != null) {
                        for(frameIdx = 0; frameIdx < spawners[idx].frames.length; ++frameIdx) {
                            spawners[idx].frames[frameIdx] = null;
                        }
                    }

                    if (spawners[idx].image != null) {
                        spawners[idx].image = null;
                    }
                }
            }
        }

        // The cells' image arrays are the arrays passed to setup, so their entries are cleared for
        // every holder.
        if (cells != null) {
            for(idx = 0; idx < cells.length; ++idx) {
                if (cells[idx] != null) {
                    cells[idx].stateImage = null;
                    cells[idx].defaultImage = null;
                    if (cells[idx].overlayImages != null) {
                        for(int overlayIdx = 0; overlayIdx < cells[idx].overlayImages.length; ++overlayIdx) {
                            cells[idx].overlayImages[overlayIdx] = null;
                        }
                    }

                    if (cells[idx].normalImages != null) {
                        for(int normalIdx = 0; normalIdx < cells[idx].normalImages.length; ++normalIdx) {
                            cells[idx].normalImages[normalIdx] = null;
                        }
                    }

                    if (cells[idx].image != null) {
                        cells[idx].image = null;
                    }
                }
            }
        }

    }

    // Lớp bên trong: quản lý trạng thái spawner và hiệu ứng của spawner
    static class CellState extends Sprite implements LayoutTable {
        /**
         * Effect images shared by all spawners. Each new CellState replaces them.
         */
        public static Image redImage;
        public static Image yellowImage;
        public static Image blueImage;
        public Image[] frames;
        public int centerX;
        public int centerY;
        /**
         * offsetY from the last paint, used as the base of the fall target in spawnEffect.
         */
        public int scrollY;
        /**
         * Colour code of the next effect. paint shows it as the indicator, and it indexes frames.
         */
        public int state;
        /**
         * Position in sequence of the last fired entry, kept in 0..3.
         */
        public int patternIndex;
        public Cell leftCell;
        public Cell rightCell;
        /**
         * Four colour codes: entries 0 and 1 come from leftCell, entries 2 and 3 from rightCell.
         */
        public int[] sequence;
        /**
         * Copy of the drift offsets. Row 0 is passed to every effect as its sway offsets.
         */
        public static int[][] patterns;
        
        // Khởi tạo spawner với hình ảnh, vị trí, mẫu hình và hiệu ứng
        public CellState(Image spawnerImage, int x, int y, int[][] drift, Image[] indicatorImages, Image[] effectImages) {
            this.sequence = new int[4];
            this.position = new Position();
            redImage = effectImages[0];
            yellowImage = effectImages[1];
            blueImage = effectImages[2];
            this.image = spawnerImage;
            patterns = new int[drift.length][];

            for(int row = 0; row < drift.length; ++row) {
                patterns[row] = new int[drift[row].length];
                System.arraycopy(drift[row], 0, patterns[row], 0, drift[row].length);
            }

            this.frameCount = 1;
            this.frameWidth = this.image.getWidth();
            this.frameHeight = this.image.getHeight();
            this.frame = 0;
            this.position.setX(x);
            this.position.setY(y);
            this.centerX = this.position.getX();
            // Launch point for effects: the spawner's x, and half the spawner image's height below
            // its y.
            this.centerY = y + this.image.getHeight() / 2;
            this.loopMode = 0;
            this.halfWidth = this.frameWidth >> 1;
            this.frameStep = 1;
            this.frames = new Image[3];
            this.frames = indicatorImages;
        }

        // Sao chép trạng thái từ một Cell vào hai phần tử trong sequence
        public void copyStates(Cell cell, int offset) {
            // Turns a cell state into two colour codes. State 3 gives 0,1, state 4 gives 5,1 and
            // state 2 gives 5,0. Any other state, including the cleared 10, is written twice.
            if (cell.state == 3) {
                this.sequence[0 + offset] = 0;
                this.sequence[1 + offset] = 1;
            } else if (cell.state == 4) {
                this.sequence[0 + offset] = 5;
                this.sequence[1 + offset] = 1;
            } else if (cell.state == 2) {
                this.sequence[0 + offset] = 5;
                this.sequence[1 + offset] = 0;
            } else {
                this.sequence[0 + offset] = cell.state;
                this.sequence[1 + offset] = cell.state;
            }

        }

        // Reset chuỗi trạng thái của spawner dựa trên trạng thái của các Cell lân cận
        public void resetSequence() {
            this.copyStates(this.leftCell, 0);
            this.copyStates(this.rightCell, 2);
            // Previews the entry after patternIndex and wraps to the start. For example,
            // patternIndex 3 previews sequence[0].
            if (this.patternIndex + 1 >= this.sequence.length) {
                this.state = this.sequence[0];
            } else {
                this.state = this.sequence[this.patternIndex + 1];
            }

            // nextInt() % 2 is -1, 0 or 1, and abs gives 0 or 1. So a cleared neighbour previews a
            // random colour 0 or 1.
            int coin = MainCanvas.random.nextInt() % 2;
            if (this.state == 10) {
                this.state = Math.abs(coin);
            }

        }

        // Vẽ spawner lên màn hình tùy theo trạng thái hiện tại
        public void paint(Graphics graphics, int offsetX, int offsetY) {
            this.scrollY = offsetY;
            this.drawFrame(graphics, this.position.getX() - offsetX, this.position.getY() - offsetY, 17);
            int indicatorOffset = 0;
            // state indexes frames directly, so the indicator array needs an entry for every value
            // state can hold. Example with a 40 px spawner and an 8 px indicator: level 0
            // gives 40 - 96 = -56, level 1 gives 40 - 16 = 24, and level 2 or 3 gives 8.
            // Any other level gives 0.
            if (Board.level == 0) {
                indicatorOffset = this.image.getHeight() - this.frames[this.state].getHeight() * 12;
            } else if (Board.level == 1) {
                indicatorOffset = this.image.getHeight() - (this.frames[this.state].getHeight() << 1);
            } else if (Board.level == 2 || Board.level == 3) {
                // Anchor 17 is HCENTER|TOP.
                indicatorOffset = this.frames[this.state].getHeight();
            }

            graphics.drawImage(this.frames[this.state], this.position.getX() - offsetX, this.position.getY() - offsetY + indicatorOffset, 17);
        }

        // Kích hoạt hiệu ứng spawner và chuyển sang trạng thái tiếp theo trong chuỗi
        public void spawnEffect() {
            Sprite effect = null;
            // Moves to the next entry, wrapping after the fourth.
            ++this.patternIndex;
            if (this.patternIndex >= this.sequence.length) {
                this.patternIndex = 0;
            }

            int kind = this.sequence[this.patternIndex];
            // A cleared-cell entry fires the colour already previewed in state, so the effect
            // matches the indicator the player saw.
            if (kind == 10) {
                kind = this.state;
            }

            // Kind 0 fires the red image as type 5, kind 1 fires yellow as type 4, and kind 5
            // fires blue as type 6.
            switch(kind) {
                case 0:
                    effect = new Effect(redImage, this.centerX, this.centerY, 10, 5, patterns[0]);
                    effect.type = 5;
                    break;
                case 1:
                    effect = new Effect(yellowImage, this.centerX, this.centerY, 10, 4, patterns[0]);
                    effect.type = 4;
                    break;
                case 5:
                    effect = new Effect(blueImage, this.centerX, this.centerY, 10, 6, patterns[0]);
                    effect.type = 6;
            }

            // Previews the entry that the next call will fire, using the same wrap and random rule
            // as resetSequence.
            if (this.patternIndex + 1 >= this.sequence.length) {
                this.state = this.sequence[0];
            } else {
                this.state = this.sequence[this.patternIndex + 1];
            }

            int coin = MainCanvas.random.nextInt() % 2;
            if (this.state == 10) {
                this.state = Math.abs(coin);
            }

            // Sends the effect down to 816 px below the last paint offset, with 600 as glideY's
            // second argument, then puts it on layer 1.
            effect.position.glideY(this.scrollY + 816, 600);
            MainCanvas.layers[1].addElement(effect);
        }
    }

    // Lớp bên trong: quản lý trạng thái hình ảnh và hiệu ứng của từng cell
    class Cell extends Sprite implements LayoutTable {
        /**
         * Pattern value the cell returns to after a timeout or after reappearing.
         */
        public int value;
        /**
         * The two tap values that split a two-value state. Single-value states set both to 11.
         */
        public int stateA;
        public int stateB;
        public int state;
        /**
         * 0 means two-value and splittable, 2 means hit animation, 3 means one value or waiting, 4
         * means cleared and hidden, and 5 means state overlay playing. Phase 1 is also checked in
         * updateCell.
         */
        public int phase;
        /**
         * Counter shared by the hit animation (update calls) and the state overlay (200 ms ticks).
         */
        public int step;
        /**
         * Start time of the current phase 3 or phase 4 wait.
         */
        public long stateStart;
        public long lastTickTime;
        public int overlayFrame;
        public boolean overlayShown;
        /**
         * Set when the cell takes a new pattern value on its own. Board.update reads and clears it
         * to relink the spawners.
         */
        public boolean justChanged = false;
        public Image stateImage;
        public Image defaultImage;
        /**
         * Per-cell position in its pattern row. Board overwrites it with frameIndex whenever the
         * whole row advances.
         */
        public int patternIndex;
        public Sprite stateOverlay;
        public Sprite flashOverlay;
        public Image[] normalImages;
        public Image[] overlayImages;
        private final Board owner;
        
        // Khởi tạo cell với hình ảnh và vị trí ban đầu
        public Cell(int x, int y, int initialValue, Image[] cellImages, Image[] flashImages, Image overlayImage) {
            this.owner = Board.this;
            this.position = new Position();
            this.normalImages = cellImages;
            this.value = initialValue;
            this.overlayImages = flashImages;
            // The last flash image doubles as the image for the cleared state.
            this.defaultImage = this.overlayImages[this.overlayImages.length - 1];
            this.flashOverlay = new Sprite(this.defaultImage, 2, 0);
            this.flashOverlay.position.setX(x);
            this.flashOverlay.position.setY(y);
            // state is still 0 here and flash is false, so this only sets the image and frame size
            // that the next lines read.
            this.setState(this.value, false);
            this.halfWidth = this.frameWidth;
            this.phase = 0;
            this.lastTickTime = 0L;
            this.position.setX(x);
            this.position.setY(y);
            this.stateImage = overlayImage;
            this.stateOverlay = new Sprite(this.stateImage, 3, 0);
            this.stateOverlay.position.setX(x);
            // Places the state overlay directly under the cell image.
            this.stateOverlay.position.setY(y + this.image.getHeight());
            this.overlayFrame = 0;
            this.overlayShown = false;
        }


        // Vẽ cell và các overlay lên màn hình
        public void paint(Graphics graphics, int offsetX, int offsetY) {
            this.drawFrame(graphics, this.position.getX() - offsetX, this.position.getY() - offsetY, 6);
            // The state overlay appears only while phase 5 plays after a pattern advance.
            if (this.phase == 5) {
                this.stateOverlay.drawFrame(graphics, this.stateOverlay.position.getX() - offsetX, this.stateOverlay.position.getY() - offsetY, 6);
            }

            if (this.overlayShown) {
                this.flashOverlay.drawFrame(graphics, this.flashOverlay.position.getX() - offsetX, this.flashOverlay.position.getY() - offsetY, 20);
            }

        }

        // Thiết lập trạng thái mới cho cell và phát hiệu ứng flash nếu cần
        public void setState(int newState, boolean flash) {
            // The flash image is chosen from the old state before it is overwritten, so the flash
            // shows the value being replaced. An old state outside the overlay array keeps the
            // previous flash image.
            if (flash) {
                if (this.state == 10) {
                    this.flashOverlay.image = this.overlayImages[this.overlayImages.length - 1];
                } else if (this.state < this.overlayImages.length) {
                    this.flashOverlay.image = this.overlayImages[this.state];
                }

                this.overlayShown = true;
            }

            this.state = newState;
            // Setting state 10 keeps the phase and split values the caller left, so updateCell's
            // phase 4 survives.
            if (this.state != 10) {
                this.phase = 0;
                switch(newState) {
                    case 2:
                        this.stateA = 0;
                        this.stateB = 5;
                        break;
                    case 3:
                        this.stateA = 0;
                        this.stateB = 1;
                        break;
                    case 4:
                        this.stateA = 5;
                        this.stateB = 1;
                        break;
                    // Any state other than 2, 3 or 4 has one value. Phase 3 means only an exact
                    // tap clears it, and 11 blocks splitting.
                    default:
                        this.phase = 3;
                        this.stateA = 11;
                        this.stateB = 11;
                }
            }

            if (this.state == 10) {
                this.image = this.normalImages[this.normalImages.length - 1];
            } else {
                this.image = this.normalImages[this.state];
            }

            this.frameCount = 2;
            // Each cell image holds two frames side by side, so an 80 px wide image gives a 40 px
            // frame.
            this.frameWidth = this.image.getWidth() / this.frameCount;
            this.frameHeight = this.image.getHeight();
            this.setFrameRange(0, 1);
            this.loopMode = 1;
            this.frameStep = 1;
        }

        // Cập nhật trạng thái cell: tiến trình overlay, xử lý animation, cập nhật trạng thái
        public void updateCell(long now, int column) {
            if (!this.owner.stopped) {
                // Frame and overlay animation advance on 200 ms ticks, not on every update.
                if (now - this.lastTickTime > 200L) {
                    this.lastTickTime = now;
                    this.nextFrame();
                    if (this.phase == 5) {
                        ++this.step;
                        // The overlay runs frameCount + 1 ticks, then rewinds and returns the cell
                        // to phase 0.
                        if (this.step > this.stateOverlay.frameCount) {
                            this.step = 0;
                            this.phase = 0;
                            this.stateOverlay.frame = 0;
                        } else {
                            this.stateOverlay.nextFrame();
                        }
                    }

                    if (this.overlayShown) {
                        ++this.overlayFrame;
                        // The flash shows for frameCount + 1 ticks, then hides and rewinds.
                        if (this.overlayFrame > this.flashOverlay.frameCount) {
                            this.flashOverlay.frame = 0;
                            this.overlayFrame = 0;
                            this.overlayShown = false;
                        } else {
                            this.flashOverlay.nextFrame();
                        }
                    }
                }

                this.updatePosition();
                // The hit animation counts update calls, not ticks. The first call switches to
                // frames 3..5, the next plays on, and the third clears the cell into phase 4 with
                // state 10.
                if (this.phase == 2) {
                    if (this.step == 0) {
                        this.setFrameRange(3, 5);
                    }

                    ++this.step;
                    if (this.step >= 3) {
                        this.setFrameRange(0, 2);
                        this.step = 0;
                        this.phase = 4;
                        this.setState(10, true);
                        this.stateStart = now;
                    } else {
                        this.nextFrame();
                    }
                } else if (this.state != this.stateA && this.state != this.stateB) {
                    // A cleared cell returns more than 1500 ms after it cleared, with the next
                    // value of its own pattern row. The row wraps to its start, so with a row of
                    // length 3, index 2 goes to 0.
                    if ((this.phase == 1 || this.phase == 4) && now - this.stateStart > 1500L) {
                        // Advance state
                        this.justChanged = true;
                        this.phase = 0;
                        ++this.patternIndex;
                        if (this.patternIndex > Board.patterns[column].length - 1) {
                            this.patternIndex = 0;
                        }

                        this.value = Board.patterns[column][this.patternIndex];
                        this.setState(this.value, true);
                    }
                } else {
                    // Reached only when state equals stateA or stateB. The state is held in phase
                    // 3, and after 10 seconds the cell reverts to value with a flash.
                    if (this.phase != 3) {
                        this.phase = 3;
                        this.stateStart = now;
                    } else if (now - this.stateStart > 10000L) {
                        this.phase = 0;
                        this.setState(this.value, true);
                    }

                }
            }
        }
    }
}
