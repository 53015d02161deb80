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
		// 开始 is drawn grey, and nowhere white, in its row.
		final Screen screen = screen();
		int grey = 0;
		for (int y = 26; y < 50; y++) {
			for (int x = 0; x < screen.width; x++) {
				assertNotEquals(0xffffff, screen.at(x, y));
				grey += screen.at(x, y) == 0x888888 ? 1 : 0;
			}
		}
		assertTrue(grey > 0);
	}
}
