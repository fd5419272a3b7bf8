/*
 * Tests the handler core directly. Clients are simulated by getting or creating message queues by
 * client id. Queues are drained with copyAndClear and rendered through RTExample.describe. The
 * tests cover handler lookup per id, races in lookup and in connecting, broadcasting, dropping
 * clients past the hard limit or timeout, filtered reads, bound values, lists and averages, and
 * stream copying.
 */
package li.rudin.rt.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.handler.RTSender;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.AveragingObservable;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.handler.RTHandlerImpl;
import li.rudin.rt.core.util.MessageQueue;
import li.rudin.rt.core.util.PolledReferenceTracker;
import li.rudin.rt.core.util.QueueCreator;
import li.rudin.rt.core.util.StreamUtil;
import li.rudin.rt.example.RTExample;

public class RTTest {

	/**
	 * Drains the queue and renders each message as "type: data", or as op, item and index for a
	 * list change, so tests can compare plain strings.
	 */
	static List<String> messages(final MessageQueue queue) {
		final List<String> ret = new ArrayList<>();
		for(final ObjectContainer message : queue.copyAndClear()){
			ret.add(RTExample.describe(message));
		}
		return ret;
	}

	/**
	 * Records every client passed to onConnect in order and counts onClose calls.
	 */
	static class RecordingListener implements RTListener {
		final List<RTSender> connected = new ArrayList<>();
		int closed;

		@Override
		public void onConnect(final RTSender client, final RTHandler handler) {
			connected.add(client);
		}

		@Override
		public void onClose(final RTHandler handler) {
			closed++;
		}
	}

	/**
	 * Builds a handler with the id "config" whose config returns the given timeout and hard limit
	 * instead of the defaults.
	 */
	private static RTHandlerImpl handler(final long clientTimeout, final int queueHardLimit) {
		return new RTHandlerImpl("config", new RTConfig(){
			@Override
			public long getClientTimeout() {
				return clientTimeout;
			}

			@Override
			public int getQueueHardLimit() {
				return queueHardLimit;
			}
		});
	}

	@Test
	public void handlerPerId() {
		// The null id and "default" both resolve to the same handler as the no-argument lookup.
		assertSame(RT.getInstance(), RT.getInstance("default"));
		assertSame(RT.getInstance(), RT.getInstance(null));
		assertNotSame(RT.getInstance(), RT.getInstance("other"));
		assertEquals("other", ((RTHandlerImpl) RT.getInstance("other")).getId());
		// The version only has to start with digits, a dot and digits.
		assertTrue(RTVersion.getVersion(), RTVersion.getVersion().matches("\\d+\\.\\d+.*"));
	}

	@Test
	public void concurrentRequestsGetOneHandler() throws Exception {
		final ExecutorService pool = Executors.newFixedThreadPool(4);
		for(int i = 0; i < 50; i++){
			final String id = "race" + i;
			// Four tasks ask for the same new id at once; every result must be the very handler
			// that a later lookup returns, so only one handler is ever made per id.
			for(final Future<RTHandler> handler : pool.invokeAll(Collections.nCopies(4, (Callable<RTHandler>) () -> RT.getInstance(id)))){
				assertSame(RT.getInstance(id), handler.get());
			}
		}
		pool.shutdown();
	}

	@Test
	public void connectAndPoll() {
		final RTHandlerImpl handler = (RTHandlerImpl) RT.getInstance("connect");
		final RecordingListener listener = new RecordingListener();
		handler.addListener(listener);
		final MessageQueue first = QueueCreator.getOrCreateQueue(handler, 1);
		final MessageQueue second = QueueCreator.getOrCreateQueue(handler, 2);
		// Asking again for client 1 returns its existing queue and does not fire onConnect again,
		// so only two connects are recorded.
		assertSame(first, QueueCreator.getOrCreateQueue(handler, 1));
		assertEquals(asList(first, second), listener.connected);
		assertEquals(2, handler.getClientCount());
	}

	@Test
	public void concurrentConnectGetsOneQueue() throws Exception {
		final CountDownLatch creating = new CountDownLatch(1);
		final CountDownLatch otherDone = new CountDownLatch(1);
		final RTHandlerImpl handler = new RTHandlerImpl("race", new RTConfig()){
			@Override
			public RTConfig getConfig() {
				// Only the first getConfig call blocks: it signals creating, then waits up to 500
				// ms for the main thread's connect to finish; later calls, including the main
				// thread's, pass straight through.
				if(creating.getCount() > 0){
					creating.countDown();
					try{
						otherDone.await(500, TimeUnit.MILLISECONDS);
					}catch(InterruptedException e){
						throw new IllegalStateException(e);
					}
				}
				return super.getConfig();
			}
		};
		final FutureTask<MessageQueue> first = new FutureTask<>(() -> QueueCreator.getOrCreateQueue(handler, 1));
		new Thread(first).start();
		creating.await();
		// Runs while the first thread is held inside its own connect for the same id; both must
		// end up with one shared queue and one client.
		final MessageQueue other = QueueCreator.getOrCreateQueue(handler, 1);
		otherDone.countDown();
		assertSame(first.get(), other);
		assertEquals(1, handler.getClientCount());
	}

	@Test
	public void broadcast() {
		final RTHandlerImpl handler = (RTHandlerImpl) RT.getInstance("broadcast");
		final MessageQueue first = QueueCreator.getOrCreateQueue(handler, 1);
		final MessageQueue second = QueueCreator.getOrCreateQueue(handler, 2);
		handler.send("a", 1);
		handler.send("b", "x");
		assertEquals(2, handler.getCount());
		// Each send reaches every connected queue in send order.
		assertEquals(asList("a: 1", "b: x"), messages(first));
		assertEquals(asList("a: 1", "b: x"), messages(second));
	}

	@Test
	public void queuePastHardLimitIsDropped() {
		// A hard limit of 1 and the default timeout, so only queue size can drop a client here.
		final RTHandlerImpl handler = handler(PolledReferenceTracker.DEFAULT_TIMEOUT, 1);
		final MessageQueue polled = QueueCreator.getOrCreateQueue(handler, 1);
		QueueCreator.getOrCreateQueue(handler, 2);
		for(int i = 0; i < 3; i++){
			handler.send("n", i);
			// Client 1 is drained every round and client 2 never is, so by the third send client 2
			// has passed the limit and is removed while client 1 stays.
			polled.copyAndClear();
		}
		assertEquals(1, handler.getClientCount());
		assertNull(handler.get(2));
		assertSame(polled, handler.get(1));
	}

	@Test
	public void readQueue() throws Exception {
		final RTHandlerImpl handler = (RTHandlerImpl) RT.getInstance("read");
		final MessageQueue queue = QueueCreator.getOrCreateQueue(handler, 1);
		final Thread sender = new Thread(() -> {
			try{
				Thread.sleep(100);
			}catch(InterruptedException e){
				// send anyway
			}
			handler.send("visible", 1);
		});
		final long start = System.currentTimeMillis();
		sender.start();
		// Returns once the sender's message arrives after about 100 ms; the check below only needs
		// it well before the 10 s timeout.
		queue.waitForChange(10000);
		assertTrue(System.currentTimeMillis() - start < 5000);
		sender.join();

		// The filter acts when the queue is read: "hidden" is still queued and counted, then
		// dropped by copyAndClear.
		handler.setFilter((type, data) -> !type.equals("hidden"));
		handler.send("hidden", 2);
		// Put straight into the queue without going through the handler, yet the read below still
		// applies the filter to it.
		queue.send("direct", 3);
		final List<ObjectContainer> accepted = queue.copyAndClear(handler.getFilter());
		assertEquals(2, accepted.size());
		// "visible" is still there because waitForChange does not drain the queue.
		assertEquals("visible", accepted.get(0).type);
		assertEquals("direct", accepted.get(1).type);
		assertTrue(queue.isEmpty());
		// Three messages were queued in all, including the one the filter removed, and the queue
		// is empty after the read.
		assertEquals(3, queue.getCount());
	}

	@Test
	public void clientNotPolledIsDropped() throws Exception {
		// A timeout of 200 ms: at 240 ms client 2 has been idle since creation, while client 1 was
		// polled at 120 ms and is idle only 120 ms.
		final RTHandlerImpl handler = handler(200, new RTConfig().getQueueHardLimit());
		final RecordingListener listener = new RecordingListener();
		handler.addListener(listener);
		final MessageQueue polled = QueueCreator.getOrCreateQueue(handler, 1);
		QueueCreator.getOrCreateQueue(handler, 2);
		Thread.sleep(120);
		// Asking for an existing queue counts as a poll and resets client 1's idle time.
		QueueCreator.getOrCreateQueue(handler, 1);
		Thread.sleep(120);
		assertSame(polled, QueueCreator.getOrCreateQueue(handler, 1));
		assertEquals(1, handler.getClientCount());
		// Dropping client 2 fires onClose once; client 1 keeps the same queue.
		assertEquals(1, listener.closed);
	}

	@Test
	public void boundValue() {
		final RTHandlerImpl handler = (RTHandlerImpl) RT.getInstance("value");
		final Observable<String> value = handler.bind(new Observable<String>(), "value");
		final MessageQueue first = QueueCreator.getOrCreateQueue(handler, 1);
		value.set("a");
		// Connected after set("a"), so it first gets the current value "a", then "b".
		final MessageQueue second = QueueCreator.getOrCreateQueue(handler, 2);
		// Client 1 got "a" as it happened; draining it here leaves only "b".
		first.copyAndClear();
		value.set("b");
		assertEquals(asList("value: a", "value: b"), messages(second));
		assertEquals(asList("value: b"), messages(first));
	}

	@Test
	public void boundList() {
		final RTHandlerImpl handler = (RTHandlerImpl) RT.getInstance("list");
		final ObservableList<String> list = handler.bind(new ObservableList<String>(), "list");
		list.add("a");
		final MessageQueue first = QueueCreator.getOrCreateQueue(handler, 1);
		list.add("b");
		list.add(0, "c");
		list.set(1, "d");
		// The list goes [a], [a,b], [c,a,b], [c,d,b] and then [d,b]; append and remove carry no
		// index or item of their own, so they show as 0 and null.
		list.remove(0);
		assertEquals(asList("list: INIT [a] 0", "list: APPEND b 0", "list: ADD c 0", "list: REPLACE d 1", "list: REMOVE null 0"), messages(first));
		final MessageQueue second = QueueCreator.getOrCreateQueue(handler, 2);
		// A client that connects later gets one INIT with the whole current list instead of the
		// history.
		assertEquals(asList("list: INIT [d, b] 0"), messages(second));
		list.clear();
		assertEquals(asList("list: CLEAR null 0"), messages(second));
	}

	@Test
	public void averagedValue() {
		final RTHandlerImpl handler = (RTHandlerImpl) RT.getInstance("averaged");
		final AveragingObservable average = handler.bind(new AveragingObservable(2), "avg");
		final MessageQueue queue = QueueCreator.getOrCreateQueue(handler, 1);
		// Drains whatever the queue received on connect, so only the three averages are compared.
		queue.copyAndClear();
		average.set(1.0);
		average.set(3.0);
		// With two samples the means are 1, (1+3)/2 = 2 and (3+7)/2 = 5.
		average.set(7.0);
		assertEquals(asList("avg: 1.0", "avg: 2.0", "avg: 5.0"), messages(queue));
	}

	@Test
	public void copyStream() throws Exception {
		final byte[] data = new byte[250000];
		// Seed 1 makes the 250000 bytes the same on every run; the copy must match them byte for
		// byte.
		new Random(1).nextBytes(data);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtil.copyStream(new ByteArrayInputStream(data), out);
		assertArrayEquals(data, out.toByteArray());
	}

}
