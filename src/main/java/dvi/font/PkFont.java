/*
 * Parses a whole PK file in the constructor. After checking the two leading bytes and skipping the
 * header, it reads commands until flag 245. Each character packet is decoded into a BinaryImage
 * and stored by character code together with its offsets and TFM width. Packets with dynF 14 hold
 * a plain bitmap; the rest hold run counts, which RunDecoder expands.
 */
package dvi.font;

import dvi.DviException;
import dvi.api.DviInput;
import dvi.io.DviInputStreamReader;
import dvi.render.BinaryImage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The glyphs of a PK font file at one resolution.
 */
public class PkFont {

	private final Map<Integer, PkGlyph> glyphs = new HashMap<Integer, PkGlyph>();

	public PkFont(URL url) throws DviException {
		try {
			DviInput in = new DviInputStreamReader(new BufferedInputStream(url.openStream()));
			try {
				if (in.readU1() != 247 || in.readU1() != 89)
					throw new DviException("not a PK file: " + url);
				// the comment, then the design size, checksum and pixels per point
				in.skip(in.readU1() + 16);
				// Flags below 240 start a character packet. 240 to 243 are followed by a 1- to
				// 4-byte length of data to skip; for example, 241 reads a two-byte length. 244 has
				// a 4-byte operand. Any other flag is consumed alone.
				for (int flag = in.readU1(); flag != 245; flag = in.readU1()) {
					if (flag < 240) {
						readGlyph(in, flag);
					} else if (flag <= 243) {
						in.skip(in.readU(flag - 239));
					} else if (flag == 244) {
						in.skip(4);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DviException(e);
		}
	}

	/**
	 * @return the glyph, or null if the font has none for that code
	 */
	public PkGlyph getGlyph(int code) {
		return glyphs.get(code);
	}

	private void readGlyph(DviInput in, int flag) throws IOException {
		// The packet length counts the bytes after the character code.
		int packetLength, code, tfm, w, h, hoff, voff;
		long start;
		// The low three bits pick the packet header form. 0 to 3 is short, with one-byte fields,
		// and 4 to 6 is extended short, with two-byte fields; both take two high length bits from
		// the flag. 7 is long, with four-byte fields.
		if ((flag & 7) < 4) {
			packetLength = (flag & 3) << 8 | in.readU1();
			code = in.readU1();
			start = in.getOffset();
			tfm = in.readU3();
			// The skipped bytes are the escapement, which this class does not keep.
			in.skip(1);
			w = in.readU1();
			h = in.readU1();
			hoff = in.readS1();
			voff = in.readS1();
		} else if ((flag & 7) < 7) {
			packetLength = (flag & 3) << 16 | in.readU2();
			code = in.readU1();
			start = in.getOffset();
			tfm = in.readU3();
			in.skip(2);
			w = in.readU2();
			h = in.readU2();
			hoff = in.readS2();
			voff = in.readS2();
		} else {
			packetLength = in.readS4();
			code = in.readS4();
			start = in.getOffset();
			tfm = in.readS4();
			in.skip(8);
			w = in.readS4();
			h = in.readS4();
			hoff = in.readS4();
			voff = in.readS4();
		}
		// The rest of the packet after the header is raster data. For example, a short packet of
		// length 20 has 8 header bytes after the code, leaving 12 data bytes.
		byte[] data = new byte[(int)(start + packetLength - in.getOffset())];
		in.readFully(data);
		BinaryImage raster = new BinaryImage(w, h);
		// dynF 14 means a plain bitmap with one bit per pixel, high bit first and no padding
		// between rows, so pixel i is at column i % w, row i / w; the shift binds tighter than &,
		// so the mask is 0x80 >> (i & 7).
		if (flag >> 4 == 14) {
			for (int i = 0; i < w * h; ++i) {
				raster.setPixel(i % w, i / w, data[i >> 3] & 0x80 >> (i & 7));
			}
		} else {
			// Bit 3 of the flag says whether the first run is black.
			new RunDecoder(data, flag >> 4).decode(raster, (flag & 8) != 0);
		}
		glyphs.put(code, new PkGlyph(raster, hoff, voff, tfm));
	}

	/**
	 * Reads the run counts of a packed raster, nybble by nybble.
	 */
	private static class RunDecoder {

		private final byte[] data;
		private final int dynF;
		/**
		 * Counts half-bytes read, so even values take the high half of a byte.
		 */
		private int nybble = 0;
		/**
		 * Extra copies of the current row, set by a repeat code and used up when that row ends.
		 */
		private int repeatCount = 0;

		RunDecoder(byte[] data, int dynF) {
			this.data = data;
			this.dynF = dynF;
		}

		private int getNybble() {
			int b = data[nybble >> 1];
			return (nybble++ & 1) == 0 ? b >> 4 & 15 : b & 15;
		}

		private int packedNumber() {
			int i = getNybble();
			// A zero nybble starts a large count: each further zero adds one more nybble to read.
			// With dynF 10, the nybbles 0, 1, 2 give 18, and 18 - 15 + 3 * 16 + 10 = 61.
			if (i == 0) {
				int j = 0;
				do {
					i = getNybble();
					++j;
				} while (i == 0);
				for (; j > 0; --j) {
					i = i * 16 + getNybble();
				}
				return i - 15 + (13 - dynF) * 16 + dynF;
			} else if (i <= dynF) {
				return i;
			} else if (i < 14) {
				return (i - dynF - 1) * 16 + getNybble() + dynF + 1;
			}
			// 14 reads the repeat count as a packed number, and 15 means one repeat; either way
			// the run count follows, read recursively.
			repeatCount = i == 14 ? packedNumber() : 1;
			return packedNumber();
		}

		/**
		 * Fills the raster with alternating runs, the first black when black is set; a row ends
		 * by being copied repeatCount more times.
		 */
		void decode(BinaryImage raster, boolean black) {
			int w = raster.width();
			int x = 0;
			int y = 0;
			while (y < raster.height()) {
				int count = packedNumber();
				// A run may span rows; each pass fills at most to the end of the current row.
				while (count > 0 && y < raster.height()) {
					int n = Math.min(count, w - x);
					for (int i = 0; i < n; ++i) {
						raster.setPixel(x + i, y, black ? 1 : 0);
					}
					x += n;
					count -= n;
					if (x == w) {
						// At a row's end the finished row is copied down repeatCount times, never
						// past the last row, and y moves past the copies.
						for (; repeatCount > 0 && y + 1 < raster.height(); --repeatCount, ++y) {
							for (int i = 0; i < w; ++i) {
								raster.setPixel(i, y + 1, raster.getPixel(i, y));
							}
						}
						repeatCount = 0;
						x = 0;
						++y;
					}
				}
				// The colour flips after every run, including one that ends exactly at a row end.
				black = !black;
			}
		}

	}

}
