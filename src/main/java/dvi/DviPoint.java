/*
 * An immutable pixel point; translate returns a new point and leaves this one as it was.
 */
package dvi;

/**
 * An immutable point in pixels.
 */
public class DviPoint implements DviSerialized {

	private static final long serialVersionUID = 6113216826543806163L;

	public final int x;
	public final int y;

	public DviPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * For example, (3, 4) translated by (-5, 2) gives (-2, 6).
	 */
	public DviPoint translate(int dx, int dy) {
		return new DviPoint(this.x + dx, this.y + dy);
	}

	@Override
	public String toString() {
		return getClass().getName() + "[x=" + this.x + ",y=" + this.y + "]";
	}

}
