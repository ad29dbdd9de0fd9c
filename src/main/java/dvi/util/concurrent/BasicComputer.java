package dvi.util.concurrent;

import java.util.concurrent.ExecutorService;

/**
 * Simple implementation of {@link Computer} in which all computations execute on the same
 * given {@link ExecutorService}<p>
 * 
 * Note that you might want to refrain from calling a {@link java.util.concurrent.Future#get()}
 * within some {@link Computation} since this might cause a dead lock.
 * 
 * @param <K> the cache key type
 * @param <V> the result type
 */
public class BasicComputer<K, V>
		extends AbstractComputer<K, V> {
	
	private final ExecutorService executorService;
	
	public BasicComputer(ExecutorService executorService) {
		// Stored as passed; a null service fails only later, when compute submits to it.
		this.executorService = executorService;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	@Override
	public ExecutorService getExecutorService(Computation<K, V> computable) {
		// Every computation goes to the one service given at construction, whatever its cache key.
		return executorService;
	}

}
