package dvi;

/**
 * An immutable rectangle in pixels. A rectangle with no width or height is empty.
 */
public class DviRect implements DviSerialized {

	private static final long serialVersionUID = -8377716424683924781L;

	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public DviRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public DviRect(DviPoint p, int width, int height) {
		this(p.x, p.y, width, height);
	}

	public int x() { return this.x; }

	public int y() { return this.y; }

	public int width() { return this.width; }

	public int height() { return this.height; }

	public boolean isEmpty() {
		return this.width <= 0 || this.height <= 0;
	}

	/**
	 * The bottom-left pixel, inside the rectangle.
	 */
	public DviPoint bottomLeft() {
		return new DviPoint(this.x, this.y + this.height - 1);
	}

	/**
	 * The smallest rectangle holding both; an empty one adds nothing.
	 */
	public DviRect union(DviRect r) {
		if (r.isEmpty()) return this;
		if (isEmpty()) return r;
		int x0 = Math.min(this.x, r.x);
		int y0 = Math.min(this.y, r.y);
		int x1 = Math.max(this.x + this.width, r.x + r.width);
		int y1 = Math.max(this.y + this.height, r.y + r.height);
		return new DviRect(x0, y0, x1 - x0, y1 - y0);
	}

	/**
	 * Turns a rectangle of raw pixels into the output pixels that it touches, f raw pixels
	 * making one output pixel in each direction.
	 */
	public DviRect shrink(int f) {
		if (isEmpty()) return new DviRect(Math.floorDiv(this.x, f), Math.floorDiv(this.y, f), 0, 0);
		int x0 = Math.floorDiv(this.x, f);
		int y0 = Math.floorDiv(this.y, f);
		int x1 = Math.floorDiv(this.x + this.width - 1, f);
		int y1 = Math.floorDiv(this.y + this.height - 1, f);
		return new DviRect(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
	}

	@Override
	public String toString() {
		return getClass().getName() + "[x=" + this.x + ",y=" + this.y
				+ ",width=" + this.width + ",height=" + this.height + "]";
	}

}
