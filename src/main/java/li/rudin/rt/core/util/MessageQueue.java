package li.rudin.rt.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.handler.RTSender;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.filter.NoOpFilter;

public class MessageQueue implements RTSender {
	private final RTConfig config;
	
	public MessageQueue(RTConfig config) {
		this.config = config;
	}

	private Vector<ObjectContainer> queue = new Vector<ObjectContainer>();
	private final Object queueLock = new Object(); 
	
	private long count = 0; 

	/**
	 * Enqueues the object in this queue and wakes up threads waiting for a change
	 * @param obj the object to enqueue
	 * @throws IllegalArgumentException if the queue hard limit is exceeded
	 */
	public void enqueue(ObjectContainer obj) {
		if (queue.size() > config.getQueueHardLimit()) {
			throw new IllegalArgumentException("Hard limit reached!");
		}
		synchronized (queueLock) {
			queue.add(obj);
		}
		count++;
		synchronized (this) {
			this.notifyAll();
		}
	}
	
	public void waitForChange (long delay) {
		synchronized (this) {
			try {
				this.wait(delay);
			} catch (Exception e) {
				//Whatever, we'll just carry on
			}
		}
	}
	
	public synchronized boolean isEmpty() {
		return queue.isEmpty();
	}
	
	public List<ObjectContainer> copyAndClear() {
		return copyAndClear(new NoOpFilter());
	}
	
	public List<ObjectContainer> copyAndClear(RTFilter filter) {
		List<ObjectContainer> ret = new ArrayList<>();
		synchronized (queueLock) {
			for (ObjectContainer c : queue) {
				if (filter.accept(c.type, c.data)) {
					ret.add(c);
				}
			}
			queue.clear();
		}
		return ret;
	}

	@Override
	public void send(String type, Object o) {
		this.enqueue(new ObjectContainer(type, o));
	}
	
	public long getCount() {
		return count;
	}
	
	
}
