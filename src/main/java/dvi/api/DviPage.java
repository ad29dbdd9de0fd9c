package dvi.api;

import dvi.DviByteRange;

/**
 * One page of a document: its bytes from bop to eop, at their offsets in the file.
 */
public interface DviPage extends DviData {

	public DviDocument getDocument();

	public DviByteRange range();

	/**
	 * @return 0 for the first page
	 */
	public int getPageNumber();

}
