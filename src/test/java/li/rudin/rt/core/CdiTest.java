/*
 * Starts Weld SE with one bean whose observables, list and handlers are injected. The test checks
 * that RTInstance picks the handler and ChangeId names the messages. Fields without RTInstance
 * land on the default handler. Firing an ObjectContainer CDI event puts a message on the default
 * handler's clients.
 */
package li.rudin.rt.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.inject.Inject;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import li.rudin.rt.api.cdi.ChangeId;
import li.rudin.rt.api.cdi.RTInstance;
import li.rudin.rt.api.cdi.qualifier.Averaged;
import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.observable.AveragingObservable;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.handler.RTHandlerImpl;
import li.rudin.rt.core.util.MessageQueue;
import li.rudin.rt.core.util.QueueCreator;

public class CdiTest {

	public static class Bean {
		@Inject
		@RTInstance("cdi")
		@ChangeId(prefix = "pre.", suffix = ".suf")
		Observable<String> text;

		@Inject
		@RTInstance("cdi")
		@ChangeId("mean")
		@Averaged(samples = 2)
		AveragingObservable average;

		@Inject
		@RTInstance("cdi")
		ObservableList<Integer> numbers;

		@Inject
		@RTInstance("cdi")
		RTHandler handler;

		@Inject
		Observable<Integer> plain;

		@Inject
		RTHandler defaultHandler;
	}

	private static WeldContainer container;

	@BeforeClass
	public static void start() {
		// One container serves both tests, so the default handler and its clients are shared
		// between them.
		container = new Weld().addBeanClass(Bean.class).initialize();
	}

	@AfterClass
	public static void stop() {
		container.shutdown();
	}

	@Test
	public void injectedObservablesAndHandlers() {
		final Bean bean = container.select(Bean.class).get();
		assertSame(RT.getInstance("cdi"), bean.handler);
		assertSame(RT.getInstance(), bean.defaultHandler);
		// Connects client 1 on each handler; the queues are drained next so that only the messages
		// caused by the sets below get checked.
		final MessageQueue client = QueueCreator.getOrCreateQueue((RTHandlerImpl) bean.handler, 1);
		final MessageQueue defaultClient = QueueCreator.getOrCreateQueue((RTHandlerImpl) bean.defaultHandler, 1);
		client.copyAndClear();
		defaultClient.copyAndClear();
		bean.text.set("x");
		bean.average.set(1.0);
		bean.average.set(2.0);
		bean.numbers.add(5);
		bean.plain.set(4);
		// The id is prefix, field name and suffix for text; the mean of 1.0 and 2.0 gives 1.5; an
		// appended item shows as op, item and index 0.
		assertEquals(asList("pre.text.suf: x", "mean: 1.0", "mean: 1.5", "numbers: APPEND 5 0"), RTTest.messages(client));
		// plain has no RTInstance, so its change reaches only the default handler's client, named
		// after the field.
		assertEquals(asList("plain: 4"), RTTest.messages(defaultClient));
	}

	@Test
	public void objectContainerEvent() {
		// Client 2 on the default handler, drained first so only the event's message remains.
		final MessageQueue client = QueueCreator.getOrCreateQueue((RTHandlerImpl) RT.getInstance(), 2);
		client.copyAndClear();
		container.event().select(ObjectContainer.class).fire(new ObjectContainer("event", 7));
		assertEquals(asList("event: 7"), RTTest.messages(client));
	}

}
