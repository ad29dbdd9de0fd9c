package dvi.util.progress;

import dvi.DviException;
import dvi.DviObject;
import dvi.api.DviContextSupport;

/**
 * An implementation of {@link ProgressItem} which does not update {@link ProgressEvent}s.<p>
 * 
 * Think of it as an opened and closed block of progress.
 */
public class ProgressBlock
		extends DviObject
		implements ProgressItem {

	private final String msg;
	/**
	 * Set only by close() and never cleared; only toString() reads it, switching from "Now" to
	 * "Finished".
	 */
	private boolean closed = false;
	
	/**
	 * @param msg a human readable description of the task
	 */
	public ProgressBlock(DviContextSupport dcs, String msg) {
		super(dcs);
		this.msg = msg;
	}

	/**
	 * Closes this progress source.
	 */
	@Override
	public void close()
			throws DviException {
		
		// Repeated calls are harmless; closing has no other effect.
		closed = true;
	}

	/**
	 * Range and updates are ignored; a block records only whether it has been closed.
	 */
	@Override
	public void open(int start, int end)
			throws DviException {
		
	}

	@Override
	public void update(int current)
			throws DviException {
		
	}

	/**
	 * Gets the human readable description of the task.
	 * 
	 * @return {@link String}
	 */
	public String getMessage() {
		return msg;
	}

	@Override
	public String toString() {
		if (closed) {
			return new StringBuilder("Finished ").append(msg).toString();
		} else {
			return new StringBuilder("Now ").append(msg).toString();
		}
	}
	
}
