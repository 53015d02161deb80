/*
 * Takes the game past the home page in the headless emulator and checks the engine's frames, keys
 * and ending by reading screen pixels and the stacks of live threads.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameIT {

	private static final int LOGO = 0x3060c0;

	/**
	 * True while any live thread's stack holds a GameEngine frame, such as its run loop; none
	 * stays once run returns.
	 */
	private static boolean engineRunning() {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().equals("unnamed.GameEngine"));
	}

	private static void startGame() throws Exception {
		start();
		key(OK);
		// Checked as soon as OK is handled, before the engine's first frame covers the splash.
		assertEquals("the splash", LOGO, screen().at(88, 100));
		waitFor("the engine's first frame", () -> markerAt(MARKER_X, MARKER_Y));
	}

	@Test
	public void framesFollowTheArrowKeysAndTheBackSoftKeyQuits() throws Exception {
		startGame();
		key(RIGHT);
		waitFor("right", () -> markerAt(MARKER_X + 4, MARKER_Y));
		key(DOWN);
		waitFor("down", () -> markerAt(MARKER_X + 4, MARKER_Y + 4));
		key(LEFT);
		waitFor("left", () -> markerAt(MARKER_X, MARKER_Y + 4));
		key(UP);
		waitFor("up", () -> markerAt(MARKER_X, MARKER_Y));
		key(SOFT2);
		waitFor("the MIDlet and the engine's loop ended", () -> !gameRunning() && !engineRunning());
	}

	@Test
	public void pauseStartAndDestroyReachTheEngine() throws Exception {
		startGame();
		final MIDletAccess access = MIDletBridge.getMIDletAccess();
		access.pauseApp();
		Thread.sleep(100);
		// Keys are still handled while paused, so x moves by 4, but no frame is drawn until
		// startApp, whose next frame shows MARKER_X + 4.
		key(RIGHT);
		Thread.sleep(300);
		assertTrue("no new frame while paused", markerAt(MARKER_X, MARKER_Y));
		access.startApp();
		waitFor("frames again", () -> markerAt(MARKER_X + 4, MARKER_Y));
		access.destroyApp(true);
		// A frame caught in flushGraphics when the display closes waits for the host's interrupt.
		waitFor("the engine's loop ended", () -> !engineRunning());
	}
}
