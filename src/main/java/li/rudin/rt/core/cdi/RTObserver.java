/*
 * Forwards each fired ObjectContainer CDI event to the default handler, which enqueues its type
 * and data for every tracked client.
 */
package li.rudin.rt.core.cdi;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;

import li.rudin.rt.core.RT;
import li.rudin.rt.core.container.ObjectContainer;

@ApplicationScoped
public class RTObserver {
	
	public void observeEvent(@Observes final ObjectContainer container){
		RT.getInstance().send(container.type, container.data);
	}
	
}
