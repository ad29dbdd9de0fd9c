package dvi;

import java.nio.charset.StandardCharsets;

/**
 * A font definition of a DVI file: checksum, scaled size and design size in DVI units, area and
 * name.
 */
public class DviFontSpec implements DviSerialized {

	private static final long serialVersionUID = 3449421374611926155L;

	private final int checksum;
	private final int scaledSize;
	private final int designSize;
	private final String area;
	private final String name;

	private DviFontSpec(int checksum, int scaledSize, int designSize, String area, String name) {
		this.checksum = checksum;
		this.scaledSize = scaledSize;
		this.designSize = designSize;
		this.area = area;
		this.name = name;
	}

	/**
	 * @param fontName the area's al bytes followed by the name's nl bytes
	 */
	public static DviFontSpec getInstance(int cs, int ss, int ds, int al, int nl, byte[] fontName) {
		return new DviFontSpec(cs, ss, ds, new String(fontName, 0, al, StandardCharsets.ISO_8859_1),
				new String(fontName, al, nl, StandardCharsets.ISO_8859_1));
	}

	public int checksum() { return this.checksum; }

	public int scaledSize() { return this.scaledSize; }

	public int designSize() { return this.designSize; }

	public String area() { return this.area; }

	public String name() { return this.name; }

	@Override
	public String toString() {
		return getClass().getName() + "[name=" + this.area + this.name + ",scaledSize="
				+ this.scaledSize + ",designSize=" + this.designSize + "]";
	}

}
