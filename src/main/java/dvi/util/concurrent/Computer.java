package dvi.util.concurrent;

import java.util.concurrent.Future;

/**
 * Implementors are able to execute a certain {@link Computation}
 *
 * @param <K> the cache key type
 * @param <V> the result type
 */
public interface Computer<K, V> {

	/**
	 * Schedules the computation and returns a Future holding its eventual result.
	 */
	public Future<V> compute(Computation<K, V> computable);
	
}
