package dvi.util.progress;

import java.util.EventListener;

/**
 * Listens for {@link ProgressEvent}s.
 */
public interface ProgressListener
		extends EventListener {

	/**
	 * The start of a progress item, holding the initial value of the {@link ProgressItem}
	 * and the end value this item should reach to be completed.
	 * 
	 * @param e the event
	 */
	public void progressOpen(ProgressEvent e);
	
	/**
	 * An update of a {@link ProgressItem}.
	 * 
	 * @param e the event
	 */
	public void progressUpdate(ProgressEvent e);
	
	/**
	 * The close of a {@link ProgressItem} marks the end of all future updates.
	 * 
	 * @param e the event
	 */
	public void progressClose(ProgressEvent e);
	
}
