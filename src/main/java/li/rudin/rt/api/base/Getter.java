/*
 * Supplies a current value of type T when asked; Observable implements it.
 */
package li.rudin.rt.api.base;

public interface Getter<T> {

	T get();

}
