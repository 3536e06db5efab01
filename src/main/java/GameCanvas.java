/*
 * Provides shared drawing, sound and resource loading for the game's canvases, with most state
 * kept in static fields. Packed resource files start with a 2-byte count followed by 3-byte
 * big-endian offsets. loadChunks caches every PNG chunk from such a file, loadChunk hands one out
 * (copied, taken from the cache, or reread from the file), and getPaletteImage decodes it, after
 * applyPalette has rewritten the PLTE colours and recomputed the chunk CRC with crc32 when a
 * palette is given. loadSamples fills a byte buffer that readSample drains until it returns -1.
 * loadTitleStrings must run before drawLoadingScreen, because it sets the label that screen draws.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// L' Class of the basic canvas of the game
public abstract class GameCanvas extends Canvas implements LayoutTable {

    // L' Represents midlet.
    public static MIDlet midlet;

    // L' Represents background image.
    public static Image background;

    // L' Object of TextRenderer.
    public TextRenderer textRenderer;

    // L' Represents version.
    public static String version;

    // L' Represents gap in line.
    public int lineGap = 8;

    // L' Represents array of strings.
    public static String[] strings;

    // L' Represents overlay image.
    public static Image overlayImage;

    // L' Represents width of line.
    public int lineWidth;

    // L' Represents step of line.
    public int lineStep;

    // L' Represents dot.
    public static String dot = ".";

    // L' Represents a label
    public static String label;

    // L' Show dot's offset
    public static int dotOffset = 0;

    // L' Represents object of Player.
    public Player midiPlayer;

    /**
     * When false, rewindSamples frees the sample buffer instead of keeping it; loadSamples always
     * sets it to false.
     */
    public static boolean samplesLoaded;

    public static boolean busy = false;

    /**
     * Read position in samples, advanced by nextSample and reset to 0 on load, rewind and release.
     */
    public static int sampleIndex;

    public static int counter = 0;

    /**
     * Number of samples still unread; readSample returns -1 once it reaches zero, and rewind or
     * release set it to -1 so reads stop.
     */
    public static int sampleCount;

    public static String resourcePath;

    /**
     * Bytes of the current block widened to shorts, so each value lies in 0 to 255.
     */
    public static short[] samples;

    /**
     * Cached PNG chunks by index; a slot becomes null once it is handed over with discard or
     * released, and loadChunk then rereads that chunk from resourcePath.
     */
    public static byte[][] chunks;

    public static int chunkCount;

    /**
     * Holds chunkCount + 1 offsets, so chunk i spans from chunkOffsets[i] up to chunkOffsets[i +
     * 1].
     */
    public static int[] chunkOffsets;

    /**
     * Built lazily by the first crc32 call.
     */
    public static int[] crcTable = null;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    // L' Draw displays of load-screen.
    public void drawLoadingScreen() {
        MainCanvas.graphics.setColor(0x3131CD);
        MainCanvas.graphics.fillRect(0, 0, 176, 204);
        drawBackground(MainCanvas.graphics);
        textRenderer.drawText(MainCanvas.graphics, label, 88, 98 + 4, Graphics.HCENTER | Graphics.VCENTER);
        // The dot's x is 119 + dotOffset, so successive calls draw it at 119, 123, 127 and 131.
        textRenderer.drawText(MainCanvas.graphics, ".", 115 + 4 + dotOffset, 98 + 4, Graphics.HCENTER | Graphics.VCENTER);
        // repaint followed by serviceRepaints forces the paint before returning, so each call
        // shows exactly one animation frame.
        repaint();
        serviceRepaints();
        // dotOffset cycles 0, 4, 8, 12, then back to 0.
        if(dotOffset < 12)
            dotOffset += 4;
        else
            dotOffset = 0;
    }

    // L' Create text renderer.
    public void createTextRenderer() {
        textRenderer = new TextRenderer(4, -1);
        // Replaces the space width of 1 that the constructor derives from letterSpacing -1.
        textRenderer.spaceWidth = 3;
    }

    // L' Vibrate (does nothing).
    public static void vibrate(int duration) {
    }

    // L' Stop music playing.
    public void stopMusic() {
        if(midiPlayer == null)
            return;
        try {
            // Closing releases the player, and clearing the field makes a later stopMusic return
            // at once.
            midiPlayer.stop();
            midiPlayer.close();
            midiPlayer = null;
        } catch(Exception exc) {
        }
    }

    // L' Play music.
    public void playMidi(String name, boolean loop) {
        // Music plays only when the sfx option is on, and any previous player is stopped first, so
        // at most one is kept in midiPlayer.
        if(MainCanvas.dataStore.sfxOn) {
            stopMusic();
            InputStream in;
            try {
                in = getClass().getResourceAsStream("/" + name + ".mid");                
                midiPlayer = Manager.createPlayer(in, "audio/midi");
                // In the media API a loop count of -1 repeats indefinitely; 1 plays once.
                midiPlayer.setLoopCount(loop == true ? -1 : 1);
                midiPlayer.start();
            } catch(Exception exc) {
            }
        }
    }

    // L' Play effect.
    public void playEffect() {
        playMidi("effect", false);
    }

    // L' Draw some stripes.
    public void drawStripes(Graphics g, int x, int y) {
        int posY = 0;
        for(int i = 0; i < 6; i++) {
            g.setColor(0x712F03);
            // Each of the six stripes is a dark line over a lighter one, placed 3 pixels below the
            // previous stripe and lineStep shorter; with lineWidth 60 and lineStep 5 the right
            // ends run from x + 60 down to x + 35.
            g.drawLine(x, y + posY, x + lineWidth - lineStep * i, y + posY);
            g.setColor(0xB35E24);
            g.drawLine(x, y + posY + 1, x + lineWidth - lineStep * i, y + posY + 1);
            posY += 3;
        }
    }

    public static boolean drawCircle(Graphics g, int x, int y, int d, int color) {
        g.setColor(color);
        // Halving d centres the arc on (x, y): d = 20 at (50, 50) gives a bounding box from (40,
        // 40).
        g.drawArc(x - (d >> 1), y - (d >> 1), d, d, 0, 360);
        return true;
    }

    // L' Placeholder image, always null.
    public static Image getPlaceholderImage(int id) {
        return null;
    }

    // L' Calculate CRC value
    public static int crc32(byte[] bufData, int offset, int length) {
        // The register starts at all ones and is returned without the final inversion, so callers
        // apply ~ themselves, as applyPalette does.
        int crc = 0xffffffff;
        int index = offset;
        if(crcTable == null)
            buildCrcTable();
        while(length-- != 0)
            crc = crcTable[(crc ^ bufData[index++]) & 0xFF] ^ (crc >>> 8);
        return crc;
    }

    // L' Apply palette to png image
    public static void applyPalette(byte[] buf, int[] palette) {
        // L' Find chunk
        int PLTE_position = new String(buf).indexOf("PLTE") - 4;
        // L' Calculate size of chunk
        int PLTE_size = (((buf[PLTE_position + 0] & 0xFF) << 24) + ((buf[PLTE_position + 1] & 0xFF) << 16) + ((buf[PLTE_position + 2] & 0xFF) << 8) + (buf[PLTE_position + 3] & 0xFF));
        // A chunk is laid out as a 4-byte length, a 4-byte type, the data and a 4-byte CRC.
        // Stepping back 4 from "PLTE" reaches the length field, the data starts 8 past it, and the
        // CRC follows directly after the data.
        int offset = PLTE_position + 8;
        int crc = offset + PLTE_size;
        // L' Set palette
        int index = 0;
        for(index = 0; index < palette.length; index++) {
            // Each palette int 0xRRGGBB fills one 3-byte RGB entry in order; entries past
            // palette.length keep their original colours.
            offset = (PLTE_position + 8) + 3 * index;
            buf[offset++] = (byte) (palette[index] >> 16);
            buf[offset++] = (byte) (palette[index] >> 8);
            buf[offset] = (byte) (palette[index]);
        }
        // L' Calculate new CRC
        int new_crc = ~crc32(buf, PLTE_position + 4, PLTE_size + 4);
        // The CRC covers the type field and the data (size + 4 bytes) and is stored big-endian
        // after the data.
        buf[crc + 0] = (byte) (new_crc >> 24);
        buf[crc + 1] = (byte) (new_crc >> 16);
        buf[crc + 2] = (byte) (new_crc >> 8);
        buf[crc + 3] = (byte) (new_crc >> 0);
    }

    // L' Load additional Base array.
    public static void loadSamples(String filename, int sample_idx) {
        try {
            InputStream is = midlet.getClass().getResourceAsStream(filename);
            DataInputStream dis = new DataInputStream(is);
            // Skips the 2-byte header in front of the 3-byte offset entries.
            dis.readUnsignedShort();
            // L' Skip offsets of previous entries
            dis.skipBytes(sample_idx * 3);
            // Entries are 3-byte big-endian absolute offsets; this entry and the next bound the
            // block, so their difference is its length.
            int start = dis.readUnsignedShort() << 8 | dis.readUnsignedByte();
            sampleCount = (dis.readUnsignedShort() << 8 | dis.readUnsignedByte()) - start;
            // The header and two entries have consumed 8 + sample_idx * 3 bytes; for sample_idx 2
            // that is 14, so skipping start - 14 lands on absolute offset start.
            dis.skipBytes(start - (8 + sample_idx * 3));
            samples = new short[sampleCount];
            for(int i = 0; i < sampleCount; i++)
                samples[i] = (short) dis.readUnsignedByte();
            sampleIndex = 0;
            // Marking the block as not kept makes the next rewindSamples free it.
            samplesLoaded = false;
            dis.close();
        } catch(Exception exc) {
        }
    }

    // L' Load stage from resources.
    public static void loadStage(int index, int stage) {
        // Loads the sample block numbered stage from /1.bin.
        loadSamples("/1.bin", stage);
    }

    // L' Sampled data.
    public static int nextSample() {
        // Callers go through readSample, which stops at sampleCount before the index leaves the
        // array.
        return samples[sampleIndex++];
    }

    // L' Read sampled data.
    public static int readSample() {
        if(sampleCount <= 0) {
            return -1; // L' Test for end of stream.
        } else {
            int result = nextSample();
            sampleCount--;
            return result;
        }
    }

    // L' Rewind samples to begin.
    public static void rewindSamples() {
        sampleIndex = 0;
        // Setting -1 makes readSample report end of stream until the next loadSamples, even when
        // the buffer is kept.
        sampleCount = -1;
        if(samplesLoaded == false)
            releaseSamples();
    }

    // L' Release allocated memory.
    public static void releaseSamples() {
        sampleIndex = 0;
        sampleCount = -1;
        samples = null;
        samplesLoaded = false;
        System.gc();
    }

    // L' Load set of png-files. To fast load images.
    public static void loadChunks(String filename) {
        // Stored so that loadChunk can reread chunks that are no longer cached.
        resourcePath = filename;
        try {
            InputStream is = midlet.getClass().getResourceAsStream(resourcePath);
            DataInputStream dis = new DataInputStream(is);
            chunkCount = dis.readUnsignedShort();
            // L' Savings chunk offsets
            chunkOffsets = new int[chunkCount + 1];
            // Reads one offset more than there are chunks; the last one marks the end of the final
            // chunk.
            for(int i = 0; i <= chunkCount; i++)
                chunkOffsets[i] = dis.readUnsignedShort() << 8 | dis.readUnsignedByte();
            // L' Create map chunks
            chunks = new byte[chunkCount][];
            for(int i = 0; i < chunkCount; i++) {
                // Chunk data follows the offset table contiguously, so reading sizes in order
                // fills each chunk in turn.
                int size = chunkOffsets[i + 1] - chunkOffsets[i];
                chunks[i] = new byte[size];
                dis.readFully(chunks[i]);
            }
            dis.close();
        } catch(Exception exc) {
        }
    }

    // L' Get an image.
    public static Image getImage(int i, boolean discard) {
        return getPaletteImage(i, discard, null);
    }

    // L' Get an image with palete.
    public static Image getPaletteImage(int i, boolean discard, int[] palette) {
        // Ids 99 and 7 first try a standalone image resource and decode the packed chunk only if
        // creating that image throws.
        if(i == 99) {
            try {
                return Image.createImage("/8.bin");
            } catch(Exception exc) {
                return decodeImage(loadChunk(i, discard, palette));
            }
        }
        if(i == 7) {
            try {
                return Image.createImage("/6.bin");
            } catch(Exception exc) {
                return decodeImage(loadChunk(i, discard, palette));
            }
        }
        return decodeImage(loadChunk(i, discard, palette));
    }

    // L' Release chunk.
    public static void releaseChunk(int index) {
        chunks[index] = null;
        System.gc();
    }

    // L' Load chunk by index.
    public static byte[] loadChunk(int index, boolean discard, int[] palette) {
        byte[] result = null;
        try {
            if(chunks[index] == null) {
                InputStream is = midlet.getClass().getResourceAsStream(resourcePath);
                DataInputStream dis = new DataInputStream(is);
                // L' Calculate offset
                int offset = 2 + (chunkCount + 1) * 3;
                for(int i = 0; i < index; i++) {
                    offset += chunkOffsets[i + 1] - chunkOffsets[i];
                }
                // L' Skip part of data to dersired position
                dis.skipBytes(offset);
                int size = chunkOffsets[index + 1] - chunkOffsets[index];
                result = new byte[size];
                // L' Read png-file
                dis.readFully(result);
                dis.close();
                if(palette != null && palette.length > 0)
                    applyPalette(result, palette);
            } else {
                if(discard == false) {
                    // A copy is returned so that applyPalette never alters the cached chunk.
                    result = new byte[chunks[index].length];
                    System.arraycopy(chunks[index], 0, result, 0, result.length);
                } else {
                    // The cached array itself is handed over and its slot cleared, so the next
                    // request for this index rereads the file.
                    result = chunks[index];
                    releaseChunk(index);
                }
                if(palette != null && palette.length > 0)
                    applyPalette(result, palette);
            }
        } catch(Exception exc) {
            // A null result also makes decodeImage return null, because buf.length throws inside
            // its try.
            return null;
        }
        return result;
    }

    // L' Release chunks.
    public static void releaseChunks() {
        for(int i = 0; i < chunks.length; i++) {
            if(chunks[i] != null) {
                chunks[i] = null;
            }
        }
        // Clearing chunkCount and chunkOffsets means loadChunks must run again before chunks are
        // requested.
        chunks = null;
        chunkOffsets = null;
        chunkCount = 0;
        System.gc();
    }

    // L' Decode the array and create new image.
    public static Image decodeImage(byte[] buf) {
        try {
            return Image.createImage(buf, 0, buf.length);
        } catch(Exception exc) {
        }
        return null;
    }

    // L' Build CRC table.
    public static void buildCrcTable() {
        int value;
        int i, j;
        // Entry i is byte i shifted right through 8 steps, XORing in the CRC-32 polynomial
        // whenever the bit shifted out is 1.
        crcTable = new int[256];
        for(i = 0; i < 256; i++) {
            value = i;
            for(j = 8; j > 0; --j) {
                if((value & 1) == 1)
                    value = (value >>> 1) ^ 0xedb88320;
                else
                    value >>>= 1;
            }
            crcTable[i] = value;
        }
    }

    // L' Draw background.
    public void drawBackground(Graphics graphics) {
        if(true) {
            // Fills a 152-pixel square at (12, 26), behind the text drawn by drawLoadingScreen.
            int x = 0 + 12;
            int y = 20 + 6;
            graphics.setColor(0x9F0E1F);
            graphics.fillRect(x, y, 152, 152);
        }
    }

    // L' Update gap.
    public void updateLineGap() {
        // Needs createTextRenderer first; with the fixed line height of 18 this gives 9.
        lineGap = textRenderer.lineHeight / 2;
    }

    // L' Reload strings.
    public static void reloadStrings() {
        if(strings != null) {
            for(int i = 0; i < strings.length; i++) {
                if(strings[i] != null) {
                    strings[i] = null;
                }
            }
            strings = null;
        }
        System.gc();
        // A non-zero newTable selects the tutorial texts.
        strings = loadStringTable(0, 27, 14);
    }

    // L' Load title strings.
    public static void loadTitleStrings() {
        if(strings != null) {
            for(int i = 0; i < strings.length; i++) {
                if(strings[i] != null) {
                    strings[i] = null;
                }
            }
            strings = null;
        }
        System.gc();
        // newTable 0 selects the UI labels.
        strings = loadStringTable(0, 0, 28);
        // drawLoadingScreen draws this label, so it must be set before that screen is shown.
        label = new String(strings[27]);
    }

    // L' Get string table.
    public static String[] loadStringTable(int currTable, int newTable, int maxStrings) {
        String[] uiStrings;
        // Only newTable decides the result: 0 gives uiLabels and any other value gives
        // tutorialTexts, while maxStrings is only printed and currTable is ignored.
        if(newTable == 0) {
            uiStrings = new StringTable().uiLabels;
        } else {
            uiStrings = new StringTable().tutorialTexts;
        }
        System.out.println(newTable + "  " + maxStrings);
        return uiStrings;
    }
}
