package dvi.event;

import java.util.EventObject;

/**
 * An event of the toolkit.
 */
public class TEvent extends EventObject {

	private static final long serialVersionUID = -7637425405404455347L;

	public TEvent(Object source) {
		super(source);
	}

}
