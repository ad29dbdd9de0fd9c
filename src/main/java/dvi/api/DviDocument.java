package dvi.api;

import java.io.File;

/**
 * A whole DVI file.
 */
public interface DviDocument extends DviData {

	public Iterable<DviPage> getPages();

	public int getTotalPages();

	/**
	 * @param pageNumber 0 for the first page
	 */
	public DviPage getPage(int pageNumber);

	/**
	 * Changes when the file changes.
	 */
	public String getCacheKey();

	public File getFile();

}
