/*
 * Keeps the sound, vibration, level and score settings and stores them as a single record in the
 * "prefs" record store. save serialises the fields with DataOutputStream, and load reads them back
 * in the same order. When the store is empty, load writes the current values instead of reading.
 * All storage errors are swallowed, so a failed call leaves the fields as they were or partly
 * read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveData implements LayoutTable {

    public boolean musicOn;
    public boolean sfxOn;
    public boolean tutorialDone;
    public boolean vibrationOn;
    public int highScore;
    public int level;
    public int[] levelScores;
    public int[] bestScores;

    public SaveData() {
        levelScores = new int[3];
        bestScores = new int[3];
        musicOn = true;
        sfxOn = false;
        tutorialDone = false;
        vibrationOn = true;
        highScore = 0;
        level = -1;

        for (int i = 0; i < 3; i++) {
            levelScores[i] = 0;
            bestScores[i] = 0;
        }

    }

    /**
     * Record layout: music, sfx and vibration as booleans, then highScore and level, then score
     * and best score for each of the three levels. That is 3 + 8 + 24 = 35 bytes, and load must
     * read in exactly this order. tutorialDone is not written.
     */
    public void save() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(musicOn);
            dos.writeBoolean(sfxOn);
            dos.writeBoolean(vibrationOn);
            dos.writeInt(highScore);
            dos.writeInt(level);

            for (int i = 0; i < 3; i++) {
                dos.writeInt(levelScores[i]);
                dos.writeInt(bestScores[i]);
            }

            byte[] temp = baos.toByteArray();
            RecordStore store = RecordStore.openRecordStore("prefs", true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(temp, 0, temp.length);
                } else {
                    // Record IDs in a record store start at 1, so the record added on first save
                    // is the one overwritten afterwards.
                    store.setRecord(1, temp, 0, temp.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Restores the constructor's defaults, except tutorialDone, and writes them to storage
     * straight away.
     */
    public void resetToDefaults() {
        try {
            musicOn = true;
            sfxOn = false;
            vibrationOn = true;
            highScore = 0;
            level = -1;

            for (int i = 0; i < 3; ++i) {
                levelScores[i] = 0;
                bestScores[i] = 0;
            }

            save();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    public void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("prefs", true);
            // An empty store means nothing was saved yet; the in-memory values, normally the
            // constructor defaults, are written so later loads find record 1.
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                this.save();
            } else {
                byte[] temp = store.getRecord(1);
                store.closeRecordStore();
                ByteArrayInputStream bais = new ByteArrayInputStream(temp);
                DataInputStream dis = new DataInputStream(bais);
                // Fields are assigned as they are read, so a short or damaged record updates the
                // fields read before the failure.
                musicOn = dis.readBoolean();
                sfxOn = dis.readBoolean();
                vibrationOn = dis.readBoolean();
                highScore = dis.readInt();
                level = dis.readInt();

                for (int i = 0; i < 3; i++) {
                    levelScores[i] = dis.readInt();
                    bestScores[i] = dis.readInt();
                }
            }
        } catch (Exception e) {
        }

    }
}
