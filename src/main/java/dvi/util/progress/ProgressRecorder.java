package dvi.util.progress;

import dvi.DviException;
import dvi.DviObject;
import dvi.api.DviContextSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens progress items and tells its {@link ProgressListener}s about them.
 */
public class ProgressRecorder
		extends DviObject {

	private final List<ProgressListener> listeners = new CopyOnWriteArrayList<ProgressListener>();

	public ProgressRecorder(DviContextSupport dcs) {
		super(dcs);
	}

	public void addProgressListener(ProgressListener listener) {
		listeners.add(listener);
	}

	public void removeProgressListener(ProgressListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Opens a {@link ProgressBlock} for the task, ranging from 0 to 1.
	 * 
	 * @param msg a human readable description of the task
	 * @return the opened item, to be closed when the task ends
	 */
	public ManagedProgressItem open(String msg)
			throws DviException {
		ManagedProgressItem item = new ManagedProgressItem(this, new ProgressBlock(this, msg));
		item.open(0, 1);
		return item;
	}

	void fireProgressOpen(ManagedProgressItem item) {
		ProgressEvent e = new ProgressEvent(this, item);
		for (ProgressListener listener : listeners) {
			listener.progressOpen(e);
		}
	}

	void fireProgressUpdate(ManagedProgressItem item) {
		ProgressEvent e = new ProgressEvent(this, item);
		for (ProgressListener listener : listeners) {
			listener.progressUpdate(e);
		}
	}

	void fireProgressClose(ManagedProgressItem item) {
		ProgressEvent e = new ProgressEvent(this, item);
		for (ProgressListener listener : listeners) {
			listener.progressClose(e);
		}
	}

}
