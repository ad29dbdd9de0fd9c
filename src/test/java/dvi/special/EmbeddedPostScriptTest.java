/*
 * Builds a four-page DVI once, writes box.eps beside it, and renders pages through DviToolkit to
 * check where embedded PostScript lands. Page 0 fills a literal square, page 1 includes the EPS
 * file with scaling, page 2 has no PostScript, and page 3 uses an undefined operator. The tests
 * sample pixels inside each shape and 5 pixels beyond each edge.
 */
package dvi.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dvi.DviException;
import dvi.DviPaperSize;
import dvi.TestDvi;
import dvi.api.DviContext;
import dvi.api.DviDocument;
import dvi.ctx.DefaultDviContext;
import dvi.ctx.DviToolkit;
import dvi.gui.swing.ViewSpec;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class EmbeddedPostScriptTest {

	private static DviToolkit toolkit;
	private static DviDocument doc;

	/**
	 * Each page puts its PostScript at the DVI position (0, 2in), 150 pixels right of and 450
	 * pixels below the paper's top-left corner at 150 dpi.
	 */
	@BeforeClass
	public static void makeDvi() throws Exception {
		// box.eps goes into the DVI file's directory, where the test expects the psfile special on
		// page 1 to find it.
		File dvi = TestDvi.make("\\nopagenumbers\\noindent\\vrule width 0pt height 2in"
				+ "\\special{\" newpath 0 0 moveto 72 0 rlineto 0 72 rlineto -72 0 rlineto closepath fill}"
				+ "\\eject\\noindent\\vrule width 0pt height 2in"
				+ "\\special{psfile=box.eps llx=0 lly=0 urx=100 ury=50 rwi=1440}\\eject Text"
				+ "\\eject\\special{\" 0 0 moveto nosuchoperator}");
		Files.write(new File(dvi.getParentFile(), "box.eps").toPath(), ("%!PS-Adobe-3.0 EPSF-3.0\n"
				+ "%%BoundingBox: 0 0 100 50\n0 0 100 50 rectfill showpage\n").getBytes(StandardCharsets.US_ASCII));
		DviContext ctx = new DefaultDviContext();
		toolkit = new DviToolkit(ctx);
		doc = ctx.openDviDocument(dvi);
	}

	/**
	 * Drops the alpha byte so that pixels compare as plain 0xRRGGBB, with 0 meaning black and
	 * 0xffffff meaning white.
	 */
	private static int rgb(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void drawsLiteralsUnderThePage() throws Exception {
		ViewSpec viewSpec = new ViewSpec();
		BufferedImage image = toolkit.renderToBufferedImage(doc.getPage(0), null, viewSpec);
		// a one-inch square from (150, 300) to (300, 450)
		assertEquals(0, rgb(image, 155, 445));
		// The 72-point square is 150 pixels wide at 150 dpi, and because PostScript y grows upward
		// it rises from 450 to 300.
		assertEquals(0, rgb(image, 295, 305));
		// Points 5 pixels beyond each edge must stay white, which pins the square's extent on all
		// four sides.
		assertEquals(0xffffff, rgb(image, 145, 375));
		assertEquals(0xffffff, rgb(image, 305, 375));
		assertEquals(0xffffff, rgb(image, 225, 295));
		assertEquals(0xffffff, rgb(image, 225, 455));
		// on letter paper, 11 in high, the square keeps its place below the paper's top edge
		viewSpec.setPaperSize(new DviPaperSize(215.9, 279.4, "letter"));
		image = toolkit.renderToBufferedImage(doc.getPage(0), null, viewSpec);
		// 279.4 mm is 11 in, and 11 × 150 gives 1650 rows.
		assertEquals(1650, image.getHeight());
		assertEquals(0, rgb(image, 155, 445));
		assertEquals(0xffffff, rgb(image, 225, 295));
		// With PostScript turned off, the square's centre at (225, 375) stays white.
		viewSpec.setPostScriptEnabled(false);
		image = toolkit.renderToBufferedImage(doc.getPage(0), null, viewSpec);
		assertEquals(0xffffff, rgb(image, 225, 375));
	}

	@Test
	public void placesAndScalesPostScriptFiles() throws Exception {
		// rwi=1440 asks for 144 bp, which is 2 in or 300 pixels; the 100 by 50 bounding box keeps
		// its ratio, which gives 150 pixels of height.
		BufferedImage image = toolkit.renderToBufferedImage(doc.getPage(1), null, new ViewSpec());
		// 2 in by 1 in, from (150, 300) to (450, 450)
		assertEquals(0, rgb(image, 155, 445));
		assertEquals(0, rgb(image, 445, 305));
		assertEquals(0xffffff, rgb(image, 455, 375));
		assertEquals(0xffffff, rgb(image, 300, 295));
		assertEquals(0xffffff, rgb(image, 300, 455));
	}

	@Test
	public void givesNothingForAPageWithoutPostScript() throws Exception {
		ViewSpec viewSpec = new ViewSpec();
		// For a page with no PostScript specials, both the PostScript text and its rendered image
		// come back null.
		assertNull(toolkit.getEmbeddedPostScript(doc.getPage(2), viewSpec));
		assertNull(toolkit.getEmbeddedPostScriptAsImage(doc.getPage(2), viewSpec));
	}

	@Test
	public void saysWhenGhostscriptFails() throws Exception {
		try {
			// The undefined operator makes Ghostscript fail, and that failure must surface as a
			// DviException whose message contains "gs failed".
			toolkit.getEmbeddedPostScriptAsImage(doc.getPage(3), new ViewSpec());
			fail("rendered an undefined operator");
		} catch (DviException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("gs failed"));
		}
	}

}
