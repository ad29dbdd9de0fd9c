package dvi.util.concurrent;

import java.util.concurrent.Future;

/**
 * A computation kept by {@link CachedComputer} with the future of its result.
 *
 * @param <K> the cache key type
 * @param <V> the result type
 */
public class CacheEntry<K, V> {

	private final Computation<K, V> computation;
	private final Future<V> future;

	public CacheEntry(Computation<K, V> computation, Future<V> future) {
		this.computation = computation;
		this.future = future;
	}

	public Computation<K, V> getComputation() {
		return computation;
	}

	public Future<V> getFuture() {
		return future;
	}

}
