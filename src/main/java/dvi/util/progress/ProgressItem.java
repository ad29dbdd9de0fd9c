package dvi.util.progress;

import dvi.DviException;
import dvi.DviSerialized;

/**
 * An item that holds state about an operation which has the abilities to update
 * its current state and fire {@link ProgressEvent}s to {@link ProgressListener}s
 * about its new state.
 */
public interface ProgressItem
		extends DviSerialized {

	/**
	 * The source informing {@link ProgressListener}s that it is open now.
	 * 
	 * @param start start progress range
	 * @param end end progress range
	 */
	public void open(int start, int end)
			throws DviException;
	
	/**
	 * Updates the progress source to the integer passed.
	 * 
	 * @param current the task's current state
	 */
	public void update(int current)
			throws DviException;
	
	/**
	 * The source informing {@link ProgressListener}s that it is closed now.
	 */
	public void close()
			throws DviException;
	
}
