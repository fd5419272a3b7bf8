/*
 * Runnable demo: Weld SE injects a last-value observable, a three-sample average, a list and the
 * default handler. run connects client 1, then feeds each argument into all three and fires an
 * ObjectContainer event. It prints what the client's queue holds, read through the handler's
 * filter.
 */
package li.rudin.rt.example;

import javax.inject.Inject;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

import li.rudin.rt.api.cdi.ChangeId;
import li.rudin.rt.api.cdi.qualifier.Averaged;
import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.observable.AveragingObservable;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.handler.RTHandlerImpl;
import li.rudin.rt.core.handler.RTListChangeDispatcher.ListChange;
import li.rudin.rt.core.util.MessageQueue;
import li.rudin.rt.core.util.QueueCreator;

/**
 * Example: Weld SE is the CDI container, a loop stands for the transport
 * and prints what one client receives for each number given
 */
public class RTExample {

	@Inject
	@ChangeId("last")
	Observable<Double> value;

	@Inject
	@ChangeId("mean")
	@Averaged(samples = 3)
	AveragingObservable average;

	@Inject
	ObservableList<Double> numbers;

	@Inject
	RTHandler handler;

	public static void main(final String[] args) {
		// Exits with a usage line before any container is started.
		if(args.length == 0){
			System.out.println("Usage: give some numbers, e.g. -Dexec.args=\"1 2 3\"");
			return;
		}
		final WeldContainer container = new Weld().addBeanClass(RTExample.class).initialize();
		try{
			container.select(RTExample.class).get().run(container, args);
		}finally{
			// Shuts the container down even when an argument fails Double.parseDouble with a
			// NumberFormatException.
			container.shutdown();
		}
	}

	private void run(final WeldContainer container, final String[] args) {
		final RTHandlerImpl rt = (RTHandlerImpl) handler;
		// Connects before any value is set, so the client receives every change; for "1 2 3", mean
		// prints 1.0, 1.5 and then 2.0.
		final MessageQueue client = QueueCreator.getOrCreateQueue(rt, 1);
		for(final String arg : args){
			final double number = Double.parseDouble(arg);
			value.set(number);
			average.set(number);
			numbers.add(number);
		}
		// Fired as a CDI event; CdiTest shows such an event reaching the default handler's clients
		// as a message.
		container.event().select(ObjectContainer.class).fire(new ObjectContainer("event", "done"));
		for(final ObjectContainer message : client.copyAndClear(rt.getFilter())){
			System.out.println(describe(message));
		}
	}

	/**
	 * @return the message's type and data, a list change as op, item and index
	 */
	public static String describe(final ObjectContainer message) {
		// A list change prints as op, item and index, such as "numbers: APPEND 5 0"; any other
		// data prints via its toString.
		if(message.data instanceof ListChange){
			final ListChange change = (ListChange) message.data;
			return message.type + ": " + change.op + " " + change.item + " " + change.index;
		}
		return message.type + ": " + message.data;
	}

}
