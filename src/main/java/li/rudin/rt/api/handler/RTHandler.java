/*
 * An RTSender that can also bind an Observable or ObservableList to a change id, so its changes
 * are sent to clients.
 */
package li.rudin.rt.api.handler;

import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;

public interface RTHandler extends RTSender {

	<O extends Observable<T>, T> O bind(O obs, String changeId);

	<O extends ObservableList<T>, T> O bind(O obs, String changeId);

}
