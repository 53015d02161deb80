package unnamed;

import javax.microedition.lcdui.Graphics;

import mgb.emulator.j2me.comm.k500.v0.MGBMIDlet;

/**
 * Plain engine written for its callers; the game's own play is not in it. Each frame draws a
 * marker that the arrow keys move; the back soft key ends the MIDlet.
 */
public class GameEngine implements Runnable {

	private static final int STEP = 4;

	private GameScreen screen;
	private volatile boolean running;
	private volatile boolean paused;
	private int x;
	private int y;

	public GameEngine(final GameScreen screen) {
		this.screen = screen;
		this.running = true;
		this.x = screen.getWidth() / 2;
		this.y = screen.getHeight() / 2;
	}

	public void run() {
		while (this.running) {
			final GameScreen s = this.screen;
			if (!this.paused && s != null) {
				final Graphics g = s.currentGraphics();
				g.setColor(0);
				g.fillRect(0, 0, s.getWidth(), s.getHeight());
				g.setColor(0x00ffffff);
				g.fillRect(this.x - STEP, this.y - STEP, 2 * STEP, 2 * STEP);
				s.flushGraphics();
			}
			try {
				Thread.sleep(50);
			} catch (final InterruptedException e) {
			}
		}
	}

	public void keyPressed(final int keyCode) {
		switch (keyCode) {
		case -1:
			this.y -= STEP;
			break;
		case -2:
			this.y += STEP;
			break;
		case -3:
			this.x -= STEP;
			break;
		case -4:
			this.x += STEP;
			break;
		case -7:
			MGBMIDlet.quit();
			break;
		}
	}

	public void pause() {
		this.paused = true;
	}

	public void resume() {
		this.paused = false;
	}

	public void stop() {
		this.running = false;
	}

	public void release() {
		this.screen = null;
	}

}
