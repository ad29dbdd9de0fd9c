package dvi.util.concurrent;

import dvi.util.DaemonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A {@link Computer} running all computations on its own {@link ExecutorService}<p>
 * 
 * You can provide a {@link ThreadFactory} to drive the creating and execution of
 * your threads or let the factory be created by {@link #createThreadFactory()}.<p>
 * Also, you can provide your own {@link ExecutorService} by overriding
 * {@link #createExecutorService(int, java.util.concurrent.ThreadFactory)}.
 * By default a {@link Executors#newFixedThreadPool(int, ThreadFactory)} is created with the
 * passed number of threads above.<p>
 * 
 * Note that you might want to refrain from calling a {@link java.util.concurrent.Future#get()}
 * within some {@link Computation} since this might cause a dead lock.
 *
 * @param <K> the cache key type
 * @param <V> the result type
 */
public class ThreadedComputer<K, V>
		extends AbstractComputer<K, V> {

	/**
	 * Created once in the constructor; this class never shuts it down, so callers reach it through
	 * getExecutorService().
	 */
	private final ExecutorService executorService;
	
	public ThreadedComputer(int nThreads, ThreadFactory threadFactory) {
		// A null factory falls back to createThreadFactory(), so subclasses can change the default
		// threads.
		if (threadFactory == null) {
			threadFactory = createThreadFactory();
		}
		
		// Both factory methods are overridable and run from the constructor, so a subclass
		// override runs before that subclass's own fields are initialised.
		executorService = createExecutorService(nThreads, threadFactory);
	}
	
	public ThreadedComputer(int nThreads) {
		this(nThreads, null);
	}

	/**
	 * In case we didn't get a {@link ThreadFactory} we can override this
	 * method to create our own one.<p>
	 * 
	 * By default, a {@link DaemonThreadFactory} is created.
	 * 
	 * @return {@link ThreadFactory}
	 */
	protected ThreadFactory createThreadFactory() {
		return new DaemonThreadFactory(Thread.MIN_PRIORITY);
	}
	
	/**
	 * Gives subclasses access to the pool creation.<p>
	 * 
	 * By default, we create a fixed thread pool here.
	 * 
	 * @param nThreads the number of threads in the pool
	 * @param threadFactory the factory creating the pool's threads
	 * @return {@link ExecutorService}
	 */
	protected ExecutorService createExecutorService(int nThreads, ThreadFactory threadFactory) {
		// newFixedThreadPool throws IllegalArgumentException when nThreads is below 1, so the
		// constructor fails for zero or negative counts.
		return Executors.newFixedThreadPool(nThreads, threadFactory);
	}
	
	public ExecutorService getExecutorService() {
		return executorService;
	}

	@Override
	public ExecutorService getExecutorService(Computation<K, V> computable) {
		return executorService;
	}

}
