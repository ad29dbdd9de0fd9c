package dvi;

/**
 * Pages are laid out and glyphs rasterized at {@link #dpi()}; output images are
 * {@link #shrinkFactor()} times smaller.
 */
public class DviResolution implements DviSerialized {

	private static final long serialVersionUID = 2393297442930627330L;

	private final int dpi;
	private final int shrinkFactor;

	public DviResolution(int dpi, int shrinkFactor) {
		this.dpi = dpi;
		this.shrinkFactor = shrinkFactor;
	}

	public int dpi() { return this.dpi; }

	public int shrinkFactor() { return this.shrinkFactor; }

	/**
	 * The dpi of the output images.
	 */
	public double actualDpi() {
		return (double)this.dpi / this.shrinkFactor;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[dpi=" + this.dpi + ",shrinkFactor=" + this.shrinkFactor + "]";
	}

}
