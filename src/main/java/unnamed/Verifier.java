package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the registration messages by SMS through the Wireless Messaging API.
 */
public class Verifier {

	private static Verifier instance;

	private MessageConnection connection;

	/**
	 * The shared instance, or null where the phone has no Wireless Messaging API.
	 */
	public static Verifier getInstance() {
		if (instance == null) {
			try {
				Class.forName("javax.wireless.messaging.MessageConnection");
				instance = new Verifier();
			} catch (final ClassNotFoundException e) {
				return null;
			}
		}
		return instance;
	}

	public boolean connect(final String number) {
		try {
			this.connection = (MessageConnection) Connector.open("sms://" + number);
			return true;
		} catch (final IOException e) {
			return false;
		} catch (final SecurityException e) {
			return false;
		}
	}

	/**
	 * Sends text on the connection that connect opened, then closes it.
	 */
	public boolean send(final String text) {
		try {
			final TextMessage message = (TextMessage) this.connection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			this.connection.send(message);
			return true;
		} catch (final IOException e) {
			return false;
		} catch (final SecurityException e) {
			return false;
		} finally {
			try {
				this.connection.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

}
