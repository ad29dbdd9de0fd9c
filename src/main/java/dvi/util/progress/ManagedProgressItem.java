/*
 * Sits between a progress task and its recorder. Each open, update or close first stores the
 * numbers here, then passes the call to the wrapped item, then has the recorder notify its
 * listeners, which read start, end and current from the event's item. If the wrapped item throws,
 * no listener is told.
 */
package dvi.util.progress;

import dvi.DviException;

/**
 * Wraps a {@link ProgressItem} and fires a {@link ProgressEvent} to the recorder's listeners on
 * each open, update and close.
 */
public class ManagedProgressItem
		implements ProgressItem {

	private static final long serialVersionUID = 2204453372618473478L;

	private final transient ProgressRecorder recorder;
	private final ProgressItem item;
	private int start;
	private int end;
	private int current;

	public ManagedProgressItem(ProgressRecorder recorder, ProgressItem item) {
		this.recorder = recorder;
		this.item = item;
	}

	public ProgressItem getOriginalItem() {
		return item;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getCurrent() {
		return current;
	}

	@Override
	public void open(int start, int end)
			throws DviException {
		this.start = start;
		this.end = end;
		this.current = start;
		item.open(start, end);
		recorder.fireProgressOpen(this);
	}

	@Override
	public void update(int current)
			throws DviException {
		this.current = current;
		item.update(current);
		recorder.fireProgressUpdate(this);
	}

	@Override
	public void close()
			throws DviException {
		// Closing counts as finished, so listeners see current equal to end.
		this.current = end;
		item.close();
		recorder.fireProgressClose(this);
	}

}
