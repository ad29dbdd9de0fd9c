package dvi.special;

import dvi.DviByteRange;

import java.util.ArrayList;

/**
 * Anchors, in the order they were added.
 */
public class AnchorSet extends ArrayList<Anchor> {

	private static final long serialVersionUID = 5473384958613385214L;

	/**
	 * @return a new set of the anchors whose range meets the given one
	 */
	public AnchorSet intersect(DviByteRange range) {
		AnchorSet set = new AnchorSet();
		for (Anchor anchor : this) {
			if (anchor.range().intersects(range)) {
				set.add(anchor);
			}
		}
		return set;
	}

}
