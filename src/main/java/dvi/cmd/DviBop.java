/*
 * Holds the ten count values and the back pointer of a DVI bop command as an immutable value. The
 * constructor and count() clone the array, so outside code never shares it, and checkValues
 * rejects any length other than ten. countAsString formats the counts for display, and equals and
 * hashCode use all ten counts plus the pointer.
 */
package dvi.cmd;

import java.io.Serializable;

/**
 * <p>
 * Represents the syntactic element <em>bop</em> of a DVI document.
 */
public class DviBop implements Serializable {
	
	private static final long serialVersionUID = 1326126283946043078L;
	
	private final int[] count;
	
	private final int backPointer;
	
	public DviBop(int[] count, int backPointer) {
		this.count = count.clone();
		this.backPointer = backPointer;
		checkValues();
	}
	
	public void checkValues() {
		if (this.count.length != 10)
			throw new IllegalArgumentException("count must be of type int [10].");
	}
	
	/**
	 * Converts the page count of the DVI page command to a string
	 * representation.
	 */
	public String countAsString() {
		String str = String.valueOf(this.count[0]);
		int i;
		// Finds the last nonzero count at index 1 or above. For example, {3,0,2,0,...} stops at
		// i=2 and yields "3:0:2", while {3,0,0,...} stops at 0 and yields just "3".
		for (i = this.count.length - 1; i > 0 && this.count[i] == 0; --i);
		for (int j = 1; j <= i; ++j) {
			str += ":" + this.count[j];
		}
		return str;
	}

	public int[] count() {
		return this.count.clone();
	}
	
	public int backPointer() {
		return this.backPointer;
	}
	
	@Override
	public String toString() {
		return getClass().getName()
				+ "[count=" + countAsString() + ",backPointer="
				+ this.backPointer + "]";
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof DviBop) {
			DviBop other = (DviBop)o;
			if (other.backPointer != this.backPointer)
				return false;
			if (other.count.length != this.count.length || this.count.length != 10)
				return false;
			for (int i = 0; i < 10; ++i)
				if (other.count[i] != this.count[i])
					return false;
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int hash = this.backPointer;
		for (int value : this.count) {
			// Each step is hash = hash * 33 + value, starting from the back pointer.
			hash += value + (hash << 5);
		}
		return hash;
	}

}
