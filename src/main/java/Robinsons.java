import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// L' Setup of the application
public class Robinsons extends MIDlet implements LayoutTable {

    public static MainCanvas mainGame;

    public static Display display;

    public static Thread gameThread;

    public static boolean soundSupport;

    public static boolean vibrateSupport;

    /**
     * A property that is missing reads as "", so each feature stays enabled unless its property is
     * exactly "off", ignoring case and surrounding spaces.
     */
    public Robinsons() {
        // L' Vibrate supportance.
        vibrateSupport = !readAppProperty("Vibrate-Support").equals("off");
        // L' Sound supportance.
        soundSupport = !readAppProperty("Sound-Support").equals("off");
    }

    // L' Part of life-cycle of game.
    public void startApp() {
        // Only the first start creates the canvas and thread. A later start, such as a resume from
        // pause, shows the existing canvas again.
        if(mainGame != null) {
            display.setCurrent(mainGame);
        } else {
            mainGame = new MainCanvas(this);
            display = Display.getDisplay(this);
            display.setCurrent(mainGame);
            mainGame.loadSplashImages();
            gameThread = new Thread(mainGame);
            gameThread.start();
        }
    }

    // L' Part of life-cycle of game.
    public void pauseApp() {
    }

    // L' Part of life-cycle of game.
    public void destroyApp(boolean unconditional) {
        releaseDisplay();
        gameThread = null;
    }

    // L' Obtains the property from the associated application descriptor file (the JAD and the JAR MANIFEST).
    public String readAppProperty(String key) {
        String tmp = super.getAppProperty(key);
        // Never returns null. Values are trimmed and lower-cased so callers can compare them
        // directly.
        return tmp != null ? tmp.trim().toLowerCase() : "";
    }

    // L' Release display.
    public void releaseDisplay() {
        // Clearing these statics makes the next startApp build a new canvas and thread.
        mainGame = null;
        display = null;
    }
}
