package dvi;

/**
 * The unit of a DVI file, from its preamble's num, den and mag: one DVI unit is
 * num / den * mag / 1000 of 10^-7 m.
 */
public class DviUnit implements DviSerialized {

	private static final long serialVersionUID = 7916617632530400385L;

	private final int num;
	private final int den;
	private final int mag;

	private DviUnit(int num, int den, int mag) {
		this.num = num;
		this.den = den;
		this.mag = mag;
	}

	public static DviUnit getInstance(int num, int den, int mag) {
		return new DviUnit(num, den, mag);
	}

	public int mag() { return this.mag; }

	/**
	 * @return the length in pixels at dpi, one inch being 254000 * 10^-7 m
	 */
	public double mapToPixelDouble(int dviUnits, double dpi) {
		return (double)dviUnits * this.num / this.den * this.mag / 1000.0 / 254000.0 * dpi;
	}

	public int mapToPixel(int dviUnits, int dpi) {
		return (int)Math.round(mapToPixelDouble(dviUnits, dpi));
	}

	@Override
	public String toString() {
		return getClass().getName() + "[num=" + this.num + ",den=" + this.den + ",mag=" + this.mag + "]";
	}

}
