package li.rudin.rt.core.util;

import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.core.handler.RTHandlerImpl;

public class QueueCreator {
	/**
	 * Try to retrieve the queue or create a new one to fetch the queue from
	 * @param clientId
	 * @return the queue
	 */
	public static synchronized MessageQueue getOrCreateQueue (RTHandlerImpl handler, int clientId) {
		MessageQueue queue = handler.get(clientId);
		if (queue == null) {
			queue = new MessageQueue(handler.getConfig());
			handler.register(clientId, queue);
			//Notify listeners on connect
			for (RTListener l : handler.getListeners()) {
				l.onConnect(queue, handler);
			}
		}
		return queue;
	}
	
}
