package dvi.browser.util;

import dvi.event.TDefaultEventModel;
import dvi.event.TEvent;
import dvi.event.TEventModel;
import dvi.event.TEventProcessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * The file watcher. Register {@link Target}s to the FileWatch
 * and each target will fire events via its
 * {@link Target#getEventModel()} if its file has been created,
 * removed or modified. This is a singleton; a daemon thread
 * checks all registered targets periodically.
 */
public class FileWatch {
	
	private static final Logger LOGGER = Logger.getLogger(FileWatch.class.getName());
	
	private FileWatch() {
	}
	
	public static FileWatch getInstance() {
		return instance;
	}
	
	/**
	 * Runs on the single daemon thread. Every exception is caught and logged, because the executor
	 * suppresses all later runs of a scheduled task once one run throws.
	 */
	private static class Worker implements Runnable {
		
		public void run() {
			try {
				FileWatch.LOGGER.finer("Checking file modification.");
				FileWatch instance = FileWatch.getInstance();
				instance.checkTargets();
			} catch (Exception ex) {
				FileWatch.LOGGER.warning(ex.toString());
			}
		}

	}
	
	private static final FileWatch instance = new FileWatch();
	/**
	 * Daemon threads, so the watcher never keeps the JVM alive on its own.
	 */
	private static final ScheduledExecutorService exe = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setDaemon(true);
					return t;
				}
			});
	
	static {
		// With a fixed delay, the next check starts 500 ms after the previous one ended, so checks
		// never overlap. The first run touches FileWatch statics, so it waits until class
		// initialization, including targets below, has finished.
		exe.scheduleWithFixedDelay(new Worker(), 0, 500,
				TimeUnit.MILLISECONDS);
		LOGGER.config("Started FileWatch worker.");
	}
	
	/**
	 * Target does not override equals or hashCode, so membership is by identity. Two targets for
	 * the same file are both kept and both checked.
	 */
	private static final Set<Target> targets = new HashSet<Target>();
	
	public synchronized void addTarget(Target target) throws IOException {
		if (target == null)
			return;
		targets.add(target);
	}
	
	public synchronized void removeTarget(Target target) throws IOException {
		if (target == null)
			return;
		targets.remove(target);
	}
	
	/**
	 * Not synchronized. It iterates a snapshot from list(), so targets can be added or removed
	 * during a check without a ConcurrentModificationException. One failing target does not stop
	 * the others.
	 */
	protected void checkTargets() {
		for (Target target : list()) {
			try {
				target.check();
			} catch (Exception ex) {
				LOGGER.warning(ex.toString());
			}
		}
	}
	
	/**
	 * Returns a copy; changing it does not change the registered targets.
	 */
	public synchronized List<Target> list() {
		ArrayList<Target> list = new ArrayList<Target>();
		list.addAll(targets);
		return list;
	}
	
	public static class Modified extends TEvent {

		private static final long serialVersionUID = -740289683404400167L;

		public Modified(Object source) {
			super(source);
		}
		
	}
	
	public static class Created extends TEvent {

		private static final long serialVersionUID = 1617336492784766920L;

		public Created(Object source) {
			super(source);
		}
		
	}
	
	public static class Removed extends TEvent {

		private static final long serialVersionUID = -5052791614994332506L;

		public Removed(Object source) {
			super(source);
		}
		
	}
	
	public static class Target implements TEventProcessor {
		
		private final TEventModel em = new TDefaultEventModel();
		
		public TEventModel getEventModel() {
			return em;
		}
		
		private final long startTimestamp;
		private long lastTimestamp;
		private final long startTime;
		private long lastChecked;
		private boolean lastExists;
		private int count = 0;
		private boolean initial = true;
		private final File file;
		
		public Target(File file) throws IOException {
			this.file = canonicalize(file);
			if (this.file == null)
				throw new IllegalArgumentException("invalid file: " + file.getPath());
			// The starting state counts as already seen, so a file that exists now gives no
			// Created event on the first check.
			this.lastChecked = this.startTime = System.currentTimeMillis();
			this.lastTimestamp = this.startTimestamp = file.lastModified();
			this.lastExists = file.exists();
		}
		
		/**
		 * Returns the canonical file for this target.
		 */
		public File file() {
			return this.file;
		}
		
		protected File canonicalize(File file) throws IOException {
			return new File(file.getCanonicalPath());
		}

		/**
		 * Does the actual checking for a single target. Fires a creation or
		 * removal event if the existence of the file has changed, and a
		 * modification event if the last modification timestamp has changed
		 * and {@link #isContentReady(File)} returns <em>true</em>.
		 */
		protected void check() {
			try {
				boolean exists = this.file.exists();
				// At most one Created or Removed fires per check, always before any Modified in
				// the same check. A missing file reports lastModified 0, so a removal usually also
				// fires Modified.
				if (this.lastExists && !exists) {
					handleRemoval();
					this.lastExists = exists;
				} else if (!this.lastExists && exists) {
					handleCreation();
					this.lastExists = exists;
				}
				long ts = this.file.lastModified();
				if (ts != this.lastTimestamp) {
					// If the content is not ready, lastTimestamp stays unchanged and the same
					// change is tried again on the next check.
					if (isContentReady(this.file)) {
						this.lastTimestamp = ts;
						++this.count;
						handleModification();
					}
				}
				this.lastChecked = System.currentTimeMillis();
				this.initial = false;
			} catch (Exception ex) {
				LOGGER.warning(ex.toString());
			}
		}
		
		/**
		 * Called if check finds the timestamp of the file has changed.
		 * By default we do not check whether the content of the file is ready,
		 * and always return <em>true</em>. Override this method to provide
		 * your own logic.
		 */
		protected boolean isContentReady(File file) {
			return true;
		}

		/**
		 * Called if the timestamp has changed and {@link #isContentReady(File)}
		 * has returned with <em>true</em>. The default implementation passes
		 * a {@link Modified} event to the event model of this target.
		 */
		protected void handleModification() {
			try {
				getEventModel().processEvent(new Modified(this));
			} catch (Exception ex) {
				LOGGER.warning(ex.toString());
			}
		}
		
		protected void handleRemoval() {
			try {
				getEventModel().processEvent(new Removed(this));
			} catch (Exception ex) {
				LOGGER.warning(ex.toString());
			}
		}
		
		protected void handleCreation() {
			try {
				getEventModel().processEvent(new Created(this));
			} catch (Exception ex) {
				LOGGER.warning(ex.toString());
			}
		}
		
		@Override
		public String toString() {
			return getClass().getName() + "[file=" + this.file.getPath()
					+ " timestamp=" + this.lastTimestamp + " count=" + this.count
					+ "]";
		}
		
	}
	
}
