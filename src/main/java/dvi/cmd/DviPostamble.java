/*
 * An immutable record of a DVI postamble: a back pointer, the unit built from num, den and mag,
 * the largest vertical and horizontal extents, the deepest push nesting and the page count. The
 * values are stored as given, with no checks against the pages actually read.
 */
package dvi.cmd;

import dvi.DviUnit;

import java.io.Serializable;

/**
 * <p>
 * Represents the syntactic element <em>post</em> of a DVI document.
 */
public class DviPostamble implements Serializable {

	private static final long serialVersionUID = 6839287036591532957L;

	private final int firstBackPointer;
	private final DviUnit dviUnit;
	/**
	 * maxV and maxH are in DVI units; they need dviUnit to become pixels.
	 */
	private final int maxV;
	private final int maxH;
	private final int maxStackDepth;
	/**
	 * Taken from the postamble itself, so it may differ from the number of bop commands a run
	 * meets.
	 */
	private final int totalPages;

	public DviPostamble(int firstBackPointer, DviUnit dviUnit, int maxV, int maxH,
			int maxStackDepth, int totalPages) {
		this.firstBackPointer = firstBackPointer;
		this.dviUnit = dviUnit;
		this.maxV = maxV;
		this.maxH = maxH;
		this.maxStackDepth = maxStackDepth;
		this.totalPages = totalPages;
	}

	public int firstBackPointer() {
		return this.firstBackPointer;
	}

	public DviUnit dviUnit() {
		return this.dviUnit;
	}

	public int maxV() {
		return this.maxV;
	}

	public int maxH() {
		return this.maxH;
	}

	public int maxStackDepth() {
		return this.maxStackDepth;
	}

	public int totalPages() {
		return this.totalPages;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[firstBackPointer=" + this.firstBackPointer
				+ ",dviUnit=" + this.dviUnit + ",maxV=" + this.maxV + ",maxH=" + this.maxH
				+ ",maxStackDepth=" + this.maxStackDepth + ",totalPages=" + this.totalPages + "]";
	}

}
