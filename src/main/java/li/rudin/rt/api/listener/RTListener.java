/*
 * Callbacks for a client connecting to a handler and for a client being closed.
 */
package li.rudin.rt.api.listener;

import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.handler.RTSender;

public interface RTListener {

	void onConnect(RTSender client, RTHandler handler);

	void onClose(RTHandler handler);

}
