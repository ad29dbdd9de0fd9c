package dvi.api;

/**
 * Gives access to the DVI context.
 */
public interface DviContextSupport {

	public DviContext getDviContext();

}
