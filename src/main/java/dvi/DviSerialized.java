package dvi;

import java.io.Serializable;

/**
 * Marks the toolkit's serializable types.
 */
public interface DviSerialized extends Serializable {
}
