package unnamed;

import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the built jar in MicroEmulator headless, as a phone runs it, and reads its screen.
 */
class Emulator {

	static final String JAR = System.getProperty("game.jar");
	static final int HIGHLIGHT = 0xffcc00;
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT1 = -6, SOFT2 = -7;

	static final String MIDLET = "mgb.emulator.j2me.comm.k500.v0.MGBMIDlet";

	/** Starts a new emulator, with empty record stores, on the built jar. */
	static void start() {
		start(JAR);
	}

	static void start(final String... args) {
		final String[] all = new String[args.length + 2];
		all[0] = "--rms";
		all[1] = "memory";
		System.arraycopy(args, 0, all, 2, args.length);
		Headless.main(all);
	}

	/** Launches the MIDlet again in the same emulator, so that the record stores stay. */
	static void relaunch() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}

	static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static boolean gameRunning() {
		return midlet().getClass().getName().endsWith("MGBMIDlet");
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses a key as a user does, and returns once the MIDlet has handled it. */
	static void key(final int code) throws InterruptedException {
		final CountDownLatch handled = new CountDownLatch(1);
		final DisplayAccess display = display();
		display.keyPressed(code);
		// A key that ends the MIDlet closes the display: then nothing more is handled.
		display.getDisplay().callSerially(handled::countDown);
		handled.await(5, TimeUnit.SECONDS);
	}

	/** What the screen shows now, as RGB pixels, row after row. */
	static Screen screen() {
		final Displayable current = display().getCurrent();
		final Image image = Image.createImage(current.getWidth(), current.getHeight());
		display().paint(image.getGraphics());
		final int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return new Screen(rgb, image.getWidth());
	}

	/** The home page's row (0 开始, 1 注册, 2 退出) that shows the highlight image. */
	static int highlightedRow() {
		final Screen screen = screen();
		for (int row = 0; row < 3; row++) {
			if (screen.at(30, 30 + 34 * row) == HIGHLIGHT) {
				return row;
			}
		}
		return -1;
	}

	/** Where the engine's marker starts: its top-left pixel, the first white one on the screen. */
	static final int MARKER_X = 84, MARKER_Y = 106;

	/** The top-left pixel of the engine's marker as x + y * 1000, or -1 where none shows. */
	static int marker() {
		final Screen screen = screen();
		for (int i = 0; i < screen.rgb.length; i++) {
			if ((screen.rgb[i] & 0xffffff) == 0xffffff) {
				return i % screen.width + i / screen.width * 1000;
			}
		}
		return -1;
	}

	static boolean markerAt(final int x, final int y) {
		return marker() == x + y * 1000;
	}

	/** Record 1 of the record store name, or null where it does not exist. */
	static byte[] record(final String name) throws RecordStoreException {
		try {
			final RecordStore store = RecordStore.openRecordStore(name, false);
			final byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (final RecordStoreNotFoundException e) {
			return null;
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(final String what, final Condition condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("not seen within 10 s: " + what);
	}

	static class Screen {
		final int[] rgb;
		final int width;

		Screen(final int[] rgb, final int width) {
			this.rgb = rgb;
			this.width = width;
		}

		int at(final int x, final int y) {
			return this.rgb[y * this.width + x] & 0xffffff;
		}
	}
}
