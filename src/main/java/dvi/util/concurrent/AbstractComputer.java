package dvi.util.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Abstract implementation of {@link Computer}<p>
 * 
 * Subclasses only have to implement the {@link #getExecutorService(Computation)} method.
 *
 * @param <K> the cache key type
 * @param <V> the result type
 */
public abstract class AbstractComputer<K, V>
		implements Computer<K, V> {
	
	private static final Logger LOGGER = Logger.getLogger(AbstractComputer.class.getName());
	
	/**
	 * Decides on which {@link ExecutorService} a computation will run.
	 * 
	 * @param computable the computation to schedule
	 * @return the executor service to run the computation on
	 */
	public abstract ExecutorService getExecutorService(Computation<K, V> computable);

	/**
	 * Gets the {@link ExecutorService} by calling {@link #getExecutorService(Computation)} then submits
	 * computation to executor service for execution.
	 */
	public Future<V> compute(Computation<K, V> computable) {
		// The executor is chosen per computation, so a subclass may route different computations
		// to different pools.
		ExecutorService exe = getExecutorService(computable);
		// submit returns at once; an exception thrown by call() surfaces only from the returned
		// Future's get().
		Future<V> f = exe.submit(computable);
		// The message string is built even when FINER logging is disabled.
		LOGGER.finer(new StringBuilder("Scheduled computation ").append(computable).append(" to executor service ")
				.append(exe).append(" with future object ").append(f).toString());
		return f;
	}

}
