/*
 * Holds the mutable settings that the renderers and PostScript preparators read for a view:
 * resolution, paper, colours, gamma correction, and whether and at what dpi embedded PostScript is
 * drawn. Each setter only replaces the reference, with no check for null, so a change reaches only
 * code that calls the getters afterwards.
 */
package dvi.gui.swing;

import dvi.DviColor;
import dvi.DviPaperSize;
import dvi.DviResolution;
import dvi.render.GammaCorrector;

/**
 * How pages are viewed: resolution, paper, colours, gamma and embedded PostScript. The defaults
 * are 600 dpi shrunk by 4, A4, black on white, gamma 2.2 and PostScript at 150 dpi.
 */
public class ViewSpec {

	/**
	 * 600 dpi raw shrunk by 4, so each output pixel sums 4 x 4 raw pixels, giving 150 dpi on
	 * screen.
	 */
	private DviResolution resolution = new DviResolution(600, 4);
	private DviPaperSize paperSize = new DviPaperSize(210.0, 297.0, "A4");
	private DviColor backgroundColor = new DviColor(255, 255, 255);
	private DviColor foregroundColor = new DviColor(0, 0, 0);
	private GammaCorrector gammaCorrector = new GammaCorrector(2.2);
	private boolean postScriptEnabled = true;
	/**
	 * The PostScript preparators pass this to gs as its resolution and also put it in their cache
	 * keys, so a new value gets its own cached image.
	 */
	private int epsResolutionDpi = 150;

	public DviResolution getResolution() {
		return resolution;
	}

	public void setResolution(DviResolution resolution) {
		this.resolution = resolution;
	}

	public DviPaperSize getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(DviPaperSize paperSize) {
		this.paperSize = paperSize;
	}

	public DviColor getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(DviColor backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public DviColor getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(DviColor foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public GammaCorrector getGammaCorrector() {
		return gammaCorrector;
	}

	public void setGammaCorrector(GammaCorrector gammaCorrector) {
		this.gammaCorrector = gammaCorrector;
	}

	public boolean isPostScriptEnabled() {
		return postScriptEnabled;
	}

	public void setPostScriptEnabled(boolean postScriptEnabled) {
		this.postScriptEnabled = postScriptEnabled;
	}

	public int getEpsResolutionDpi() {
		return epsResolutionDpi;
	}

	public void setEpsResolutionDpi(int epsResolutionDpi) {
		this.epsResolutionDpi = epsResolutionDpi;
	}

}
