/*
 * Stand-in for the phone's SMS side and the operator's premium-SMS billing, which can't be had
 * here. MicroEmulator's Connector.open("sms://...") loads this class by name. It answers unpaid:
 * send fails with an IOException, unless a test's own call to setPaid(true) has made it paid; then
 * it keeps each message sent, address and text, for that test to read.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private static boolean paid;
	private static final List<String> sent = new ArrayList<String>();

	private String address;

	/** For tests only: nothing in the game or the emulator calls it. */
	public static synchronized void setPaid(final boolean value) {
		paid = value;
	}

	/** The messages sent while paid, each as "address text". */
	public static synchronized List<String> sent() {
		return new ArrayList<String>(sent);
	}

	public javax.microedition.io.Connection open(final String name) throws IOException {
		final Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(final String type) {
		return new Text();
	}

	public void send(final Message message) throws IOException {
		synchronized (Connection.class) {
			if (!paid) {
				throw new IOException("premium SMS refused: unpaid");
			}
			sent.add(address + " " + ((Text) message).text);
		}
	}

	public void close() {
	}

	private static class Text implements TextMessage {

		private String text;

		public void setPayloadText(final String text) {
			this.text = text;
		}
	}
}
