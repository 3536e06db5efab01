import javax.microedition.lcdui.Graphics;

/**
 * Each frame the loop passes queued keys, then calls render and then update. Only one scene is
 * active between enter() and exit().
 */
public abstract class Scene {
		
/** Called when scene becomes active. */
    public abstract void enter();
    
/** Called when scene becomes inactive. */
    public abstract void exit();

/** Called when scene is paused. */
    public abstract void pause();

/** Called when scene is resumed. */
    public abstract void resume();

/**
* Called when scene wishes to render itself.
* 
* @param g graphics to use for rendering.
*/
    public abstract void render(Graphics g);

/**
* Called when scene wishes to perform some updating.
* 
* @param t current time in milliseconds.
*/
    public abstract void update(long t);

/**
* Called when key pressed. 
* 
* @param keyCode code of key pressed.
*/
    public abstract void keyPressed(int keyCode);

/**
* Called when key released. 
* 
* @param keyCode code of key release.
*/
    public abstract void keyReleased(int keyCode);
}
