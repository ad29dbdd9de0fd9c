package dvi.util.progress;

import java.awt.Event;

public class ProgressEvent
		extends Event {

	private static final long serialVersionUID = 1L;
	
	private final ManagedProgressItem item;
	
	/**
	 * The event's id is the item's current value and its arg is the {@link ManagedProgressItem}.
	 */
	public ProgressEvent(Object target, ManagedProgressItem item) {
		// item must be non-null; its current value is read once here and becomes the event id.
		super(target, item.getCurrent(), item);
		this.item = item;
	}

	/**
	 * Returns the wrapped original item, not the managed wrapper.
	 */
	public ProgressItem getItem() {
		return item.getOriginalItem();
	}
	
	public ManagedProgressItem getManagedItem() {
		return item;
	}
	
	public int getStartValue() {
		return item.getStart();
	}
	
	public int getEndValue() {
		return item.getEnd();
	}
	
	public int getCurrentValue() {
		return item.getCurrent();
	}
	
}
