package dvi;

/**
 * A range of absolute offsets in a DVI file, inclusive at both ends.
 */
public class DviByteRange implements DviSerialized {

	private static final long serialVersionUID = -4405419626424366339L;

	private final long begin;
	private final long end;

	public DviByteRange(long begin, long end) {
		this.begin = begin;
		this.end = end;
	}

	public long begin() { return this.begin; }

	public long end() { return this.end; }

	public boolean intersects(DviByteRange r) {
		return this.begin <= r.end && r.begin <= this.end;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + this.begin + ".." + this.end + "]";
	}

}
