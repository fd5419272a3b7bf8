/*
 * Bridges one observable value to a handler. Each change sends the new value under the change id,
 * and each client connect sends the current value. Clients thus get both updates and the present
 * state.
 */
package li.rudin.rt.core.handler;

import li.rudin.rt.api.base.Getter;
import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.handler.RTSender;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Listener;

public class RTChangeDispatcher<T> implements Listener<T>, RTListener{

	private final RTHandler handler;
	private final String changeId;
	private final Getter<T> observable;
	
	public RTChangeDispatcher(final String changeId, final RTHandler handler, final Getter<T> observable) {
		this.handler = handler;
		this.changeId = changeId;
		this.observable = observable;
	}
	
	/**
	 * Only the new value is sent; the old value is ignored.
	 */
	public void onChange(final T oldValue, final T newValue) {
		handler.send(changeId, newValue);
	}

	@Override
	public void onConnect(final RTSender client, final RTHandler handler) {
		handler.send(changeId, observable.get());
	}

	@Override
	public void onClose(final RTHandler handler) {
		// we don't care
	}

}
