/*
 * Receives the previous and the new value each time an Observable is set.
 */
package li.rudin.rt.api.observable;

public interface Listener<T> {

	void onChange(T oldValue, T newValue);

}
