/*
 * An immutable record of a DVI preamble: its identification byte, the unit made from num, den and
 * mag, and the raw comment bytes.
 */
package dvi.cmd;

import dvi.DviUnit;

import java.io.Serializable;

/**
 * <p>
 * Represents the syntactic element <em>pre</em> of a DVI document.
 */
public class DviPreamble implements Serializable {

	private static final long serialVersionUID = -2471962787183520498L;

	private final int idByte;
	private final DviUnit dviUnit;
	private final byte[] comment;

	public DviPreamble(int idByte, DviUnit dviUnit, byte[] comment) {
		this.idByte = idByte;
		this.dviUnit = dviUnit;
		// The array is copied here and again in comment(), so neither the caller's array nor a
		// returned one can change the stored bytes.
		this.comment = comment.clone();
	}

	public int idByte() {
		return this.idByte;
	}

	public DviUnit dviUnit() {
		return this.dviUnit;
	}

	public byte[] comment() {
		return this.comment.clone();
	}

	@Override
	public String toString() {
		// The comment is decoded with the platform's default charset.
		return getClass().getName() + "[idByte=" + this.idByte + ",dviUnit=" + this.dviUnit
				+ ",comment=" + new String(this.comment) + "]";
	}

}
