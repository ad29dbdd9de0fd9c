package dvi.font;

import dvi.render.BinaryImage;

/**
 * A glyph of a PK font: its raster, the offsets from the raster's top-left pixel to the reference
 * point, and its TFM width.
 */
public class PkGlyph {

	private final BinaryImage raster;
	private final int xOffset;
	private final int yOffset;
	private final int tfmWidth;

	/**
	 * @param tfmWidth the width in units of 2^-20 of the design size
	 */
	public PkGlyph(BinaryImage raster, int xOffset, int yOffset, int tfmWidth) {
		this.raster = raster;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.tfmWidth = tfmWidth;
	}

	public BinaryImage raster() { return this.raster; }

	public int xOffset() { return this.xOffset; }

	public int yOffset() { return this.yOffset; }

	/**
	 * @return the TFM width scaled to a font of that size, both in DVI units
	 */
	public int width(int scaledSize) {
		return (int)Math.round((double)this.tfmWidth * scaledSize / (1 << 20));
	}

}
