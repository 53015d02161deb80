// Stand-in for JSR 120, which no registry serves: only the members the game calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String text);
}
