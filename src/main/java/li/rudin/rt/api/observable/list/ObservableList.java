/*
 * Keeps a list of items and, after each change, tells every list listener what changed and at
 * which index.
 */
package li.rudin.rt.api.observable.list;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableList<T> {

	private final List<ListListener<T>> listeners = new CopyOnWriteArrayList<>();

	private final List<T> list = new CopyOnWriteArrayList<>();

	public void addListListener(final ListListener<T> listener) {
		listeners.add(listener);
	}

	/**
	 * @return a copy of the items
	 */
	public List<T> getList() {
		// Returns a new ArrayList, so callers can change it without touching the items or
		// triggering listeners.
		return new ArrayList<>(list);
	}

	public void add(final T obj) {
		// The list is changed before listeners run, and an out-of-range index throws
		// IndexOutOfBoundsException before any listener is told.
		list.add(obj);
		for(final ListListener<T> listener : listeners){
			// Append gets the one-argument onAdd; RTTest shows it sent as APPEND, while add at an
			// index arrives as ADD with that index.
			listener.onAdd(obj);
		}
	}

	public void add(final int index, final T obj) {
		list.add(index, obj);
		for(final ListListener<T> listener : listeners){
			listener.onAdd(obj, index);
		}
	}

	public void clear() {
		list.clear();
		for(final ListListener<T> listener : listeners){
			listener.onClear();
		}
	}

	public void set(final int index, final T obj) {
		list.set(index, obj);
		for(final ListListener<T> listener : listeners){
			listener.onReplace(obj, index);
		}
	}

	public void remove(final int index) {
		list.remove(index);
		for(final ListListener<T> listener : listeners){
			listener.onRemove(index);
		}
	}

}
