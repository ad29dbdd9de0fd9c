package dvi.event;

/**
 * Hands events on to its listeners.
 */
public interface TEventModel {

	public void addListener(TEventListener listener);

	public void removeListener(TEventListener listener);

	public void processEvent(TEvent e);

}
