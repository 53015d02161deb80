package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class StorageIT {

	@Test
	public void theThirdLaunchEndsTheTrial() throws Exception {
		start();
		relaunch();
		assertEquals(0, highlightedRow());
		relaunch();
		assertEquals(3, record("MGB_PLAY_FLAG")[0]);
		assertEquals(1, highlightedRow());
		key(UP);
		assertEquals(1, highlightedRow());
		// 开始 is drawn grey (0x888888), not white, over its row (red 0x33): the reddest pixel
		// there is text no brighter than grey, whatever the font smoothing.
		final Screen screen = screen();
		int red = 0;
		for (int y = 26; y < 50; y++) {
			for (int x = 0; x < screen.width; x++) {
				red = Math.max(red, screen.at(x, y) >> 16);
			}
		}
		assertTrue("开始 is drawn", red > 0x40);
		assertTrue("开始 is grey", red <= 0x88);
	}
}
