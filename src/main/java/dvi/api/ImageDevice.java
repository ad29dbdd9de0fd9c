package dvi.api;

import dvi.DviColor;
import dvi.DviRect;
import dvi.DviResolution;

/**
 * Blends the current colour into an image by coverage, one sample per output pixel.
 */
public interface ImageDevice {

	public DviResolution getResolution();

	/**
	 * @return the pixels that can be drawn, relative to the current point
	 */
	public DviRect getBounds();

	public void translate(int dx, int dy);

	public void setColor(DviColor color);

	/**
	 * @param coverage how many of the shrinkFactor x shrinkFactor raw pixels of the output pixel
	 * at x, y are painted
	 */
	public void putSample(int x, int y, int coverage);

}
