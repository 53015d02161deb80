/*
 * Counts launches persistently. increment reads a little-endian 4-byte count from record 1 under
 * flagKey, adds one (or starts at 1 when nothing loads) and writes it back, so a stored 2 becomes
 * 3.
 */
package unnamed;

public class PlayCounter {

	private int count;
	private static String flagKey = "MGB_PLAY_FLAG";

	public void increment() {
		final byte[] outData = new byte[4];
		if (!Storage.load(flagKey, 1, outData, 0)) {
			count = 1;
		} else {
			count = ((outData[3] & 0xff) << 24) + ((outData[2] & 0xff) << 16)
					+ ((outData[1] & 0xff) << 8) + (outData[0] & 0xff) + 1;
		}
		outData[0] = (byte) (count & 0xff);
		outData[1] = (byte) (count >>> 8 & 0xff);
		outData[2] = (byte) (count >>> 16 & 0xff);
		outData[3] = (byte) (count >>> 24 & 0xff);
		Storage.save(flagKey, 1, outData, 0, 4);
	}
	
	public int getCount() {
		return count;
	}

}
