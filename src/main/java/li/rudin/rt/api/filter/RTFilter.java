/*
 * Decides per message, from its type and data, whether a client gets it.
 */
package li.rudin.rt.api.filter;

public interface RTFilter {

	/**
	 * RTTest shows rejected messages being dropped when a queue is read with the filter.
	 */
	boolean accept(String type, Object data);

}
