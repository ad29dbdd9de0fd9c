/*
 * The context used to open each file as a DviFileDocument, run single pages and load PK fonts. A
 * page is run by first replaying its document's preamble and font definitions, then the page's own
 * bytes. Fonts are keyed by name and dpi, located through a cached lookup and parsed into PkFont
 * objects kept in a map. findFont is synchronized, so one thread at a time reads and fills that
 * map.
 */
package dvi.ctx;

import dvi.DviException;
import dvi.DviFontSpec;
import dvi.DviPaperSize;
import dvi.api.DevicePainter;
import dvi.api.DviContext;
import dvi.api.DviDocument;
import dvi.api.DviExecutorContext;
import dvi.api.DviExecutorHandler;
import dvi.api.DviPage;
import dvi.font.PkFont;
import dvi.render.BasicDevicePainter;
import dvi.render.BasicExecutor;
import dvi.util.concurrent.CachedComputer;
import dvi.util.concurrent.ThreadedComputer;
import dvi.util.progress.ProgressRecorder;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * The DVI context: opens documents, finds and caches PK fonts, runs pages and hands out
 * painters. The default paper is A4.
 */
public class DefaultDviContext implements DviContext {

	private final ProgressRecorder progressRecorder = new ProgressRecorder(this);

	/**
	 * Locates each font file once.
	 */
	private final CachedComputer<String, Collection<URL>> fileLocator =
			new CachedComputer<String, Collection<URL>>(new ThreadedComputer<String, Collection<URL>>(1));

	/**
	 * Fonts by file name, which holds the name and the dpi.
	 */
	private final Map<String, PkFont> fonts = new HashMap<String, PkFont>();

	public DviContext getDviContext() {
		return this;
	}

	public DviDocument openDviDocument(File file) throws DviException {
		return new DviFileDocument(this, file);
	}

	/**
	 * The cast requires pages from a DviFileDocument, such as openDviDocument returns. A page's
	 * bytes carry no preamble or font definitions, so begin calls doPre and then doDefineFont for
	 * each stored definition in the map's order before the page runs.
	 */
	public void execute(DviPage page, DviExecutorHandler handler) throws DviException {
		final DviFileDocument doc = (DviFileDocument)page.getDocument();
		new BasicExecutor(this) {
			@Override
			public void begin(DviExecutorContext ctx) throws DviException {
				super.begin(ctx);
				doPre(doc.getPreamble());
				for (Map.Entry<Integer, DviFontSpec> e : doc.getFontSpecs().entrySet()) {
					doDefineFont(e.getKey(), e.getValue());
				}
			}
		}.execute(page, handler);
	}

	public synchronized PkFont findFont(DviFontSpec fontSpec, int dpi) throws DviException {
		// For example, font cmr10 at 600 dpi gives the key cmr10.600pk; the same name at another
		// dpi is a separate entry.
		String filename = fontSpec.name() + "." + dpi + "pk";
		PkFont font = fonts.get(filename);
		if (font == null) {
			Collection<URL> urls;
			try {
				// get blocks until the lookup finishes; both an interrupt and a failed lookup are
				// rethrown as DviException.
				urls = fileLocator.compute(new FileLocationResolver(this, "dvi/font", filename)).get();
			} catch (InterruptedException e) {
				throw new DviException(e);
			} catch (ExecutionException e) {
				throw new DviException(e);
			}
			// Only the first URL is loaded. A failure here leaves the map unchanged, so a later
			// call looks the font up again.
			if (urls.isEmpty())
				throw new DviException("font not found: " + filename);
			font = new PkFont(urls.iterator().next());
			fonts.put(filename, font);
		}
		return font;
	}

	public DevicePainter newDevicePainter() {
		return new BasicDevicePainter();
	}

	public DviPaperSize getDefaultPaperSize() {
		return new DviPaperSize(210.0, 297.0, "A4");
	}

	public ProgressRecorder getProgressRecorder() {
		return progressRecorder;
	}

}
