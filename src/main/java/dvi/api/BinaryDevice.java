package dvi.api;

import dvi.DviRect;
import dvi.DviResolution;

/**
 * Takes black and white rasters, each drawn with its top-left at the current point: line by
 * line, each line as runs of painted or unpainted pixels.
 */
public interface BinaryDevice {

	public DviResolution getResolution();

	/**
	 * @return the pixels that can be drawn, relative to the current point
	 */
	public DviRect getBounds();

	public void translate(int dx, int dy);

	public void begin();

	public void end();

	/**
	 * @return false when the device does not want the raster's lines
	 */
	public boolean beginRaster(int w, int h);

	public void endRaster();

	public void beginLine();

	/**
	 * Ends the line and draws it repeat more times below.
	 */
	public void endLine(int repeat);

	public void putBits(int count, boolean paint);

}
