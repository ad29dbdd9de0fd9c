package dvi.special;

import java.awt.Image;

/**
 * An image and the dpi it was made at.
 */
public class DviImage {

	private final Image image;
	private final int dpi;

	public DviImage(Image image, int dpi) {
		this.image = image;
		this.dpi = dpi;
	}

	public Image getImage() {
		return image;
	}

	public int getDpi() {
		return dpi;
	}

}
