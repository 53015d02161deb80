/*
 * Drives the splash, home menu and confirm pages shown before play, and reports the outcome
 * through RegListener.onRegOver. GameScreen calls loadImages, then drawPage for each page to show,
 * and passes keys to handleKey, which returns the next page to draw or -1. Page geometry is
 * measured in drawSplash, so the splash must be drawn before the other pages. A confirm key on the
 * confirm page runs run on a new thread, which calls Verifier connect and send three times and, on
 * success, stores the flag that isRegistered checks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RegisterPage implements Runnable {

	public static final int PAGE_SPLASH = 0;
	public static final int PAGE_HOME = 1;
	public static final int PAGE_CONFIRM = 2;

	private static final int MENU_START = 0;
	private static final int MENU_REGISTER = 1;
	private static final int MENU_EXIT = 2;
	private static final int MENU_RANGE = 3;

	private RegListener listener;
	private PlayCounter playCounter;

	// low byte: selected menu item, high byte: current page
	private int state;
	/**
	 * Set by loadImages when more than two plays are counted. It greys out Start and stops the
	 * selection from moving above Register.
	 */
	private boolean registered;

	private int backKey;
	private int confirmKey;
	private int okKey;
	private int upKey;
	private int downKey;

	private Image logoImage;
	private Image backgroundImage;
	private Image warnImage;
	private Image noteImage;
	private Image highlightImage;
	private Image menuImage;
	private Image registerImage;

	/**
	 * True while a run thread is in flight, so repeated confirm keys start no second thread; it is
	 * cleared by any failed step.
	 */
	private boolean checking;

    private int regCode;

	private static final String menuLabels[] = { "开始", "注册", "退出" };

	/**
	 * These are set in drawSplash and reused by every other draw method.
	 */
	private int clipWidth;
	private int clipHeight;
	private int rowOffset;
	
	private final String siteUrl = "www.studio.example";

	public RegisterPage(final RegListener listener, final int backKey,
			final int confirmKey, final int okKey, final int upKey,
			final int downKey, final int softKey1, final int softKey2) {
		this.listener = listener;
		this.backKey = backKey;
		this.confirmKey = confirmKey;
		this.okKey = okKey;
		this.upKey = upKey;
		this.downKey = downKey;
		this.playCounter = new PlayCounter();
		// Each construction counts one more play, so the count seen in loadImages includes the
		// current launch.
		this.playCounter.increment();
		this.checking = false;
        this.regCode = readRegCode("/f");
	}

	public boolean isRegistered() {
		final byte[] outData = new byte[1];
		return Storage.load("MGB_REG_REG", 1, outData, 0);
	}

	public void loadImages() {
		try {
			logoImage = Image.createImage("/e");
			backgroundImage = Image.createImage("/register/bg.png");
			warnImage = Image.createImage("/register/warn.png");
			noteImage = Image.createImage("/register/note.png");
			highlightImage = Image.createImage("/register/hl.png");
			menuImage = Image.createImage("/register/menu.png");
			registerImage = Image.createImage("/register/reg.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The count passes 2 on the third launch. From then on the menu opens with Register
		// selected (state 1 = page 0, item 1), and a stored registration ends the menu at once.
		if (playCounter.getCount() > 2) {
			registered = true;
			if (isRegistered()) {
				listener.onRegOver(false);
			}
			state = 1;
		} else {
			registered = false;
			state = 0;
		}
	}

	public void drawPage(final int page, final Graphics g) {
		switch (page) {
		case PAGE_HOME:
			drawHomePage(g);
			break;
		case PAGE_CONFIRM:
			drawConfirmPage(g);
			break;
		case PAGE_SPLASH:
			drawSplash(g);
			break;
		}
		// Keeps the selected item in the low byte and stores the page in the high byte, so page 1
		// with item 2 gives 0x0102.
		this.state = (this.state & 0xff) + (page << 8);
	}

	public int handleKey(final int keyCode) {
		switch (this.state >>> 8) {
		case PAGE_HOME:
			final int currentState = (this.state & 0xff);
			if (keyCode == this.upKey) {
				// When registered is set, the top reachable item is Register, so Start cannot be
				// selected.
				if (currentState > (registered ? MENU_REGISTER : MENU_START)) {
					this.state--;
					return PAGE_HOME;
				}
			} else if (keyCode == this.downKey) {
				if (currentState < MENU_EXIT) {
					this.state++;
					return PAGE_HOME;
				}
			} else if (keyCode == this.okKey) {
				switch (currentState) {
				case MENU_START:
					if (!registered) {
						this.listener.onRegOver(false);
					}
					break;
				case MENU_REGISTER:
					return PAGE_CONFIRM;
				case MENU_EXIT:
					this.listener.onRegOver(true);
					break;
				}
			}
			break;
		case PAGE_CONFIRM:
			if (keyCode == this.backKey) {
				return PAGE_HOME;
			} else if (keyCode == this.okKey || keyCode == this.confirmKey) {
				if (!checking) {
	                this.checking = true;
	                new Thread(this).start();
	            }
			}
			break;
		}
		// -1 tells the caller nothing changed, including keys that would move past either end of
		// the menu.
		return -1;
	}

	public void releaseImages() {
		this.logoImage = null;
		this.backgroundImage = null;
		this.warnImage = null;
		this.noteImage = null;
		this.highlightImage = null;
		this.menuImage = null;
		this.registerImage = null;
	}

	private void drawSplash(final Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		this.clipWidth = g.getClipWidth();
		this.clipHeight = g.getClipHeight();
		// Clips wider than 160 are laid out at least 208 tall: a 176x200 clip becomes 176x208 with
		// rowOffset 20, while a 128-wide clip gets rowOffset 10.
		if (this.clipHeight < 208 && this.clipWidth > 160) {
			this.clipHeight = 208;
		}
		if (this.clipWidth < 160) {
			this.rowOffset = 10;
		} else {
			this.rowOffset = (this.clipHeight > 300 ? 30 : 20);
		}
		g.setColor(0);
		g.fillRect(0, 0, this.clipWidth, this.clipHeight);
		if (this.logoImage != null) {
			g.drawImage(logoImage, this.clipWidth / 2, this.clipHeight / 2,
					Graphics.HCENTER | Graphics.BOTTOM);
		}
		g.setColor(0x00ffffff);
		g.drawString(siteUrl, this.clipWidth / 2, this.clipHeight / 2 + 30,
				Graphics.HCENTER | Graphics.TOP);
	}

	private void drawBackground(final Graphics g, final int bias) {
		if (this.backgroundImage != null) {
			// Tiles the background one pixel column at a time across the width, bottom-aligned to
			// clipHeight plus bias.
			for (int i = 0; i < this.clipWidth; i++) {
				g.drawImage(this.backgroundImage, i, this.clipHeight + bias,
						Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}

	private void drawMenu(final Graphics g) {
		final int footerHeight = (this.noteImage.getHeight() + this.warnImage
				.getHeight());
		// Centres the three rows in the space above the footer. For example, clipHeight 208,
		// rowOffset 20, footer 40 and a 20-high menu image on a 176-wide clip give unit 30, area
		// 143 and menuTop (143-90)/2 = 26.
		final int menuAreaHeight = this.clipHeight - this.rowOffset - 5
				- footerHeight;
		final int unitHeight = this.menuImage.getHeight()
				+ (clipWidth < 160 ? 0 : 10);
		final int menuTop = (menuAreaHeight - unitHeight * MENU_RANGE) / 2;

		for (int i = 0; i < MENU_RANGE; i++) {
			if ((state & 0xff) == i) {
				g.drawImage(this.highlightImage,
						this.clipWidth / 2, menuTop + i * unitHeight,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawImage(this.menuImage,
						this.clipWidth / 2, menuTop + i * unitHeight,
						Graphics.HCENTER | Graphics.TOP);
			}
			if (i == MENU_START && registered) {
				g.setColor(0x00888888);
			} else {
				g.setColor(0x00ffffff);
			}
			g.drawString(menuLabels[i], this.clipWidth / 2, menuTop + i
					* unitHeight + unitHeight
					- (clipWidth < 160 ? 2 : 12),
					Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	private void drawHomePage(final Graphics g) {
		int bias;
		// Clips shorter than 130 get no bias, so the background and footer sit on the bottom edge.
		bias = this.clipHeight < 130 ? 0 : rowOffset;
		drawBackground(g, bias);
		drawMenu(g);
		g.drawImage(noteImage, this.clipWidth / 2, this.clipHeight - bias - 5,
				Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(warnImage, (clipWidth - noteImage.getWidth()) / 2,
				this.clipHeight - bias - 5 - this.noteImage.getHeight(),
				Graphics.LEFT | Graphics.BOTTOM);
	}

	private void drawConfirmPage(final Graphics g) {
		drawBackground(g, 0);
		// A register image wider than the clip is pinned near the top-left instead of centred.
		if (this.registerImage.getWidth() > this.clipWidth) {
			g.drawImage(this.registerImage, -5, -15, Graphics.LEFT
					| Graphics.TOP);
		} else {
			g.drawImage(this.registerImage, this.clipWidth / 2,
					(this.clipHeight - rowOffset) / 2, Graphics.HCENTER
							| Graphics.VCENTER);
		}
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.setColor(0x00ffffff);
		// The two soft key labels are drawn only when the clip is taller than 128.
		if (this.clipHeight > 128) {
			g.drawString("确定", 5, this.clipHeight, Graphics.LEFT
					| Graphics.BOTTOM);
			g.drawString("返回", this.clipWidth - 5, this.clipHeight,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Reads a little-endian 24-bit value from the given resource, returning
	 * 0 on failure.
	 */
	private int readRegCode(final String name) {
        int regCode = 0;
        DataInputStream dis = new
                DataInputStream(this.getClass().getResourceAsStream(name));
        try {
            // Three bytes, low byte first: bytes 1, 2, 0 give 1 + 512 = 513.
            regCode =
                dis.readUnsignedByte() +
                256 * dis.readUnsignedByte() +
                65536 * dis.readUnsignedByte();
            dis.close();
        } catch (IOException e) {
            regCode = 0;
        }
        return regCode;
    }

	public void run() {
        Verifier verifier = Verifier.getInstance();
        // Pads regCode to four digits and appends "0", so 42 gives "00420"; codes of 1000 or more
        // are used unpadded.
        String kStr = 
                (this.regCode < 1000 ? "0" : "") +
                (this.regCode < 100 ? "0" : "") +
                (this.regCode < 10 ? "0" : "") +
                this.regCode + "0";
        if (verifier != null) {
            try {
                // Three rounds, each connecting again and sending the code with suffix 1, 2 or 3.
                // Any false result or exception clears checking, so a later confirm key retries.
                for (int i = 0; i < 3; i++) {
                    if (!verifier.connect("638895")) {
                        this.checking = false;
                        return;
                    }
                    if (!verifier.send("ZJABK" + kStr + (i + 1))) {
                        this.checking = false;
                        return;
                    }
                }
            } catch (Exception e) {
                this.checking = false;
                return;
            }
            // On success the counter gets two extra increments, onRegOver starts the game, and the
            // stored flag lets later launches skip the menu through isRegistered.
            this.playCounter.increment();
            this.playCounter.increment();
            this.listener.onRegOver(false);
            byte[] writeData = new byte[1];
            writeData[0] = (byte)1;
            Storage.save("MGB_REG_REG", 1, writeData, 0, 1);
        }
	}

}
