package dvi;

import dvi.api.DviContext;
import dvi.api.DviContextSupport;

/**
 * Base class of the toolkit's objects: each reaches the context through the support it was
 * created with.
 */
public class DviObject implements DviContextSupport {

	private final DviContextSupport dcs;

	public DviObject(DviContextSupport dcs) {
		this.dcs = dcs;
	}

	public DviContext getDviContext() {
		return this.dcs.getDviContext();
	}

}
