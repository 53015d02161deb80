/*
 * Starts the built jar in the headless emulator and checks the home menu: its public appId and
 * buildNumber fields, the highlight moving over its three rows and stopping at both ends, Exit
 * ending the MIDlet, and that a changed vendor or MIDlet entry in the manifest also ends it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

public class StartIT {

	@Test
	public void startShowsHomeWhoseHighlightFollowsUpAndDown() throws Exception {
		start();
		assertTrue(gameRunning());
		assertEquals(1, midlet().getClass().getField("appId").getInt(null));
		assertEquals(2, midlet().getClass().getField("buildNumber").getInt(null));
		assertEquals(0, highlightedRow());
		key(DOWN);
		assertEquals(1, highlightedRow());
		// From row 1, two presses reach only row 2: the highlight stops at the last row, and
		// likewise at row 0 going up.
		key(DOWN);
		key(DOWN);
		assertEquals(2, highlightedRow());
		key(UP);
		assertEquals(1, highlightedRow());
		key(UP);
		key(UP);
		assertEquals(0, highlightedRow());
	}

	@Test
	public void okOnExitEndsTheMidlet() throws Exception {
		start();
		key(DOWN);
		key(DOWN);
		key(OK);
		waitFor("the MIDlet ended", () -> !gameRunning());
	}

	@Test
	public void aTamperedManifestEndsTheMidlet() throws Exception {
		final String[][] tampered = {
				{ "MIDlet-Vendor", "OTHER" },
				{ "MIDlet-1", "Game,/e,other.Main" },
				{ "MIDlet-2", "Game,/e,mgb.emulator.j2me.comm.k500.v0.MGBMIDlet" } };
		for (final String[] attribute : tampered) {
			// Started by class name, as the README's start command does, so that the emulator
			// itself does not read MIDlet-1.
			start("--appclasspath", rewriteManifest(attribute[0], attribute[1]), MIDLET);
			// Each attribute gets a fresh emulator on its own rewritten jar, so only one change is
			// tested at a time.
			waitFor(attribute[0] + " changed ends the MIDlet", () -> !gameRunning());
		}
	}

	/** The built jar with one attribute of its manifest set to another value. */
	private static String rewriteManifest(final String name, final String value) throws Exception {
		final File out = File.createTempFile("tampered", ".jar");
		out.deleteOnExit();
		try (JarFile jar = new JarFile(JAR)) {
			final Manifest manifest = new Manifest(jar.getManifest());
			manifest.getMainAttributes().put(new Attributes.Name(name), value);
			try (JarOutputStream os = new JarOutputStream(new FileOutputStream(out), manifest)) {
				for (final Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					final JarEntry entry = e.nextElement();
					// The old manifest and any signature files under META-INF are left out;
					// JarOutputStream has already written the new manifest from its constructor.
					if (!entry.getName().startsWith("META-INF/")) {
						os.putNextEntry(new JarEntry(entry.getName()));
						os.write(jar.getInputStream(entry).readAllBytes());
					}
				}
			}
		}
		return out.getPath();
	}
}
