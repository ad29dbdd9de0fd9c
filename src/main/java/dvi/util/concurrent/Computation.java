package dvi.util.concurrent;

import java.util.concurrent.Callable;

/**
 * A computation that can be scheduled via {@link Computer}<p>
 * 
 * Subclasses must implement {@link #call()} to run the expensive computation in this method.<p>
 * 
 * Each Computation is {@link Cacheable} and thus has a key under which the result
 * can be obtained.
 * 
 * See also {@link Computer#compute(Computation)}
 *
 * @param <K> the cache key type
 * @param <V> the result type
 */
public interface Computation<K, V>
		extends Callable<V>,
				Cacheable<K> {

}
