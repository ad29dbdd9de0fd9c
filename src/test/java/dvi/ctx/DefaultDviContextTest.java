/*
 * Checks the default context against a two-page plain TeX document made once for the class. It
 * covers page numbering and byte ranges, cache keys that follow the file, font definitions
 * reaching a later page, PK glyphs with their TFM widths, a single progress report for a repeated
 * font lookup, and the error messages for unreadable files and unknown fonts. The tests need a
 * working tex and the cmr10 fonts.
 */
package dvi.ctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dvi.DviException;
import dvi.DviFontSpec;
import dvi.DviResolution;
import dvi.TestDvi;
import dvi.api.DviContext;
import dvi.api.DviDocument;
import dvi.api.DviPage;
import dvi.font.PkFont;
import dvi.font.PkGlyph;
import dvi.render.BasicDevicePainter;
import dvi.render.BasicGeometer;
import dvi.render.BinaryImage;
import dvi.render.EmptyHandler;
import dvi.util.progress.ProgressEvent;
import dvi.util.progress.ProgressListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DefaultDviContextTest {

	/**
	 * Both sizes are 655360 scaled points, that is 10pt, the design size of cmr10.
	 */
	private static final DviFontSpec CMR10 = DviFontSpec.getInstance(0, 655360, 655360, 0, 5,
			"cmr10".getBytes(StandardCharsets.US_ASCII));

	private static File file;

	@BeforeClass
	public static void makeDvi() throws Exception {
		// \eject ends the first page, so page 0 holds "one" and page 1 holds "two".
		file = TestDvi.make("one\\eject two");
	}

	@Test
	public void opensTheDocumentsPages() throws Exception {
		DviDocument doc = new DefaultDviContext().openDviDocument(file);
		byte[] data = Files.readAllBytes(file.toPath());
		assertEquals(2, doc.getTotalPages());
		int n = 0;
		for (DviPage page : doc.getPages()) {
			assertEquals(n++, page.getPageNumber());
			// 139 and 140 are the DVI bop and eop opcodes, so each page's range starts on its bop
			// byte and ends on its eop byte, inclusive.
			assertEquals(139, data[(int)page.range().begin()] & 0xff);
			assertEquals(140, data[(int)page.range().end()] & 0xff);
		}
		assertEquals(1, doc.getPage(1).getPageNumber());
		// Pages don't overlap and keep file order.
		assertTrue(doc.getPage(0).range().end() < doc.getPage(1).range().begin());
	}

	@Test
	public void changesTheCacheKeyWithTheFile() throws Exception {
		DviContext ctx = new DefaultDviContext();
		File copy = new File(file.getParentFile(), "copy.dvi");
		Files.copy(file.toPath(), copy.toPath());
		String key = ctx.openDviDocument(copy).getCacheKey();
		assertEquals(key, ctx.openDviDocument(copy).getCacheKey());
		// The original file has the same bytes as the copy, so the key must depend on more than
		// the contents.
		assertNotEquals(key, ctx.openDviDocument(file).getCacheKey());
		byte[] data = Files.readAllBytes(copy.toPath());
		// The rewrite keeps the path and the length, so the key must change with something beyond
		// those two.
		data[data.length - 1] = 0;
		Files.write(copy.toPath(), data);
		assertNotEquals(key, ctx.openDviDocument(copy).getCacheKey());
	}

	@Test
	public void runsAPageWithTheFontsOfEarlierPages() throws Exception {
		DviContext ctx = new DefaultDviContext();
		final StringBuilder heard = new StringBuilder();
		// Only page 1 is executed, yet the handler must hear the cmr10 definition that TeX wrote
		// before its first use on page 0, then the selection and the glyphs.
		ctx.execute(ctx.openDviDocument(file).getPage(1), new EmptyHandler() {
			@Override public void doDefineFont(int fn, DviFontSpec fs) { heard.append("[" + fn + "=" + fs.name() + "]"); }
			@Override public void doSelectFont(int fn) { heard.append("[" + fn + "]"); }
			@Override public void doSet(int code) { heard.append((char)code); }
		});
		// The trailing 2 is the page number that plain TeX sets in the footline.
		assertTrue(heard.toString(), heard.toString().matches("\\[0=cmr10\\]\\[0\\]two2"));
	}

	@Test
	public void readsPkFontsWithTheirTfmWidths() throws Exception {
		DviContext ctx = new DefaultDviContext();
		PkGlyph a600 = ctx.findFont(CMR10, 600).getGlyph('A');
		PkGlyph a300 = ctx.findFont(CMR10, 300).getGlyph('A');
		// Widths are in scaled points and come from the font's metrics, so they are the same at
		// both resolutions: 7.5pt is 7.5 × 65536.
		assertEquals(7.5 * 65536, a600.width(CMR10.scaledSize()), 1);
		assertEquals(7.5 * 65536, a300.width(CMR10.scaledSize()), 1);
		// 'A' is 6.83pt high: 57 pixels at 600 dpi
		assertEquals(57, a600.raster().height(), 4);
		// Halving the dpi about halves the raster height.
		assertEquals(a600.raster().height() / 2.0, a300.raster().height(), 2);
		// the reference point lies on the baseline, below the raster's top row
		assertEquals(a600.raster().height() - 1, a600.yOffset(), 1);
		BinaryImage raster = a600.raster();
		// The top row of 'A' is its apex, so it has ink within one column of the middle.
		assertEquals(1, raster.getPixel(raster.width() / 2, 0) | raster.getPixel(raster.width() / 2 - 1, 0)
				| raster.getPixel(raster.width() / 2 + 1, 0));
		// The top-left corner lies outside the letter.
		assertEquals(0, raster.getPixel(0, 0));
	}

	@Test
	public void reportsLocatingAFontOnce() throws Exception {
		DviContext ctx = new DefaultDviContext();
		final List<String> heard = new ArrayList<String>();
		ctx.getProgressRecorder().addProgressListener(new ProgressListener() {
			public void progressOpen(ProgressEvent e) { heard.add("open " + e.getItem()); }
			public void progressUpdate(ProgressEvent e) { }
			public void progressClose(ProgressEvent e) { heard.add("close " + e.getItem()); }
		});
		PkFont font = ctx.findFont(CMR10, 600);
		// Looking up the same font a second time must open no further progress item.
		assertEquals(font, ctx.findFont(CMR10, 600));
		assertEquals("[open Now locating cmr10.600pk, close Finished locating cmr10.600pk]", heard.toString());
	}

	@Test
	public void namesWhatCannotBeOpenedOrFound() throws Exception {
		DviContext ctx = new DefaultDviContext();
		File missing = new File(file.getParentFile(), "missing.dvi");
		File text = new File(file.getParentFile(), "t.tex");
		// A file that is missing and a file that isn't DVI must both fail with the file's name in
		// the message.
		for (File f : new File[] { missing, text }) {
			try {
				ctx.openDviDocument(f);
				fail("opened " + f);
			} catch (DviException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(f.getName()));
			}
		}
		byte[] data = Files.readAllBytes(file.toPath());
		// Both names have five letters, so the rename keeps every byte offset in the file.
		String renamed = new String(data, StandardCharsets.ISO_8859_1).replace("cmr10", "cmq10");
		File unknownFont = new File(file.getParentFile(), "font.dvi");
		Files.write(unknownFont.toPath(), renamed.getBytes(StandardCharsets.ISO_8859_1));
		BasicGeometer geometer = new BasicGeometer(ctx);
		BasicDevicePainter painter = new BasicDevicePainter();
		painter.setOutput(new BinaryImage(1, 1).getBinaryDevice(new DviResolution(600, 1)));
		geometer.setPainter(painter);
		try {
			// The geometer draws the glyphs, so executing the page looks the font up and must
			// fail, naming it.
			ctx.execute(ctx.openDviDocument(unknownFont).getPage(0), geometer);
			fail("found cmq10");
		} catch (DviException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cmq10"));
		}
		// The failed lookup must not leave a missfont.log in the working directory.
		assertFalse(new File("missfont.log").exists());
	}

}
