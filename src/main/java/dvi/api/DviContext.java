package dvi.api;

import dvi.DviException;
import dvi.DviFontSpec;
import dvi.DviPaperSize;
import dvi.font.PkFont;
import dvi.util.progress.ProgressRecorder;

import java.io.File;

/**
 * Opens documents, finds fonts and runs pages.
 */
public interface DviContext extends DviContextSupport {

	public DviDocument openDviDocument(File file) throws DviException;

	/**
	 * Runs one page; the handler first learns the document's preamble and every font it defines.
	 */
	public void execute(DviPage page, DviExecutorHandler handler) throws DviException;

	/**
	 * @param dpi the dpi of the font at its scaled size
	 */
	public PkFont findFont(DviFontSpec fontSpec, int dpi) throws DviException;

	public DevicePainter newDevicePainter();

	public DviPaperSize getDefaultPaperSize() throws DviException;

	public ProgressRecorder getProgressRecorder();

}
