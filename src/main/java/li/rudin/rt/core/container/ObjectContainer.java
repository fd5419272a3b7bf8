/*
 * Immutable pair of message type and payload that handlers enqueue for clients.
 */
package li.rudin.rt.core.container;

public class ObjectContainer {

	public final Object data;
	public final String type;
	
	public ObjectContainer(final String type, final Object data){
		this.data = data;
		this.type = type;
	}
	
}
