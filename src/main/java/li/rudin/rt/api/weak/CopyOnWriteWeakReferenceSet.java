/*
 * Set of weakly held elements, with no duplicates by equals. Each read builds a fresh list of the
 * elements not yet collected. Writes are synchronized and replace the volatile reference list as a
 * whole.
 */
package li.rudin.rt.api.weak;

import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Set holding its elements through weak references, copied on each write.
 * Iterators work on a snapshot of the elements that are still reachable.
 */
public class CopyOnWriteWeakReferenceSet<E> extends AbstractSet<E> {

	/**
	 * Volatile, so readers that take no lock see the latest list published by write.
	 */
	private volatile List<WeakReference<E>> references = new ArrayList<>();

	private List<E> snapshot() {
		final List<E> ret = new ArrayList<>();
		for(final WeakReference<E> reference : references){
			final E element = reference.get();
			// A reference cleared by the garbage collector yields null and is skipped, so size can
			// shrink between two calls without any remove.
			if(element != null){
				ret.add(element);
			}
		}
		return ret;
	}

	@Override
	public synchronized boolean add(final E element) {
		final List<E> elements = snapshot();
		// Duplicates are detected with equals on the live elements, so adding an equal element
		// returns false and changes nothing.
		if(elements.contains(element)){
			return false;
		}
		elements.add(element);
		write(elements);
		return true;
	}

	@Override
	public synchronized boolean remove(final Object element) {
		final List<E> elements = snapshot();
		final boolean removed = elements.remove(element);
		// Rewritten even when nothing was removed, which also drops references already cleared.
		write(elements);
		return removed;
	}

	private void write(final List<E> elements) {
		final List<WeakReference<E>> copy = new ArrayList<>();
		for(final E element : elements){
			copy.add(new WeakReference<>(element));
		}
		references = copy;
	}

	@Override
	public Iterator<E> iterator() {
		// Wrapped as unmodifiable, so iterator.remove throws UnsupportedOperationException;
		// removal must go through remove.
		return Collections.unmodifiableList(snapshot()).iterator();
	}

	@Override
	public int size() {
		return snapshot().size();
	}

}
