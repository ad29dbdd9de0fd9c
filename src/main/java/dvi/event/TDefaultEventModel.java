package dvi.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to every listener, in the order they were added.
 */
public class TDefaultEventModel implements TEventModel {

	private final List<TEventListener> listeners = new CopyOnWriteArrayList<TEventListener>();

	public void addListener(TEventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(TEventListener listener) {
		listeners.remove(listener);
	}

	public void processEvent(TEvent e) {
		for (TEventListener listener : listeners) {
			listener.handleEvent(e);
		}
	}

}
