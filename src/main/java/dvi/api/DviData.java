package dvi.api;

import dvi.DviException;

/**
 * DVI bytes that can be read any number of times.
 */
public interface DviData {

	/**
	 * @return a fresh input on each call
	 */
	public DviInput getInput() throws DviException;

}
