/*
 * An immutable RGB colour that can be packed into one 0xRRGGBB int; the parts are stored exactly
 * as given.
 */
package dvi;

/**
 * An RGB colour, each part 0..255.
 */
public class DviColor implements DviSerialized {

	private static final long serialVersionUID = -6390573870522893062L;

	private final int red;
	private final int green;
	private final int blue;

	public DviColor(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * Keeps only the low 8 bits of each part, so 255, 128, 0 packs to 0xFF8000, and a part of 256
	 * wraps to 0.
	 */
	public int toIntRGB() {
		return (this.red & 0xff) << 16 | (this.green & 0xff) << 8 | (this.blue & 0xff);
	}

	@Override
	public String toString() {
		return getClass().getName() + "[r=" + this.red + ",g=" + this.green + ",b=" + this.blue + "]";
	}

}
