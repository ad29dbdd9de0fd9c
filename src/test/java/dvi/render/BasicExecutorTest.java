/*
 * Runs the basic executor over a one-page plain TeX document held in memory. A handler must hear
 * each command in file order, with a byte range that starts at the command's opcode and has the
 * expected length. Commands that a subclass declines must never reach the handler.
 */
package dvi.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dvi.DviByteRange;
import dvi.DviFontSpec;
import dvi.TestDvi;
import dvi.api.DviData;
import dvi.api.DviExecutorContext;
import dvi.api.DviInput;
import dvi.cmd.DviBop;
import dvi.cmd.DviPostPost;
import dvi.cmd.DviPostamble;
import dvi.cmd.DviPreamble;
import dvi.io.DviByteBufferInput;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class BasicExecutorTest {

	private static byte[] dvi;

	/**
	 * Each getInput call wraps the same bytes in a new buffer, so every reader starts at offset 0.
	 */
	private static final DviData DATA = new DviData() {
		public DviInput getInput() {
			return new DviByteBufferInput(ByteBuffer.wrap(dvi));
		}
	};

	@BeforeClass
	public static void makeDvi() throws Exception {
		// \count0=7 makes the bop's count read 7, and the one-point rule gives set_rule a width of
		// 65536 scaled points.
		File file = TestDvi.make("\\count0=7 AB\\special{hi}\\vrule width 1pt");
		dvi = Files.readAllBytes(file.toPath());
	}

	/**
	 * Records each command with the first byte of its range, and checks that the range holds the
	 * command's opcode.
	 */
	private static class Recorder extends EmptyHandler {
		final List<String> commands = new ArrayList<String>();
		/**
		 * Set by begin; record relies on begin being called before any command arrives.
		 */
		DviExecutorContext ctx;

		void record(String command) {
			DviByteRange range = ctx.getCommandRange();
			assertEquals(ctx.getCommand(), dvi[(int)range.begin()] & 0xff);
			// Ranges are inclusive at both ends; joined strips them so that the order can be
			// matched alone.
			commands.add(command + "@" + range.begin() + "-" + range.end());
		}

		@Override public void begin(DviExecutorContext ctx) { this.ctx = ctx; }
		@Override public void doPre(DviPreamble p) { record("pre"); }
		@Override public void doBop(DviBop bop) { record("bop " + bop.countAsString()); }
		@Override public void doEop() { record("eop"); }
		@Override public void doDefineFont(int fn, DviFontSpec fs) { record("fnt_def " + fs.name()); }
		@Override public void doSelectFont(int fn) { record("fnt " + fn); }
		@Override public void doSet(int code) { record("set " + (char)code); }
		@Override public void doRight(int by) { record("right"); }
		@Override public void doSpecial(byte[] xxx) { record("xxx " + new String(xxx, StandardCharsets.US_ASCII)); }
		@Override public void doSetRule(int w, int h) { record("set_rule " + w); }
		@Override public void doPost(DviPostamble post) { record("post " + post.totalPages()); }
		@Override public void doPostPost(DviPostPost pp) { record("post_post"); }

		String joined() {
			return String.join(",", commands).replaceAll("@\\d+-\\d+", "");
		}
	}

	@Test
	public void handsTheCommandsInFileOrderWithTheirByteRanges() throws Exception {
		Recorder recorder = new Recorder();
		new BasicExecutor(null).execute(DATA, recorder);
		String commands = recorder.joined();
		assertTrue(commands, commands.matches(
				"pre,bop 7,.*fnt_def cmr10,fnt 0,set A,set B,.*xxx hi,.*set_rule 65536,.*eop,"
				+ "post 1,fnt_def cmr10,post_post"));
		// pre has 15 bytes and its comment; bop 45; set_char 1; xxx1 2 and the text; post_post 6.
		assertTrue(commands, recorder.commands.contains("pre@0-" + (14 + dvi[14])));
		for (String command : recorder.commands) {
			String[] range = command.replaceAll(".*@", "").split("-");
			// Both ends count, so the length is end minus begin plus one: a bop from 42 to 86 has
			// 45 bytes.
			long length = Long.parseLong(range[1]) - Long.parseLong(range[0]) + 1;
			if (command.startsWith("bop")) assertEquals(45, length);
			if (command.startsWith("set A")) assertEquals(1, length);
			if (command.startsWith("xxx")) assertEquals(4, length);
			if (command.startsWith("post_post")) assertEquals(6, length);
		}
	}

	@Test
	public void skipsTheCommandsThatASubclassDoesNotWant() throws Exception {
		Recorder recorder = new Recorder();
		// Declining sets and specials keeps doSet and doSpecial from being called, while the rule
		// and every other command still arrive.
		new BasicExecutor(null) {
			@Override public boolean wantSet() { return false; }
			@Override public boolean wantSpecial() { return false; }
		}.execute(DATA, recorder);
		String commands = recorder.joined();
		assertFalse(commands, commands.contains("set A") || commands.contains("xxx"));
		assertTrue(commands, commands.matches("pre,bop 7,.*set_rule 65536,.*post_post"));
	}

}
