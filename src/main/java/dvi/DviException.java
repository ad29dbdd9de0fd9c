package dvi;

/**
 * The checked exception of the DVI toolkit.
 */
public class DviException extends Exception {

	private static final long serialVersionUID = -3185318744387129361L;

	public DviException(String message) {
		super(message);
	}

	public DviException(Throwable cause) {
		super(cause);
	}

}
