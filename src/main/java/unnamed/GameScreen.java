/*
 * Runs the pre-game register menu and then the game on one full-screen canvas. Until startGame
 * sets gameStarted, keys go to RegisterPage, whose returned page number is drawn and flushed;
 * after that, keys go to the engine. startGame hands over after a 200 ms timer: the page's images
 * are dropped, a GameEngine is built on its own thread, and the engine is passed back to the
 * midlet through setEngine.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import mgb.emulator.j2me.comm.k500.v0.MGBMIDlet;

public class GameScreen extends GameCanvas {
    
	private MGBMIDlet midlet;
	private RegisterPage registerPage;
	private GameEngine engine;
	private Graphics graphics;
	
	private boolean gameStarted;
	
	public GameScreen(final MGBMIDlet midlet, final GameEngine engine) {
		super(false);
        this.gameStarted = false;
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.engine = engine;
		this.graphics = this.getGraphics();
		// The key codes map in order to back, confirm, ok, up, down, softKey1, softKey2.
		this.registerPage = new RegisterPage(midlet,
                -7, -6, -5, -1, -2, -3, -8);
	}
    
    public void showSplash() {
    	// Images must be loaded before any page is drawn. loadImages may also call onRegOver when
    	// a registration is stored, which reaches startGame and sets gameStarted, so the splash
    	// below is then skipped.
    	this.registerPage.loadImages();
    	if (!this.gameStarted) {
            this.registerPage.drawPage(RegisterPage.PAGE_SPLASH,
            		this.graphics);
            this.flushGraphics();
            
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            
            this.registerPage.drawPage(RegisterPage.PAGE_HOME, this.graphics);
            this.flushGraphics();
    	}
    }

	public void keyPressed(final int keyCode) {
    	if (this.gameStarted) {
        	if (engine != null) {
        		engine.keyPressed(keyCode);
        	}
        } else {
        	int state = this.registerPage.handleKey(keyCode);
            // handleKey returns -1 when nothing needs redrawing.
            if (state > -1 && this.graphics != null) {
            	this.registerPage.drawPage(state, this.graphics);
                switch (state) {
                case RegisterPage.PAGE_HOME:
                    this.flushGraphics();
                	break;
                case RegisterPage.PAGE_CONFIRM:
                    this.flushGraphics();
                	break;
                }
            }
        }
    }
	
	public Graphics currentGraphics() {
		return this.getGraphics();
	}
	
    public void startGame() {
        this.registerPage.drawPage(RegisterPage.PAGE_SPLASH,
        		this.graphics);
        this.gameStarted = true;
        this.flushGraphics();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
            	// The single task is done: cancel ends the timer's thread.
            	timer.cancel();
            	// The field is cleared before the images are released so the page and its images
            	// can be collected while the engine runs.
            	RegisterPage page = registerPage;
            	registerPage = null;
            	page.releaseImages();
            	startEngine();
            }
        }, 200);
    }
    
    /**
     * The engine is built only after the register page is released. It is published to the midlet
     * last, so startApp and pauseApp see it only once its thread has started.
     */
    private void startEngine() {
    	this.engine = new GameEngine(this);
		final Thread engineThread = new Thread(this.engine);
		engineThread.setPriority(Thread.MAX_PRIORITY);
		engineThread.start();
		this.midlet.setEngine(this.engine);
    }

}
