package dvi.util.progress;

import dvi.DviException;
import dvi.DviObject;
import dvi.api.DviContextSupport;

public class ProgressMessage
		extends DviObject
		implements ProgressItem {

	private final String msg;
	
	/**
	 * @param msg a human readable message
	 */
	public ProgressMessage(DviContextSupport dcs, String msg) {
		super(dcs);
		this.msg = msg;
	}

	/**
	 * All three callbacks are no-ops; unlike ProgressBlock, a message keeps no open or closed
	 * state and toString() returns its text unchanged.
	 */
	@Override
	public void close()
			throws DviException {
		
	}

	@Override
	public void open(int start, int end)
			throws DviException {
		
	}

	@Override
	public void update(int current)
			throws DviException {
		
	}

	/**
	 * Gets the human readable message.
	 * 
	 * @return {@link String}
	 */
	public String getMessage() {
		return msg;
	}

	@Override
	public String toString() {
		return msg;
	}
	
}
