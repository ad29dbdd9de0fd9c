package dvi.event;

import java.util.EventListener;

/**
 * Hears the events of a {@link TEventModel}.
 */
public interface TEventListener extends EventListener {

	public void handleEvent(TEvent e);

}
