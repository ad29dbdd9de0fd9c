/*
 * Checks that a ProgressRecorder reports an item's open, update and close to each registered
 * listener with start, current and end values. It also checks that a removed listener hears
 * nothing and that every event carries the item's original item.
 */
package dvi.util.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import dvi.ctx.DefaultDviContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProgressRecorderTest {

	@Test
	public void tellsListenersAboutAnOpenedItem() throws Exception {
		final List<String> heard = new ArrayList<String>();
		final List<ProgressItem> items = new ArrayList<ProgressItem>();
		ProgressRecorder recorder = new ProgressRecorder(new DefaultDviContext());
		// hear records each event as "kind start current end" and keeps its item for the identity
		// check at the end.
		ProgressListener listener = new ProgressListener() {
			void hear(String what, ProgressEvent e) {
				heard.add(what + " " + e.getStartValue() + " " + e.getCurrentValue() + " " + e.getEndValue());
				items.add(e.getItem());
			}
			public void progressOpen(ProgressEvent e) { hear("open", e); }
			public void progressUpdate(ProgressEvent e) { hear("update", e); }
			public void progressClose(ProgressEvent e) { hear("close", e); }
		};
		recorder.addProgressListener(listener);
		ManagedProgressItem item = recorder.open("task");
		// Updating to 1 reaches the end value of 1 set at open, as the expected "update 0 1 1"
		// shows.
		item.update(1);
		item.close();
		recorder.removeProgressListener(listener);
		// This item is opened after the listener was removed, so "unheard" must not appear in the
		// recorded events.
		recorder.open("unheard").close();
		assertEquals("[open 0 0 1, update 0 1 1, close 0 1 1]", heard.toString());
		for (ProgressItem original : items) {
			assertSame(item.getOriginalItem(), original);
		}
		// After closing, the item's text is "Finished" followed by its name.
		assertEquals("Finished task", item.getOriginalItem().toString());
	}

}
