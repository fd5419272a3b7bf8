/*
 * Holds one value and tells every listener about each set, passing the old and the new value.
 */
package li.rudin.rt.api.observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import li.rudin.rt.api.base.Getter;

public class Observable<T> implements Getter<T> {

	/**
	 * The copy-on-write list lets set iterate while another thread adds a listener; a listener
	 * added mid-loop is not called for that change.
	 */
	private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

	private T value;

	public void addListener(final Listener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public T get() {
		return value;
	}

	public void set(final T value) {
		final T oldValue = this.value;
		// The value is stored before listeners run, so get() inside onChange already returns the
		// new value; setting an equal value still notifies.
		this.value = value;
		for(final Listener<T> listener : listeners){
			listener.onChange(oldValue, value);
		}
	}

}
