package dvi.browser.util;

import static org.junit.Assert.assertEquals;

import dvi.event.TEvent;
import dvi.event.TEventListener;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FileWatchTest {

	@Test
	public void tellsOfCreationModificationAndRemoval() throws Exception {
		File file = new File(Files.createTempDirectory("watch").toFile(), "watched.dvi");
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		FileWatch.Target target = new FileWatch.Target(file);
		target.getEventModel().addListener(new TEventListener() {
			public void handleEvent(TEvent e) {
				events.add(e.getClass().getSimpleName());
			}
		});
		// Written before the target is added, so no check sees the file half made.
		Files.write(file.toPath(), new byte[] { 1 });
		FileWatch.getInstance().addTarget(target);
		try {
			assertEquals("Created", events.poll(5, TimeUnit.SECONDS));
			assertEquals("Modified", events.poll(5, TimeUnit.SECONDS));
			file.setLastModified(file.lastModified() - 10000);
			assertEquals("Modified", events.poll(5, TimeUnit.SECONDS));
			file.delete();
			String event = events.poll(5, TimeUnit.SECONDS);
			// A check between its two reads of the file may see the timestamp gone before the file.
			if ("Modified".equals(event))
				event = events.poll(5, TimeUnit.SECONDS);
			assertEquals("Removed", event);
		} finally {
			FileWatch.getInstance().removeTarget(target);
		}
	}

}
