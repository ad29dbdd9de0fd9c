package dvi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Makes DVI files with <tt>tex</tt> for the tests.
 */
public final class TestDvi {

	private TestDvi() {
	}

	/**
	 * Runs plain TeX over the source, followed by \bye, in a new temporary directory.
	 */
	public static File make(String source) throws Exception {
		File dir = Files.createTempDirectory("dvi").toFile();
		Files.write(new File(dir, "t.tex").toPath(), (source + "\n\\bye\n").getBytes(StandardCharsets.UTF_8));
		Process tex = new ProcessBuilder("tex", "-interaction=batchmode", "t.tex").directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "tex.out")).start();
		assertEquals(0, tex.waitFor());
		return new File(dir, "t.dvi");
	}

}
