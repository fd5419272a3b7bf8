/*
 * Sends one message, made of a type and its data, to its recipients.
 */
package li.rudin.rt.api.handler;

public interface RTSender {

	void send(String type, Object data);

}
