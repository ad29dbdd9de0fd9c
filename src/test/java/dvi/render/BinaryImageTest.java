/*
 * Checks that a binary device obtained from a BinaryImage adds up its translations and draws
 * run-length raster rows at the resulting offset. It reads every pixel back into a 12 by 5 grid of
 * '*' and '.' and compares that grid as a single string.
 */
package dvi.render;

import static org.junit.Assert.assertEquals;

import dvi.DviResolution;
import dvi.api.BinaryDevice;

import org.junit.Test;

public class BinaryImageTest {

	@Test
	public void drawsRastersAtTheTranslatedPoint() {
		BinaryImage image = new BinaryImage(12, 5);
		BinaryDevice device = image.getBinaryDevice(new DviResolution(600, 1));
		// The two translations add up, so the raster starts at column 3, row 1.
		device.translate(2, 1);
		device.translate(1, 0);
		device.beginRaster(9, 3);
		device.beginLine();
		device.putBits(2, true);
		device.putBits(3, false);
		device.putBits(4, true);
		// The runs cover columns 3–4 set, 5–7 clear and 8–11 set, 9 bits in all; endLine(1) is
		// expected to draw the row once more, filling rows 1 and 2.
		device.endLine(1);
		device.beginLine();
		device.putBits(1, true);
		// endLine(0) draws this row only once, at row 3, which leaves row 4 blank.
		device.endLine(0);
		device.endRaster();
		String expected = "............"
				+ "...**...****"
				+ "...**...****"
				+ "...*........"
				+ "............";
		StringBuilder actual = new StringBuilder();
		for (int y = 0; y < 5; ++y) {
			for (int x = 0; x < 12; ++x) {
				actual.append(image.getPixel(x, y) != 0 ? '*' : '.');
			}
		}
		assertEquals(expected, actual.toString());
		// The bounds' x is expected to be the negated total horizontal offset, -(2 + 1).
		assertEquals(-3, device.getBounds().x());
	}

}
