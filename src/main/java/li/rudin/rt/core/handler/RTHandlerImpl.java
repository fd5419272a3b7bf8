/*
 * Per-id handler that holds client message queues in a PolledReferenceTracker keyed by integer
 * client id. send wraps type and data in an ObjectContainer and enqueues it on every tracked
 * queue, removing any queue whose enqueue throws. get hands a client its queue and polls the
 * tracker for that id. When the tracker discards a queue, onCleanup notifies every RTListener.
 * bind ties an Observable or ObservableList to a dispatcher that is both a change listener and one
 * of these RTListeners.
 */
package li.rudin.rt.core.handler;

import java.util.Iterator;
import java.util.Set;

import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.api.weak.CopyOnWriteWeakReferenceSet;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.filter.NoOpFilter;
import li.rudin.rt.core.util.MessageQueue;
import li.rudin.rt.core.util.PolledReferenceTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTHandlerImpl implements RTHandler, PolledReferenceTracker.CleanupListener<MessageQueue>{

	private static final Logger logger = LoggerFactory.getLogger(RTHandlerImpl.class);
	
	private final String id;
	private final RTConfig config;
	
	public RTHandlerImpl(final String id, final RTConfig config){
		logger.info("Created new RT Handler with id: {}", id);
		// The tracker is built with the configured client timeout. Registering this object makes
		// onCleanup run whenever the tracker discards a queue.
		tracker = new PolledReferenceTracker<>(config.getClientTimeout());
		tracker.addCleanupListener(this);
		this.id = id;
		this.config = config;
	}
	
	/**
	 * Counts send calls, not deliveries: one send to three clients, or to none, adds 1.
	 */
	private long count = 0;
	private final PolledReferenceTracker<Integer, MessageQueue> tracker;
	
	@Override
	public void send(final String type, final Object data) {
		
		logger.trace("Sending event type: '{}' data: '{}'", type, data);
		
		final ObjectContainer obj = new ObjectContainer(type, data);
		
		final Iterator<MessageQueue> it = tracker.iterator();
		
		while(it.hasNext()){
			final MessageQueue queue = it.next();
			try{
				queue.enqueue(obj);
			}catch(Exception e){
				logger.warn("send", e);
				// Removing a queue whose enqueue throws keeps later sends from hitting it again.
				// The remaining queues still get this message.
				it.remove();
			}
		}
		
		count ++;
	}

	public void register(final int clientId, final MessageQueue mq) {
		tracker.put(clientId, mq);
	}

	public MessageQueue get(final int clientId) {
		// An unknown client id returns null without calling poll. A known id is polled in the
		// tracker before its queue is returned.
		final MessageQueue queue = tracker.get(clientId);
		
		if(queue == null){
			return null;
		}
		
		tracker.poll(clientId);
		
		return queue;
	}
	
	private RTFilter filter = new NoOpFilter();
	
	public void setFilter(final RTFilter filter) {
		this.filter = filter;
	}

	public RTFilter getFilter() {
		return filter;
	}

	// listeners
	private final Set<RTListener> listeners = new CopyOnWriteWeakReferenceSet<>();
	
	/**
	 * Returns the live set itself, so callers changing it change which listeners are notified.
	 */
	public Set<RTListener> getListeners() {
		return listeners;
	}

	public void addListener(final RTListener listener) {
		listeners.add(listener);
	}

	public void removeListener(final RTListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public void onCleanup(final MessageQueue obj) {
		// Each listener's onClose runs once per discarded queue; the queue itself is not passed
		// on.
		for(final RTListener listener : listeners){
			listener.onClose(this);
		}
	}
	
	public long getCount() {
		return count;
	}

	public String getId() {
		return id;
	}
	
	public int getClientCount() {
		// Counts every entry the tracker currently reports.
		return tracker.getAll().size();
	}
	
	public RTConfig getConfig() {
		return config;
	}
	
	@Override
	public <O extends Observable<T>, T> O bind(final O obs, final String changeId) {
		// The dispatcher listens for value changes and also joins this handler's listeners to
		// receive connect and close callbacks. The same observable is returned so producers can
		// hand it out directly.
		final RTChangeDispatcher<T> dispatcher  = new RTChangeDispatcher<>(changeId, this, obs);
		obs.addListener(dispatcher);
		addListener(dispatcher);
		return obs;
	}
	
	@Override
	public <O extends ObservableList<T>, T> O bind(final O obs, final String changeId) {
		// Same wiring as the value overload, but registered as a list listener so each mutation is
		// sent as a ListChange.
		final RTListChangeDispatcher<T> dispatcher  = new RTListChangeDispatcher<>(changeId, this, obs);
		obs.addListListener(dispatcher);
		addListener(dispatcher);
		return obs;
	}
	
}
