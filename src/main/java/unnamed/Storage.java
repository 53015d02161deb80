package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Records kept in MIDP record stores, one store per name.
 */
public class Storage {

	/**
	 * Copies record recordId of store name into out from offset; false where the store or the
	 * record does not exist.
	 */
	public static boolean load(final String name, final int recordId,
			final byte[] out, final int offset) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			store.getRecord(recordId, out, offset);
			return true;
		} catch (final RecordStoreException e) {
			return false;
		} finally {
			close(store);
		}
	}

	/**
	 * Writes length bytes of data from offset as record recordId of store name, creating the
	 * store and the record where they do not exist yet.
	 */
	public static void save(final String name, final int recordId,
			final byte[] data, final int offset, final int length) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			try {
				store.setRecord(recordId, data, offset, length);
			} catch (final InvalidRecordIDException e) {
				// Record ids are given in order from 1, so a new store's first record is 1.
				store.addRecord(data, offset, length);
			}
		} catch (final RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static void close(final RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (final RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

}
