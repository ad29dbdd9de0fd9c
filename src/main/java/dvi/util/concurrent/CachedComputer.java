package dvi.util.concurrent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * A {@link Computer} that runs each cache key once through the wrapped computer and keeps the
 * {@link Future}, in insertion order.<p>
 * 
 * Subclasses can cap the cache by overriding {@link #removeEldestEntry(Map.Entry)}.
 *
 * @param <K> the cache key type
 * @param <V> the result type
 */
public class CachedComputer<K, V>
		implements Computer<K, V> {

	private final Computer<K, V> computer;

	private final Map<K, CacheEntry<K, V>> cache = new LinkedHashMap<K, CacheEntry<K, V>>() {
		private static final long serialVersionUID = -2406416592391424587L;
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, CacheEntry<K, V>> eldest) {
			return CachedComputer.this.removeEldestEntry(eldest);
		}
	};

	public CachedComputer(Computer<K, V> computer) {
		this.computer = computer;
	}

	/**
	 * Returns the cached future for the computation's key, or computes it and caches the future.
	 */
	public synchronized Future<V> compute(Computation<K, V> computation) {
		CacheEntry<K, V> entry = cache.get(computation.getCacheKey());
		if (entry == null) {
			entry = new CacheEntry<K, V>(computation, computer.compute(computation));
			cache.put(computation.getCacheKey(), entry);
		}
		return entry.getFuture();
	}

	/**
	 * @return the cached future for the computation's key, or null
	 */
	public synchronized Future<V> getCachedResult(Computation<K, V> computation) {
		CacheEntry<K, V> entry = cache.get(computation.getCacheKey());
		return entry == null ? null : entry.getFuture();
	}

	public Map<K, CacheEntry<K, V>> getCache() {
		return cache;
	}

	/**
	 * Called after each new entry; returning true drops the eldest entry. Never by default.
	 */
	protected boolean removeEldestEntry(Map.Entry<K, CacheEntry<K, V>> entry) {
		return false;
	}

}
