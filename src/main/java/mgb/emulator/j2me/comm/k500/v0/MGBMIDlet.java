package mgb.emulator.j2me.comm.k500.v0;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameEngine;
import unnamed.GameScreen;
import unnamed.RegListener;

/**
 * MIDlet entry point. It also receives the register page's outcome through onRegOver.
 */
public class MGBMIDlet extends MIDlet implements RegListener {

    private GameScreen screen;
	private GameEngine engine;
	
	public static int appId;
	public static int buildNumber;
	
	private static MGBMIDlet instance;
	
	public MGBMIDlet() {
		// Set first so the static quit() can reach this MIDlet.
		instance = this;
		// Runs before anything else is built. A mismatch calls notifyDestroyed, but construction
		// still goes on.
		this.verifyManifest();
		this.loadSettings();
		final Display display = Display.getDisplay(this);
		// engine is still null here. GameScreen builds the engine in startEngine and hands it back
		// through setEngine.
		this.screen = new GameScreen(this, this.engine);
		display.setCurrent(this.screen);
		// Blocks the constructor for the 1.5 s splash pause.
		this.screen.showSplash();
    }
	
	public static void quit() {
		// The host calls no destroyApp after notifyDestroyed, so the engine is stopped here.
		try {
			instance.destroyApp(true);
		} catch (final MIDletStateChangeException e) {
		}
		instance.notifyDestroyed();
	}

	public void setEngine(final GameEngine engine) {
		this.engine = engine;
	}

	public void loadSettings() {
		// Resource "/r" holds two little-endian 32-bit values: app id, then build number. A short
		// stream gives 0 for the missing value.
		final DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/r"));
		
		appId = readInt32(dis);
		buildNumber = readInt32(dis);

		try {
			dis.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Reads a little-endian 32-bit value, returning 0 on read failure.
	 */
	public static int readInt32(final DataInputStream dis) {
		try {
			// Example: bytes 0x01 0x02 0x00 0x00 give 1 + 512 = 513. A top byte of 0x80 or more
			// wraps to a negative int.
			return 
				dis.readUnsignedByte()
				+ 256 * dis.readUnsignedByte()
				+ 65536 * dis.readUnsignedByte() 
				+ 16777216 * dis.readUnsignedByte();
		} catch (final IOException e) {
			return 0;
		}
	}
	
    public void startApp() throws MIDletStateChangeException {
    	// Does nothing until the game has started. The first screen is driven by the constructor
    	// instead.
    	if (engine != null) {
    		engine.resume();
    	}
    }
    
    public void pauseApp() {
    	if (this.engine != null) {
    		this.engine.pause();
    	}
    }
    
    public void destroyApp(final boolean unconditional)
    		throws MIDletStateChangeException {
    	if (this.engine != null) {
    		// Stop comes before release. Clearing the field makes a second destroyApp a no-op.
    		this.engine.stop();
			this.engine.release();
    		this.engine = null;
    	}
    }

	/**
	 * Reads the jar manifest line by line and quits if the vendor, the
	 * MIDlet entry or the number of MIDlets do not match.
	 */
	private void verifyManifest() {
		// Only 12 manifest lines are kept. A thirteenth line ends the MIDlet.
		final String manifestNames[] = new String[12];
		final DataInputStream dis = new DataInputStream(
				this.getClass().getResourceAsStream("/META-INF/MANIFEST.MF"));
		try {
			// available() is taken as the whole manifest length, and the loop reads exactly that
			// many bytes.
			final int av = dis.available();
			int line = 0;
			manifestNames[line] = "";
			for (int i = 0; i < av; i++) {
				final byte b = dis.readByte();
				// Lines end at CR (13) and are expected to be CRLF. A lone LF stays in the line
				// text.
				if (b == 13) {
					line++;
					if (line < 12) {
						manifestNames[line] = "";
					} else {
						notifyDestroyed();
					}
					// skip the line feed following the carriage return
					dis.readByte();
					i++;
				} else {
					manifestNames[line] = manifestNames[line] + (char) b;
				}
			}
			// Slots past the last line are set to "" so the lookups below never meet null.
			for (int i = line; i < 12; i++) {
				manifestNames[i] = "";
			}
			if (!findManifestValue("MIDlet-Vendor", manifestNames)
					.equals("GAMEVENDOR")) {
				notifyDestroyed();
			}
			if (!findManifestValue("MIDlet-1", manifestNames).endsWith(
					",mgb.emulator.j2me.comm.k500.v0.MGBMIDlet")) {
				notifyDestroyed();
			}
			// More than one MIDlet-N entry ends the MIDlet.
			final int midletCount = countMidletEntries(manifestNames);
			if (midletCount > 1) {
				notifyDestroyed();
			}
			for (int i = 0; i < 12; i++) {
				manifestNames[i] = null;
			}
		} catch (final IOException e) {
			notifyDestroyed();
		}
		// Called after the line strings are dropped so their memory can be reclaimed before images
		// load.
		System.gc();
	}

	private int countMidletEntries(final String manifestNames[]) {
		int midlets = 0;
		for (int i = 0; i < manifestNames.length; i++) {
			final int startIndex = manifestNames[i].indexOf("MIDlet-");
			if (startIndex >= 0) {
				// Only "MIDlet-" followed by a digit counts, so MIDlet-Vendor and MIDlet-Name are
				// skipped. Each line counts at most once.
				final char num = manifestNames[i].charAt(startIndex + 7);
				if (num >= '0' && num <= '9') {
					midlets++;
				}
			}
		}
		return midlets;
	}

	private String findManifestValue(final String name,
			final String manifestNames[]) {
		String answer = "";
		// Matches the first line containing "name:" anywhere in it. The rest of that line,
		// trimmed, is returned, or "" if no line matches.
		final String nameLine = name + ":";
		for (int i = 0; i < manifestNames.length; i++) {
			final int startIndex = manifestNames[i].indexOf(nameLine);
			if (startIndex >= 0) {
				answer = manifestNames[i].substring(startIndex
						+ nameLine.length()).trim();
				break;
			}
		}
		return answer;
	}

	public void onRegOver(boolean exit) {
		// true means Exit was chosen. false starts the game.
		if (exit) {
			notifyDestroyed();
		} else {
			screen.startGame();
		}
	}
	
}
