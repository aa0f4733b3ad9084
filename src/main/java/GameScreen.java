/*
 * Base full-screen canvas that runs a fixed-rate game loop on its own thread and passes update,
 * paint and key events to the GameView at screens[state]. Subclasses fill screens and set state.
 * The playfield is 176x208 and can be centered, with bars or border images painted around it.
 * hideNotify pauses the loop and calls onHide on the current view; a later showNotify makes the
 * loop call onShow before it updates again. stop ends the loop, which then notifies the MIDlet
 * that it is destroyed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen extends FullCanvas implements Runnable {
    protected byte state;
    protected GameView[] screens;
    private Canvas painter;
    private static Random random;
    /**
     * Base frame period in milliseconds.
     */
    private int frameDelay = 100;
    private MIDlet midlet;
    protected boolean finished;
    protected boolean paused;
    protected boolean resumePending;
    private boolean centered = true;
    /**
     * With tickRate n each frame runs n+1 updates and lasts (n+1)*100 ms, so updates keep the same
     * pace while painting happens less often; tickRate 2 gives 3 updates per 300 ms.
     */
    private int tickRate;
    protected static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int offsetX;
    private int offsetY;
    private int borderColor;
    private Image leftBorderImage = null;
    private Image rightBorderImage = null;
    
    public GameScreen (MIDlet midlet, short imageCount, short soundCount){ 
	this.midlet = midlet;
	painter = new Canvas(imageCount);        
	new SoundManager(soundCount);
	loadImages();
    }
    
    /**
     * A missing image leaves its field null, and paint then fills the side with the border color.
     */
    private final void loadImages() {
	try {
	    leftBorderImage = Image.createImage("/l.png");
	} catch (Exception e) {}
	try {
	    rightBorderImage = Image.createImage("/r.png");
    	} catch (Exception e) {}       
    }	
		
    public final void startGame(){
	new Thread(this).start();
	Display.getDisplay(midlet).setCurrent(this);
    }
        
    protected final synchronized void pauseScreen(){
        screens[state].onHide();
    }
        
    protected final synchronized void resumeScreen(){
        screens[state].onShow();
    }	
    
    /**
     * Synchronized with updates and key handling, so a view does not change during a paint.
     */
    protected final synchronized void paint (Graphics g){
	g.setFont(font);
	painter.setGraphics(g);
	// Views draw in playfield coordinates; the translation places them at the centered offset.
	painter.translate(offsetX, offsetY);
        screens[state].paint(painter);
	// Undoes the translation and clips to the whole screen so the borders can be painted.
	if(offsetY > 0 || offsetX > 0) {
	   painter.translate(-offsetX, -offsetY);
	   painter.clipRect(0, 0, getWidth(), getHeight());
	   painter.setColor(borderColor);
        }
        if(offsetY > 0) {
	   painter.fillRect(0, 0, getWidth(), offsetY);
	   // Starts below the playfield; the height of offsetY+1 covers the pixel lost when halving,
	   // e.g. a screen height of 215 gives offsetY 3 and a bar from 211 to 215.
	   painter.fillRect(0, (208 + offsetY), getWidth(), offsetY + 1);
        }
        if(offsetX > 0) {
	    if(leftBorderImage != null)
		g.drawImage(leftBorderImage, 0, offsetY, 0);
	    else
		painter.fillRect(0, offsetY, offsetX, 208);
	    
	    if(rightBorderImage != null)
		g.drawImage(rightBorderImage, offsetX + 176, offsetY, 0);
	    else
		painter.fillRect(offsetX + 176, offsetY, offsetX + 1, 208);
       }
    }
    
    protected final synchronized void keyReleased (int key){
        screens[state].onKeyReleased(key);
    }
    
    protected final synchronized void keyPressed (int key){
        screens[state].onKeyPressed(key);
    }
    
    protected final synchronized void updateScreen(){
        screens[state].update();
    }
    
    public final void setTickRate(int tickRate){
        this.tickRate = tickRate;
    }
    
    public final void run(){
	while(!finished){  
            // This local shadows the field and scales the period by the updates per frame.
            int frameDelay = this.frameDelay * (tickRate + 1);
            long startTime = System.currentTimeMillis();
            
            if(!paused){                              
                // onShow runs here on the loop thread, only after showNotify has flagged a resume.
                if(resumePending){
                    resumeScreen();
                    resumePending = false;
                }
                
                for(int i = 0; i <= tickRate; i++)
                    updateScreen();
                
                repaint();
                // Waits for the paint to finish so frames do not overlap.
                serviceRepaints();
            }
            
            long delay = System.currentTimeMillis() - startTime;
            // Sleeps only the time left in the frame; a frame that ran over starts the next at
            // once.
            if(delay < frameDelay){
		try{
		    Thread.sleep(frameDelay - delay);
		}
                catch(Exception e){
		}
            }
	}	
        midlet.notifyDestroyed();
    } 
	
    public final Canvas getPainter(){
        return painter;
    }
    
    public final int getState(){
        return state;
    }
        
    /**
     * Returns a value in 0..n-1: values of 0 are drawn again, leaving 1..n, then 1 is taken off.
     * With n=3, r%4 gives 1..3 and the result is 0..2. The generator is seeded from the clock on
     * first use.
     */
    public static final int randomInt(int n){
	if(random == null){
	    random = new Random(System.currentTimeMillis());
        }
        int r;
	while((r = Math.abs(random.nextInt()) % (n+1)) == 0);
	return (r - 1);
    }
        
    public final void stop(){
	finished = true;
    }    
    
    protected final void hideNotify() {
        paused = true;
        pauseScreen();
    }
    
    protected final void showNotify(){
        // A show after a hide resumes the view; any other show recomputes offsets for the current
        // canvas size.
        if(paused == true){
            paused = false;
            resumePending = true;
        }         
        else{
            setCentered(centered, borderColor);
        }
    }
    
    public final void setCentered(boolean centered, int borderColor){
	this.centered = centered;
	if(this.centered) {
	    // Centers the 176x208 playfield; on a smaller screen the offsets go negative and paint
	    // skips the borders.
	    offsetX = (getWidth() - 176)/2;
	    offsetY = (getHeight() - 208)/2;
	    this.borderColor = borderColor;
	} else {
	    offsetX = 0;
	    offsetY = 0;
        }
    }
}
