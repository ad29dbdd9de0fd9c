/*
 * Checks the toolkit on a three-page document made once: a one-inch by half-inch rule, then text
 * followed by the same rule, then an empty page. The tests measure bounding boxes at several
 * shrink factors and compare rendered pixels with those boxes, with the view's colours and with a
 * binary rendering of the same page. They also wait for background preparation, including embedded
 * PostScript, and run the example program. The static context, toolkit and document are shared by
 * every test.
 */
package dvi.ctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import dvi.DviColor;
import dvi.DviPaperSize;
import dvi.DviRect;
import dvi.DviResolution;
import dvi.TestDvi;
import dvi.api.DevicePainter;
import dvi.api.DviContext;
import dvi.api.DviDocument;
import dvi.api.DviPage;
import dvi.example.DviExample;
import dvi.gui.swing.ViewSpec;
import dvi.render.BasicGeometer;
import dvi.render.BinaryImage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class DviToolkitTest {

	private static final int WHITE = 0xffffff;

	private static DviContext ctx;
	private static DviToolkit toolkit;
	private static DviDocument doc;

	@BeforeClass
	public static void makeDvi() throws Exception {
		ctx = new DefaultDviContext();
		toolkit = new DviToolkit(ctx);
		// \null gives the third page an empty box, so its bounding box has no area.
		doc = ctx.openDviDocument(TestDvi.make("\\nopagenumbers\\noindent\\vrule width 1in height 0.5in"
				+ "\\eject\\noindent Text \\vrule width 1in height 0.5in\\eject\\null"));
	}

	@Test
	public void measuresTheRawBoundingBoxOfARule() throws Exception {
		// At 600 dpi the inch-wide rule is 600 by 300 raw pixels; the raw box ignores the shrink
		// factor, while the other boxes divide by it: 600 / 4 = 150 and 600 / 8 = 75.
		DviRect box = toolkit.computeRawBoundingBox(doc.getPage(0), new DviResolution(600, 4));
		assertEquals(0, box.x());
		assertEquals(1, box.y(), 1);
		assertEquals(600, box.width(), 1);
		assertEquals(300, box.height(), 1);
		DviRect[] boxes = toolkit.computeBoundingBoxes(doc, new DviResolution(600, 4));
		assertEquals(150, boxes[0].width(), 1);
		assertEquals(75, toolkit.computeBoundingBoxes(doc, new DviResolution(600, 8))[0].width(), 1);
		// An empty page's box is 0 by 0.
		assertTrue(boxes[2].width() == 0 && boxes[2].height() == 0);
	}

	@Test
	public void rendersTextAndRulesInsideTheBoundingBox() throws Exception {
		ViewSpec viewSpec = new ViewSpec();
		DviPage page = doc.getPage(1);
		DviRect box = toolkit.computeBoundingBox(page, viewSpec.getResolution());
		// A null rectangle renders the whole paper, so the image is as wide as the paper box.
		BufferedImage image = toolkit.renderToBufferedImage(page, null, viewSpec);
		DviRect paper = toolkit.computePageBoundingBox(viewSpec.getPaperSize(), viewSpec.getResolution());
		assertEquals(paper.width(), image.getWidth());
		// The paper starts one inch left of the DVI origin, which is 150 pixels at the default
		// view's resolution, the same 150 pixels per inch the rule shows.
		assertEquals(-150, paper.x());
		for (int y = 0; y < image.getHeight(); ++y) {
			for (int x = 0; x < image.getWidth(); ++x) {
				int rgb = image.getRGB(x, y) & 0xffffff;
				// Image pixel (x, y) lies at (x + paper.x(), y + paper.y()) in the box's
				// coordinates.
				boolean inside = x + paper.x() >= box.x() && x + paper.x() < box.x() + box.width()
						&& y + paper.y() >= box.y() && y + paper.y() < box.y() + box.height();
				if (!inside) assertEquals(WHITE, rgb);
			}
		}
		// the rule, 150 x 75 pixels, ends the box
		int right = box.x() + box.width() - paper.x();
		int bottom = box.y() + box.height() - paper.y();
		// 75 columns in from the right edge is mid-rule, so black; 155 columns in lies just left
		// of the 150-column rule, in the gap after the text; 37 rows up is halfway up the 75-row
		// rule.
		assertEquals(0, image.getRGB(right - 75, bottom - 37) & 0xffffff);
		assertEquals(WHITE, image.getRGB(right - 155, bottom - 37) & 0xffffff);
		// the first text pixels are at the box's left edge
		int text = 0;
		for (int y = box.y(); y < box.y() + box.height(); ++y) {
			// Counts the non-white pixels down the box's left column; the glyphs of "Text" must
			// reach it.
			if ((image.getRGB(box.x() - paper.x(), y - paper.y()) & 0xffffff) != WHITE) ++text;
		}
		assertTrue(text > 0);
	}

	@Test
	public void paintsInTheViewsColours() throws Exception {
		ViewSpec viewSpec = new ViewSpec();
		viewSpec.setForegroundColor(new DviColor(255, 0, 0));
		viewSpec.setBackgroundColor(new DviColor(0, 0, 255));
		viewSpec.setResolution(new DviResolution(600, 8));
		// 600 dpi shrunk by 8 is 75 dpi, so the rule is 75 by 37.5 pixels; the rectangle starts at
		// (-10, -50), so image pixel (10 + x, 50 + y) shows device pixel (x, y).
		DviRect rect = new DviRect(-10, -50, 100, 100);
		BufferedImage image = toolkit.renderToBufferedImage(doc.getPage(0), rect, viewSpec);
		assertEquals(100, image.getWidth());
		// the rule covers raw rows 1 to 300, output rows 0 to 37, the last one in part
		assertEquals(0xff0000, image.getRGB(10 + 30, 50 + 20) & 0xffffff);
		assertEquals(0x0000ff, image.getRGB(5, 5) & 0xffffff);
		assertEquals(0x0000ff, image.getRGB(10 + 30, 50 + 38) & 0xffffff);
		int mixed = image.getRGB(10 + 30, 50 + 37) & 0xffffff;
		// The partly covered row must mix the colours: both its red and its blue parts are
		// nonzero.
		assertTrue(Integer.toHexString(mixed), (mixed & 0xff0000) != 0 && (mixed & 0xff) != 0);
	}

	@Test
	public void rendersTheSameGlyphsIntoABinaryImage() throws Exception {
		ViewSpec viewSpec = new ViewSpec();
		// With a shrink factor of 1 each raw pixel is one image pixel, so the two renderings can
		// be compared pixel by pixel.
		viewSpec.setResolution(new DviResolution(600, 1));
		viewSpec.setPostScriptEnabled(false);
		DviPage page = doc.getPage(1);
		DviRect box = toolkit.computeRawBoundingBox(page, viewSpec.getResolution());
		BufferedImage image = toolkit.renderToBufferedImage(page, box, viewSpec);
		BinaryImage binary = new BinaryImage(box.width(), box.height());
		DevicePainter painter = ctx.newDevicePainter();
		painter.setOutput(binary.getBinaryDevice(viewSpec.getResolution()));
		// Shifting by the raw box's corner puts that corner at binary pixel (0, 0), matching the
		// image rendered for the same box.
		painter.getOutput().translate(-box.x(), -box.y());
		BasicGeometer geometer = new BasicGeometer(ctx);
		geometer.setPainter(painter);
		ctx.execute(page, geometer);
		for (int y = 0; y < box.height(); ++y) {
			for (int x = 0; x < box.width(); ++x) {
				// A set binary pixel must be exactly a black image pixel, black being the default
				// foreground on the white background.
				assertEquals(binary.getPixel(x, y) != 0, (image.getRGB(x, y) & 0xffffff) == 0);
			}
		}
	}

	@Test
	public void preparesPagesInTheBackground() throws Exception {
		ViewSpec viewSpec = new ViewSpec();
		viewSpec.setResolution(new DviResolution(300, 2));
		DviPage page = doc.getPage(1);
		// Nothing has been prepared yet at 300 dpi shrunk by 2, so the page can't be drawn at
		// once.
		assertFalse(toolkit.canRenderPageImmediately(page, viewSpec));
		toolkit.prepareForRendering(doc, viewSpec);
		toolkit.prepareForRendering(page, viewSpec);
		assertTrue(prepared(page, viewSpec));
		// Preparing the whole document also made page 0 ready.
		assertTrue(toolkit.canRenderPageImmediately(doc.getPage(0), viewSpec));
		// a page with PostScript is ready for a view that shows it once its image is made
		DviPage psPage = ctx.openDviDocument(TestDvi.make("\\nopagenumbers\\noindent\\special{\" newpath"
				+ " 0 0 moveto 72 0 rlineto 0 -36 rlineto -72 0 rlineto closepath fill}")).getPage(0);
		viewSpec.setPostScriptEnabled(false);
		toolkit.prepareForRendering(psPage, viewSpec);
		assertTrue(prepared(psPage, viewSpec));
		viewSpec.setPostScriptEnabled(true);
		// With PostScript on, the page also needs its PostScript image, which the preparation with
		// PostScript off didn't make.
		assertFalse(toolkit.canRenderPageImmediately(psPage, viewSpec));
		toolkit.prepareForRendering(psPage, viewSpec);
		assertTrue(prepared(psPage, viewSpec));
		// an interrupted caller gets the image only if it is already made
		Thread.currentThread().interrupt();
		try {
			assertNotNull(toolkit.getEmbeddedPostScriptAsImage(psPage, viewSpec));
		} finally {
			Thread.interrupted();
		}
		viewSpec.setPaperSize(new DviPaperSize(215.9, 279.4, "letter"));
		// The PostScript preparation's cache key includes the paper size, so letter paper needs a
		// new preparation.
		assertFalse(toolkit.canRenderPageImmediately(psPage, viewSpec));
	}

	private static boolean prepared(DviPage page, ViewSpec viewSpec) throws InterruptedException {
		// Polls every 100 ms, for 30 seconds at most.
		for (int i = 0; i < 300 && !toolkit.canRenderPageImmediately(page, viewSpec); ++i) {
			Thread.sleep(100);
		}
		return toolkit.canRenderPageImmediately(page, viewSpec);
	}

	@Test
	public void theExampleWritesEveryPage() throws Exception {
		File dir = doc.getFile().getParentFile();
		DviExample.main(new String[] { doc.getFile().getPath(), dir.getPath() });
		// Each of the three page images must be 1754 rows high, whether its page is full or empty.
		for (int n = 1; n <= 3; ++n) {
			assertEquals(1754, ImageIO.read(new File(dir, "page" + n + ".png")).getHeight());
		}
	}

}
