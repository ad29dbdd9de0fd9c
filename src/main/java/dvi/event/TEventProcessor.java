package dvi.event;

/**
 * Has an event model that its listeners can be added to.
 */
public interface TEventProcessor {

	public TEventModel getEventModel();

}
