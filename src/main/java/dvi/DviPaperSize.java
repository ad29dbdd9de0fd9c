package dvi;

/**
 * A paper size in millimetres.
 */
public class DviPaperSize implements DviSerialized {

	private static final long serialVersionUID = -1931937384532463404L;

	private final double widthMm;
	private final double heightMm;
	private final String description;

	public DviPaperSize(double widthMm, double heightMm, String description) {
		this.widthMm = widthMm;
		this.heightMm = heightMm;
		this.description = description;
	}

	public double widthMm() { return this.widthMm; }

	public double heightMm() { return this.heightMm; }

	/**
	 * The paper in output pixels, with the DVI origin, one inch right of and below the paper's
	 * top-left corner, at 0,0.
	 */
	public DviRect toBoundingBox(DviResolution res) {
		double dpi = res.actualDpi();
		int margin = (int)Math.round(dpi);
		return new DviRect(-margin, -margin, (int)Math.round(this.widthMm / 25.4 * dpi),
				(int)Math.round(this.heightMm / 25.4 * dpi));
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + this.description + ": " + this.widthMm + "mm x "
				+ this.heightMm + "mm]";
	}

}
