/*
 * CDI producer methods build an Observable, an AveragingObservable or an ObservableList for each
 * injection point and bind it to an RT handler under a change id. The handler id comes from
 * @RTInstance and falls back to "default". The change id comes from @ChangeId or from the injected
 * member's name. Each injected field thus becomes a value that the chosen handler pushes out
 * whenever it changes. All three producers resolve both ids the same way before binding.
 */
package li.rudin.rt.core.cdi;

import java.lang.reflect.ParameterizedType;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import li.rudin.rt.api.cdi.ChangeId;
import li.rudin.rt.api.cdi.RTInstance;
import li.rudin.rt.api.cdi.qualifier.Averaged;
import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.observable.AveragingObservable;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.core.RT;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObservableProducer {

	private static final Logger logger = LoggerFactory.getLogger(ObservableProducer.class);
	
	private static String getChangeId(final InjectionPoint injectionPoint){
		String changeIdStr;
		final ChangeId changeId = injectionPoint.getAnnotated().getAnnotation(ChangeId.class);
		if(changeId == null){
			changeIdStr = injectionPoint.getMember().getName();
		}else{
			// get name, either the given one or the name of the member
			if(changeId.value().equals("")){
				changeIdStr = injectionPoint.getMember().getName();
			}else{
				changeIdStr = changeId.value();
			}
			// add prefix and suffix
			changeIdStr = changeId.prefix() + changeIdStr + changeId.suffix();
		}
		return changeIdStr;
	}
	
	private static String getRtId(final InjectionPoint injectionPoint){
		final RTInstance rtInstance = injectionPoint.getAnnotated().getAnnotation(RTInstance.class);
		String rtId = "default";
		if(rtInstance != null){
			rtId = rtInstance.value();
		}
		return rtId;
	}
	
	@Produces
	public static <T> Observable<T> produceObservable(final InjectionPoint injectionPoint){
		
		// The cast requires a parameterized declaration such as Observable<String>; a raw
		// Observable throws ClassCastException here. The type argument is only logged.
		final ParameterizedType type = (ParameterizedType) injectionPoint.getType();
		final String changeId = getChangeId(injectionPoint);
		final String rtId = getRtId(injectionPoint);
		
		logger.debug("Producing observable with type: '{}' changeId: '{}' rtId: '{}'", type.getActualTypeArguments()[0], changeId, rtId);
		
		return RT.getInstance(rtId).bind(new Observable<T>(), changeId);
	}
	
	@Produces
	@Averaged
	public static AveragingObservable produceAveragingObservable(final InjectionPoint injectionPoint){
		final String changeId = getChangeId(injectionPoint);
		final String rtId = getRtId(injectionPoint);
		final RTHandler rt = RT.getInstance(rtId);
		
		// The annotation's sample count is passed to the new AveragingObservable.
		final Averaged avg = injectionPoint.getAnnotated().getAnnotation(Averaged.class);
		
		logger.debug("Producing averaged observable with type: changeId: '{}' rtId: '{}'", changeId, rtId);
		
		return rt.bind(new AveragingObservable(avg.samples()), changeId);
	}
	
	@Produces
	public static <T> ObservableList<T> produceObservableList(final InjectionPoint injectionPoint){
		
		final String changeId = getChangeId(injectionPoint);
		final String rtId = getRtId(injectionPoint);
		final RTHandler rt = RT.getInstance(rtId);
		
		logger.debug("Producing observable list with type: changeId: '{}' rtId: '{}'", changeId, rtId);
		
		return rt.bind(new ObservableList<T>(), changeId);
	}
	
}
