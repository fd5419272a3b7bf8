/*
 * Produces the RTHandler for an injection point. It returns the handler named by @RTInstance, or
 * the default handler when that annotation is absent. Both come through RT, so equal ids share one
 * instance.
 */
package li.rudin.rt.core.cdi;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import li.rudin.rt.api.cdi.RTInstance;
import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.core.RT;

public class RTHandlerProducer {

	@Produces
	public RTHandler produceInstanceHandler(final InjectionPoint injectionPoint){
		final RTInstance instanceAnnotation = injectionPoint
				.getAnnotated()
				.getAnnotation(RTInstance.class);
		
		if(instanceAnnotation == null){
			return RT.getInstance();
		}
		
		return RT.getInstance(instanceAnnotation.value());
	}
	
}
