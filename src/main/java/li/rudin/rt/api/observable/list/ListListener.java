/*
 * Receives each ObservableList change: append, insert at an index, clear, replace, remove.
 */
package li.rudin.rt.api.observable.list;

public interface ListListener<T> {

	void onAdd(T obj);

	void onAdd(T obj, int index);

	void onClear();

	void onReplace(T obj, int index);

	void onRemove(int index);

}
