package dvi.example;

import dvi.api.DviContext;
import dvi.api.DviDocument;
import dvi.api.DviPage;
import dvi.ctx.DefaultDviContext;
import dvi.ctx.DviToolkit;
import dvi.gui.swing.ViewSpec;
import dvi.special.Anchor;

import java.io.File;

import javax.imageio.ImageIO;

/**
 * Prints the pages of a DVI file with their bounding boxes and anchors, and writes each page as
 * a PNG: <tt>java -cp target/classes dvi.example.DviExample FILE.dvi [OUTPUT_DIRECTORY]</tt>
 */
public class DviExample {

	public static void main(String[] args) throws Exception {
		DviContext ctx = new DefaultDviContext();
		DviDocument doc = ctx.openDviDocument(new File(args[0]));
		File dir = new File(args.length > 1 ? args[1] : ".");
		DviToolkit toolkit = new DviToolkit(ctx);
		ViewSpec viewSpec = new ViewSpec();
		System.out.println(doc.getTotalPages() + " pages");
		for (DviPage page : doc.getPages()) {
			int n = page.getPageNumber() + 1;
			System.out.println("page " + n + ": bounding box "
					+ toolkit.computeBoundingBox(page, viewSpec.getResolution()));
			for (Anchor anchor : toolkit.getAnchorSet(page)) {
				System.out.println("  " + anchor);
			}
			File png = new File(dir, "page" + n + ".png");
			ImageIO.write(toolkit.renderToBufferedImage(page, null, viewSpec), "png", png);
			System.out.println("  wrote " + png);
		}
	}

}
