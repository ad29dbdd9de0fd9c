/*
 * Renders a page's embedded PostScript to an image: the toolkit supplies the program, a gs process
 * turns it into a PNG in a temporary file, and that file is read back together with the dpi used.
 * The temporary file is deleted on every exit path. The cache key covers the document, page, EPS
 * dpi and paper.
 */
package dvi.special;

import dvi.DviException;
import dvi.DviObject;
import dvi.api.DviContextSupport;
import dvi.api.DviPage;
import dvi.ctx.DviToolkit;
import dvi.gui.swing.ViewSpec;
import dvi.util.concurrent.Computation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Renders the embedded PostScript of a page with Ghostscript (<tt>gs</tt>) at the view's EPS dpi,
 * into an image of the paper with a transparent background; null when the page has none.
 */
public class EPS2ImagePreparator extends DviObject implements Computation<String, DviImage> {

	private final DviPage page;
	private final ViewSpec viewSpec;

	public EPS2ImagePreparator(DviContextSupport dcs, DviPage page, ViewSpec viewSpec) {
		super(dcs);
		this.page = page;
		this.viewSpec = viewSpec;
	}

	public DviImage call() throws Exception {
		String ps = new DviToolkit(this).getEmbeddedPostScript(page, viewSpec);
		if (ps == null) return null;
		int dpi = viewSpec.getEpsResolutionDpi();
		File png = File.createTempFile("dvi", ".png");
		try {
			Process process;
			try {
				process = new ProcessBuilder("gs", "-q", "-dSAFER", "-dBATCH", "-dNOPAUSE",
						"-sDEVICE=pngalpha", "-r" + dpi, "-sOutputFile=" + png, "-")
						.redirectErrorStream(true).start();
			} catch (IOException e) {
				throw new DviException("cannot run gs: " + e.getMessage());
			}
			OutputStream stdin = process.getOutputStream();
			// ISO-8859-1 turns each char below 256 into one byte; closing stdin lets gs see the
			// end of the program.
			stdin.write(ps.getBytes(StandardCharsets.ISO_8859_1));
			stdin.close();
			ByteArrayOutputStream messages = new ByteArrayOutputStream();
			InputStream stdout = process.getInputStream();
			byte[] buf = new byte[4096];
			// Output is read to the end before waitFor; since stderr is merged into it, everything
			// gs prints is kept for the failure message.
			for (int n = stdout.read(buf); n >= 0; n = stdout.read(buf)) {
				messages.write(buf, 0, n);
			}
			if (process.waitFor() != 0)
				throw new DviException("gs failed: " + messages);
			return new DviImage(ImageIO.read(png), dpi);
		} finally {
			png.delete();
		}
	}

	public String getCacheKey() {
		return page.getDocument().getCacheKey() + ":" + page.getPageNumber() + ":"
				+ viewSpec.getEpsResolutionDpi() + ":" + viewSpec.getPaperSize();
	}

}
