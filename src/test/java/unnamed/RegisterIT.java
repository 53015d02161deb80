/*
 * Walks the register page from the home menu: an unpaid send leaves everything as it was, a paid
 * one sends three SMS, stores the registration and starts the game, and a later launch skips the
 * menu.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class RegisterIT {

	private static final int REGISTER_IMAGE = 0x404080;

	@Test
	public void registerSendsThreeSmsAndStartsTheGameOncePaid() throws Exception {
		start();
		key(DOWN);
		key(OK);
		assertEquals(REGISTER_IMAGE, screen().at(88, 60));
		// SOFT2 goes back to the home page, whose highlight stays on row 1, 注册, so OK opens the
		// register page again.
		key(SOFT2);
		assertEquals(1, highlightedRow());
		key(OK);

		// Unpaid: nothing changes, and the page stays for another try.
		key(OK);
		Thread.sleep(500);
		assertEquals(REGISTER_IMAGE, screen().at(88, 60));
		assertNull(record("MGB_REG_REG"));
		assertTrue(Connection.sent().isEmpty());

		Connection.setPaid(true);
		key(SOFT1);
		waitFor("the game", () -> markerAt(MARKER_X, MARKER_Y));
		assertEquals(Arrays.asList("sms://638895 ZJABK004201", "sms://638895 ZJABK004202",
				"sms://638895 ZJABK004203"), Connection.sent());
		waitFor("the registration record", () -> record("MGB_REG_REG") != null);
		assertEquals(3, record("MGB_PLAY_FLAG")[0]);

		// A registered launch goes straight to the game, with no menu.
		relaunch();
		assertEquals(-1, highlightedRow());
		waitFor("the game", () -> markerAt(MARKER_X, MARKER_Y));
	}
}
