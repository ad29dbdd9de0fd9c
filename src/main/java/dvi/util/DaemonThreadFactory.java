/*
 * Makes threads that don't keep the JVM running at exit, each at the priority fixed at
 * construction.
 */
package dvi.util;

import java.util.concurrent.ThreadFactory;

/**
 * Creates daemon threads of the given priority.
 */
public class DaemonThreadFactory implements ThreadFactory {

	private final int priority;

	public DaemonThreadFactory(int priority) {
		this.priority = priority;
	}

	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.setPriority(this.priority);
		return t;
	}

}
