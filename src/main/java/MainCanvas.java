import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Scenes are swapped only at the start of a frame. Each frame delivers queued keys, then renders,
 * then updates. Splash and main loop share one thread.
 */
public class MainCanvas extends GameCanvas implements Runnable, LayoutTable {
	
	
		private static final class KeyInput {
			static final int KEY_PRESS = 0, KEY_RELEASE = 1;
			private final MainCanvas owner;
		KeyInput(MainCanvas owner, int key, int type)
		 {
			 this.owner = owner;
		     this.key = key;
		     this.type = type;
		 }
		 public int key;
		 public int type;
	 }
		
		public volatile boolean running, paused, queueKeys;
	 public Image splashImage;
	 
	   public static Graphics graphics;
	   public static SaveData dataStore = new SaveData();
	   public Vector eventQueue = new Vector();

	   public static Vector[] layers = new Vector[6];
		
	   public static Random random = new Random();
	 public Scene currentScene;
	 public Scene pendingScene;
	 
	// Static image references
	 	public static Image introImage;
	 public static Image titleImage;
	 public static Image outroImage;
	 
	// Frame timing vars
	 	public static int speedFactor;
	 static final int maxTime = 40;
	 public long timelineStart;
	 public long pauseTime;
	 
	// Tells us if the splashscreen is running (or not)
	 	public static boolean splashActive;
	 public long lastFrameDuration;
	 
	// Screen centre x/y
	 	final static short CENTER_X = 176/2, CENTER_Y = 204/2;
	 
	 public MainCanvas(MIDlet midlet) {
		    super.midlet = midlet;
		    running = true;
		    splashActive = true;
		    queueKeys = false;
		
		    // Create the text renderer
		    createTextRenderer();
		
		    // Read the version
		    version = super.midlet.getAppProperty("MIDlet-Version");
		    
		    // Load the persisted data
		 	dataStore.load();
		 
		 	// Set the default line break value to 119
		 	lineWidth = 119;
		 	
		 	// Set the default line step to 8
		 	lineStep = 2 + 6;
		 	
		    // Calculate line gap
		    updateLineGap();
		
		}
		
		/**
		 * Returns null if "/<id>.png" cannot be loaded (id 40 reads "/40.png"), so callers must
		 * allow for a missing image.
		 */
		public static Image loadImage(short id) {
			Image image = null;
			
			try {
				image = Image.createImage("/"+id+".png");
			} catch(Exception e){
			}
			return image;
		}
		 
	// Paint the splash image if there is one, otherwise capture the canvas graphics
	 public void paint(Graphics g) {
		 	if (splashImage != null) {
				g.setClip(0, 0, 176, 204);
				g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				
			} else {
			    // Store the current graphics object
			    graphics = g;
		    }
		}
		
		public void loadSplashImages() {
			// Wait until paint() has supplied a graphics object
			while (graphics == null) {
				repaint();
				serviceRepaints();
			}
			
			// Load splashImages on-the-fly
			introImage = loadImage((short) 40);
			titleImage = loadImage((short) 0);
			outroImage = loadImage((short) 1);
			
			// The splash timeline runs from load time. The intro shows for 3 s, the title for 3 s,
			// then the text screen for 1.5 s up to timelineStart+1500. Nothing new is drawn until
			// +3000, then the outro shows until +6000, when the splash ends. At an exact boundary
			// millisecond no branch paints.
			timelineStart = System.currentTimeMillis() + 3000 + 3000;
			pauseTime = 0;
		}
		 
	 	public boolean skipRequested = false;
	 	public boolean splashDone = false;
	 	public void run()
	    	{
		 // Run through the splashscreen once 
		 	if (splashActive) {
				while(!splashDone) {
			        // Spins without sleeping while paused. resumeGame shifts timelineStart so the
			        // paused time is not counted.
			        if (paused) 
						continue;
					
			        if (skipRequested) {
						splashDone = true;
						splashActive = false;
						
						// Free memory
						introImage = titleImage = background = outroImage = null;
						
						// Switch to the new scene
						switchScene(new PageScreen(this, 8, false, 0, -1));
			        } else {
					
					if (System.currentTimeMillis() < timelineStart - 3000) {
						graphics.setColor(255,255,255);
						graphics.fillRect(0, 0, 176, 204);
						
						// Paint
						graphics.drawImage(introImage, (176-introImage.getWidth())/2, (204-introImage.getHeight())/2, Graphics.TOP | Graphics.LEFT);
					
					} else if (System.currentTimeMillis() > (timelineStart-3000) && System.currentTimeMillis() < timelineStart) {
						graphics.setColor(0,0,0);
						graphics.fillRect(0, 0, 176, 204);
						
						// Paint
						graphics.drawImage(titleImage, (176-titleImage.getWidth())/2, (204-titleImage.getHeight())/2, Graphics.TOP | Graphics.LEFT);
					
					} else if (System.currentTimeMillis() > timelineStart && System.currentTimeMillis() < timelineStart+1500) {
						graphics.setColor(0x323494);
						graphics.fillRect(0, 0, 176, 204);
					// If our background image isn't loaded yet
						if (background == null) {
							// Reset keys
			    			eventQueue.removeAllElements();
	
			    			String s = "l u m e|n  |   o|r  |   a||l u m e n o r a  g a m e s";
			    			int w = textRenderer.measureText(s),
			    				h = textRenderer.measureHeight(s.toCharArray());
			    			
			    			
			    			graphics.setColor(0x000033);
			    			graphics.fillRect(0, 0, 176, 204);
			    			
							// The text is centred on (88,102). The frame below starts one
							// line down and spans four lines plus borders.
							textRenderer.drawText(graphics, s, CENTER_X, CENTER_Y-(h>>1), 1);
			    			
							graphics.setColor(0xFFFFFF);
			    			graphics.drawRect(CENTER_X-(w>>1), CENTER_Y-(h>>1) + textRenderer.lineHeight, w, 0 + (0+textRenderer.lineHeight+1)*4 + 1);
			    			
						} else {
							// Paint
							graphics.drawImage(background, (176-background.getWidth())/2, (204-background.getHeight())/2, Graphics.TOP | Graphics.LEFT);
						}
					} else if (System.currentTimeMillis() > timelineStart + 3000) {
						graphics.drawImage(outroImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					}
					
					if (System.currentTimeMillis() > timelineStart + 6000) {
						splashDone = true;
						splashActive = false;
						
						// Free memory
						introImage = titleImage = background = outroImage = null;
						
						// Switch to the new scene
						switchScene(new PageScreen(this, 8, false, 0, -1));
					}
			        }
					
					// Paint
				    repaint();
				    serviceRepaints();
				}
		 	}
		 
		 	// Main loop, runs until running is cleared
		    while (running) {
		        // If running is cleared while paused, the loop ends without calling exit().
		        if (paused) 
					continue;
		        // Get the current system time for animation purposes
		        long time = System.currentTimeMillis();
		        
	// Switch to the pending scene
		        if (pendingScene != null) {
		        	// The old scene exits before the new one enters, so both are never active at
		        	// once.
		        	if (currentScene != null) {
		                currentScene.exit();
		                currentScene = null;
		            }
		            currentScene = pendingScene;
		            currentScene.enter();
		            pendingScene = null;
		        }
		
		        // Deliver queued key events to the current scene
				while (!eventQueue.isEmpty()) {
			        KeyInput keyInput = (KeyInput)eventQueue.elementAt(0);
			        eventQueue.removeElementAt(0);
			        switch(keyInput.type) {
			           case KeyInput.KEY_PRESS: {
			                currentScene.keyPressed(keyInput.key);
			                break;
			            }
			            case KeyInput.KEY_RELEASE: {
			                currentScene.keyReleased(keyInput.key);
			                break;
			            }
			        }
				}
		        
		        // The current scene must be set before the first frame, or this throws. The splash
		        // guarantees that through switchScene.
		        currentScene.render(graphics);
		        currentScene.update(System.currentTimeMillis());
		        
		        // Draw the graphics object to the canvas
		        repaint();
		        // Commit the draw
		        serviceRepaints();
		
					// Frames are capped at maxTime (40 ms): fast frames sleep off the remainder
					// and run at speed 1.0 (0x100). Slow frames use the 8.8 fixed-point ratio of
					// the averaged frame time to 40 ms. For example, periods of 60 and 40 average
					// 50, giving 50*65536/10240 = 320 (1.25). The value is capped at 7.0.
					// lastFrameDuration is updated only by slow frames.
					if (System.currentTimeMillis() - time < maxTime) {
						sleep(maxTime - (System.currentTimeMillis() - time));
		            speedFactor = 0x100;
		        } else {
		            int period = (int)(System.currentTimeMillis()-time);
		            int average = (int)((lastFrameDuration+period)/2L);
		            speedFactor = ((average<<8<<8)/(maxTime<<8));
		            speedFactor = Math.min(speedFactor, 0x700);
		
		            lastFrameDuration = period;
		        }
	        }
		
		    if ( (!running) && (!paused) ) {
		        exit();
		    }
		}
		
		/**
		 * Returns v*speedFactor/256, e.g. 10 at 0x180 gives 15. (v<<8)*speedFactor must fit in an
		 * int, so |v| stays below about 4681 at the 0x700 cap.
		 */
		public static int scaled(int v) {
			return ((((v<<8)*speedFactor)>>8)>>8);
		}
		
	    public void sleep(long millis) {
	        try{
	            Thread.sleep(millis);
	        }catch (Exception exe){
	        }
	    
	    }
	
	    public void exit()
	    {
	        running = false;
	        if (currentScene != null) {
	            currentScene.exit();
	            currentScene = null;
	        }
	
	        ((Robinsons)midlet).releaseDisplay();
	    
	        midlet.notifyDestroyed();
	    }
	
	    public void switchScene(Scene scene)
	    {
			// Keys queued for the outgoing scene are discarded rather than delivered to the new
			// one.
			eventQueue.removeAllElements();
	        pendingScene = scene;
	    }
	
		
		public static void reset() {
	    }
		
		
	    public synchronized void pauseGame()
	    {
	    	// The pause time is overwritten on every call, even when already paused.
	    	pauseTime = System.currentTimeMillis();
	        if (!paused) {
	            paused = true;
	            stopMusic();
	            if (currentScene != null) {
	                currentScene.pause();
	            }
	        }
	  }
	
	  public synchronized void resumeGame() {
	        if (paused) {
	        	
	            paused = false;
	            if (currentScene != null) {
	            	currentScene.resume();
	            } else {
	            	// Shift the splash timeline by the time spent paused
	            	timelineStart += System.currentTimeMillis() - pauseTime;
	            }
	            
				// Keys pressed while paused are dropped.
				if (eventQueue != null)	
					eventQueue.removeAllElements();
				
				repaint();
			    serviceRepaints();
				
				graphics.setClip(0, 0, 176, 204);
			}
		}
	
		// Routing for key events.
		public void keyPressed(int e) {
		    	if (splashActive && !splashDone)
		    		skipRequested = true;
		    	
		    	if (!queueKeys) return;
		        // Positive codes are kept as they are. Others are mapped to a game action, falling
		        // back to the raw code when the mapping is 0.
		        final int gameKey = (e > 0) ? e : getGameAction(e);
		        eventQueue.addElement(new KeyInput(this, (gameKey != 0) ? gameKey : e, KeyInput.KEY_PRESS));
		}
		    
	
		public void keyReleased(int e) {
			if (!queueKeys) return;
			final int gameKey = (e > 0) ? e : getGameAction(e);
		    eventQueue.addElement(new KeyInput(this, (gameKey != 0) ? gameKey : e, KeyInput.KEY_RELEASE));
		}
	
		// Soft key codes are passed through unchanged
		public int getGameAction(int e) {
			
			return (e == -22 || e == -21 || e == -20) ? e : super.getGameAction(e);
	    }

		public synchronized void hideNotify() {
			pauseGame();
		}

		public synchronized void showNotify() {
			resumeGame();
		}

		// Approximate distance between two points, scaled by 256
		public static int distance(int x1, int y1, int x2, int y2) {
			int dx = Math.abs(x1 - x2);
			int dy = Math.abs(y1 - y2);
			int min;
			int max;
			if (dx < dy) {
				min = dx;
				max = dy;
			} else {
				min = dy;
				max = dx;
			}
			return (max << 8) + (max << 3) - (max << 4) - (max << 1) + (min << 7) - (min << 5) + (min << 3) - (min << 1);
		}
		
		public static int[] loadPalette(int palette) {

		// Each palette: one byte colour count followed by count RGB triples
		InputStream o = midlet.getClass().getResourceAsStream("/0.bin");
		DataInputStream ois = new DataInputStream(o);

		try {
		
			// Skip the preceding palettes
			for (int i = 0; i < palette; i++) {
				ois.skip(ois.readUnsignedByte()*3);
			}
			int nColors = ois.readUnsignedByte();
			
			int[] colors = new int[nColors];
			
			// Retrieve the colors
			for (int i = 0; i < nColors; i++){
				
				// Packed as 0xRRGGBB with no alpha byte. Any read failure, including a missing
				// palette, returns null.
				colors[i] = (	ois.readUnsignedByte() << 16 |
								ois.readUnsignedByte() << 8 |
								ois.readUnsignedByte()										);
			}
			
			return colors;
		
		} catch(Exception e) {
			return null;
		} finally {
			try { ois.close(); } catch(Exception e) {}
		}
		}
		
}
