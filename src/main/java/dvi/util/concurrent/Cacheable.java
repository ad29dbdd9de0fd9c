package dvi.util.concurrent;

/**
 * An object that is cacheable
 *
 * @param <K> the cache key type
 */
public interface Cacheable<K> {

	/**
	 * The key under which this object is stored in an internal mapping
	 * 
	 * @return the cache key
	 */
	public K getCacheKey();
	
}
