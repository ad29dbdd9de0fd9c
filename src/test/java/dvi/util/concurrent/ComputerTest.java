/*
 * Exercises the computers: ThreadedComputer and BasicComputer each run a Computation to a Future,
 * while CachedComputer keeps futures by cache key and evicts entries through removeEldestEntry.
 * Every Count increments a shared AtomicInteger, so its result shows how many computations
 * actually ran.
 */
package dvi.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ComputerTest {

	/**
	 * Each call bumps the shared counter and returns the new value; the key alone decides whether
	 * a cache lookup hits.
	 */
	private static class Count implements Computation<String, Integer> {
		private final String key;
		private final AtomicInteger runs;

		Count(String key, AtomicInteger runs) {
			this.key = key;
			this.runs = runs;
		}

		public Integer call() {
			return runs.incrementAndGet();
		}

		public String getCacheKey() {
			return key;
		}
	}

	@Test
	public void runsComputations() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		// Both computers share one counter, so the second run returns 2.
		assertEquals(1, (int)new ThreadedComputer<String, Integer>(2).compute(new Count("a", runs)).get());
		assertEquals(2, (int)new BasicComputer<String, Integer>(Executors.newSingleThreadExecutor())
				.compute(new Count("a", runs)).get());
	}

	@Test
	public void cachesByKeyAndDropsWhatRemoveEldestEntrySays() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		CachedComputer<String, Integer> computer = new CachedComputer<String, Integer>(
				new ThreadedComputer<String, Integer>(1)) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, CacheEntry<String, Integer>> entry) {
				// Evicts the eldest entry as soon as the cache holds more than two.
				return getCache().size() > 2;
			}
		};
		Count a = new Count("a", runs);
		assertNull(computer.getCachedResult(a));
		Future<Integer> future = computer.compute(a);
		// A different Count with the same key gets the same future back without running again.
		assertSame(future, computer.compute(new Count("a", runs)));
		assertSame(future, computer.getCachedResult(a));
		assertEquals(1, (int)future.get());
		computer.compute(new Count("b", runs));
		computer.compute(new Count("c", runs)).get();
		// a, b and c each ran once, and inserting c made three entries, so the eldest one, a, was
		// dropped.
		assertEquals(3, runs.get());
		assertEquals(2, computer.getCache().size());
		assertNull(computer.getCachedResult(a));
	}

}
