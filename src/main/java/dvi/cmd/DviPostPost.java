/*
 * Holds the postamble pointer and identification byte of a DVI post_post command as an immutable
 * value that is compared and hashed on both fields.
 */
package dvi.cmd;

import java.io.Serializable;

public class DviPostPost implements Serializable {
	
	private static final long serialVersionUID = 4094400368736425377L;
	
	private final int postamblePointer;
	private final int idByte;
	
	public DviPostPost(int postamblePointer, int idByte) {
		this.idByte = idByte;
		this.postamblePointer = postamblePointer;
		checkVars();
	}
	
	public void checkVars() {
	}
	
	public int postamblePointer() {
		return this.postamblePointer;
	}
	
	public int idByte() {
		return this.idByte;
	}
	
	@Override
	public String toString() {
		return getClass().getName() + "[postamblePointer="
				+ this.postamblePointer + ",idByte=" + this.idByte + "]";
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof DviPostPost) {
			DviPostPost pp = (DviPostPost)o;
			if (pp.idByte == this.idByte && pp.postamblePointer == this.postamblePointer)
				return true;
			return false;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Both fields feed the hash; for example, pointer 100 with id byte 2 gives 100 + 66 = 166.
		return this.postamblePointer + 33 * this.idByte;
	}

}
