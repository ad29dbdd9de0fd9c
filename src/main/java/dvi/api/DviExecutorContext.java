package dvi.api;

import dvi.DviByteRange;

/**
 * The state of a run, as a handler sees it.
 */
public interface DviExecutorContext {

	public DviData getData();

	public int getCommand();

	/**
	 * @return the absolute bytes of the current command, inclusive at both ends
	 */
	public DviByteRange getCommandRange();

	public void setTerminate(boolean f);

}
