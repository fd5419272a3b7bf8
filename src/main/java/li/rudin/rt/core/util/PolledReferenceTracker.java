/*
 * Keeps id–object pairs with the time each was last put or polled, and drops pairs not touched for
 * longer than the timeout, telling every registered cleanup listener about each dropped object.
 * Expiry is lazy: cleanup runs on put, poll and get, so stale pairs stay visible to size,
 * iteration and getAll until one of those calls. Entries compare by identity, so the timestamp map
 * holds a separate row for each put call.
 */
package li.rudin.rt.core.util;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolledReferenceTracker<K, T> extends AbstractCollection<T> {
	
	private static final Logger logger = LoggerFactory.getLogger(PolledReferenceTracker.class);
 
	public static final int DEFAULT_TIMEOUT = 30000; // 30 seconds
	private long timeOut;

	public PolledReferenceTracker() {
		this(DEFAULT_TIMEOUT);
	}

	public PolledReferenceTracker(long timeOut) {
		setTimeOut(timeOut);
	}

	/**
	 * Keys are Entry objects without equals or hashCode, so putting the same id twice keeps two
	 * rows, and every lookup by id scans the whole map.
	 */
	private final Map<Entry<K, T>, Long> referenceMap = new ConcurrentHashMap<Entry<K, T>, Long>();
	
	public List<T> getAll() {
		List<T> ret = new CopyOnWriteArrayList<T>();
		Iterator<Entry<K, T>> it = referenceMap.keySet().iterator();
		while (it.hasNext()) {
			Entry<K, T> entry = it.next();
			ret.add(entry.obj);
		}
		return ret;
	}

	public void put(K id, T obj) {
		Entry<K, T> e = new Entry<K, T>();
		e.obj = obj;
		e.id = id;
		referenceMap.put(e, System.currentTimeMillis());
		cleanup();
	}

	public void poll(K id) {
		Entry<K, T> entry = getEntry(id);
		// If the id is unknown or already expired, getEntry returns null, and ConcurrentHashMap
		// rejects a null key with a NullPointerException.
		referenceMap.put(entry, System.currentTimeMillis());
		cleanup();
	}

	/**
	 * Removes every row whose id matches, a null id included, without notifying cleanup listeners.
	 */
	public void removeReferenceById(K id) {
		Iterator<Map.Entry<Entry<K, T>, Long>> it = referenceMap.entrySet().iterator();
		while (it.hasNext()) {
			if (Objects.equals(id, it.next().getKey().id)) {
				it.remove();
			}
		}
	}

	public void cleanup() {
		logger.trace("Checking {} entries for timeout", referenceMap.size());
		Iterator<Map.Entry<Entry<K, T>, Long>> it = referenceMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Entry<K, T>, Long> entry = it.next();
			long delay = System.currentTimeMillis() - entry.getValue().longValue();
			// The check is strictly greater: with the 30000 ms default, a row stamped at 1000
			// survives a check at 31000 (delay 30000) and is dropped at 31001.
			if (delay > getTimeOut()) {
				logger.debug("Timeout reached: id({}) obj({})", entry.getKey().id, entry.getKey().obj);
				it.remove();
				Iterator<CleanupListener<T>> listenerIterator = listeners.iterator();
				while (listenerIterator.hasNext()){
					listenerIterator.next().onCleanup(entry.getKey().obj);
				}
			}
		}
	}

	public T get(K id) {
		// Objects already past the timeout are dropped before the lookup, so they are not
		// returned.
		cleanup();
		Entry<K, T> entry = getEntry(id);
		if (entry == null) {
			return null;
		} else {
			return entry.obj;
		}
	}
	
	private Entry<K, T> getEntry(K id){
		Iterator<Map.Entry<Entry<K, T>, Long>> it = referenceMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Entry<K, T>, Long> entry = it.next();
			// When an id was put more than once, the first row the iteration reaches wins.
			if (entry.getKey().id.equals(id)) {
				return entry.getKey();
			}
		}
		return null; 
	}

	public long getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	public static class Entry<K, T> {
		public K id;
		public T obj;
	}

	public static class LocalIterator<K, T> implements Iterator<T> {

		final Set<Entry<K, T>> set;
		private Iterator<Entry<K, T>> it;

		public LocalIterator(Set<Entry<K, T>> set) {
			this.set = set;
			this.it = set.iterator();
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public T next() {
			return it.next().obj;
		}

		@Override
		public void remove() {
			// Removing through the key-set iterator deletes the entry's timestamp from the map as
			// well.
			it.remove();
		}
	}

	@Override
	public Iterator<T> iterator() {
		return new LocalIterator<K, T>(referenceMap.keySet());
	}

	@Override
	public int size() {
		return referenceMap.keySet().size();
	}
	
	/***********
	 * Listeners
	 */
	
	private List<CleanupListener<T>> listeners = new CopyOnWriteArrayList<PolledReferenceTracker.CleanupListener<T>>();
	public interface CleanupListener <T> {
		public void onCleanup(T obj);
	}
	public void addCleanupListener(CleanupListener<T> l) {
		listeners.add(l);
	}

}
