package dvi.api;

import dvi.DviException;
import dvi.font.PkGlyph;

/**
 * Paints glyphs and rules, in pixels at the output's dpi, onto a binary device.
 */
public interface DevicePainter {

	public void setOutput(BinaryDevice output);

	public BinaryDevice getOutput();

	public void begin() throws DviException;

	public void end() throws DviException;

	/**
	 * @param x the glyph's reference point
	 * @param y the glyph's reference point
	 */
	public void drawGlyph(PkGlyph glyph, int x, int y) throws DviException;

	/**
	 * @param x the left column
	 * @param y the top row
	 */
	public void drawRule(int x, int y, int width, int height) throws DviException;

}
