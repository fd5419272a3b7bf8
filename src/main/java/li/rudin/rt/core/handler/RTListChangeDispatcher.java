/*
 * Turns list mutations into ListChange messages sent under one change id. Each message carries an
 * operation, an item and an index. On client connect the whole list is sent as INIT at index 0, so
 * a new client starts from the full contents. Later messages describe single edits against that
 * state.
 */
package li.rudin.rt.core.handler;

import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.api.handler.RTSender;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.list.ListListener;
import li.rudin.rt.api.observable.list.ObservableList;

public class RTListChangeDispatcher<T> implements ListListener<T>, RTListener{

	private final RTHandler handler;
	private final String changeId;
	
	private final ObservableList<T> observable;
	
	public RTListChangeDispatcher(final String changeId, final RTHandler handler, final ObservableList<T> observable) {
		this.handler = handler;
		this.changeId = changeId;
		this.observable = observable;
	}
	
	public enum ListOp{
		INIT,
		APPEND,
		ADD,
		CLEAR,
		REPLACE,
		REMOVE
	}
	
	/**
	 * Fields an operation does not use get placeholders: index 0 for INIT, APPEND and CLEAR, and a
	 * null item for CLEAR and REMOVE. Example: removing position 2 sends (REMOVE, null, 2).
	 */
	public static class ListChange{
		public final ListOp op;
		public final Object item;
		public final int index;
		
		public ListChange(final ListOp op, final Object item, final int index) {
			this.index = index;
			this.op = op;
			this.item = item;
		}
	}
	
	@Override
	public void onConnect(final RTSender client, final RTHandler handler) {
		handler.send(changeId, new ListChange(ListOp.INIT, observable.getList(), 0));
	}

	@Override
	public void onClose(final RTHandler handler) {
		// do not care
	}

	public void onAdd(final T obj) {
		// APPEND marks adding at the end, unlike ADD, which carries the target index.
		handler.send(changeId, new ListChange(ListOp.APPEND, obj, 0));
	}

	public void onAdd(final T obj, final int index) {
		handler.send(changeId, new ListChange(ListOp.ADD, obj, index));
	}

	public void onClear() {
		handler.send(changeId, new ListChange(ListOp.CLEAR, null, 0));
	}

	public void onReplace(final T obj, final int index) {
		handler.send(changeId, new ListChange(ListOp.REPLACE, obj, index));
	}

	public void onRemove(final int index) {
		handler.send(changeId, new ListChange(ListOp.REMOVE, null, index));
	}

}
