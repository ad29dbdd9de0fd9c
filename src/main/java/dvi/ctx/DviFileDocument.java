/*
 * Reads a whole DVI file into a byte array, then runs it once with a recording handler that keeps
 * the preamble, each font definition by number and each page's byte range from bop to eop. The
 * document's input reads the whole array. Each page's input wraps the same array but starts at
 * that page's range and keeps absolute offsets, so command ranges match the ones stored. The cache
 * key joins the absolute path, the byte count and the CRC-32 of the bytes.
 */
package dvi.ctx;

import dvi.DviByteRange;
import dvi.DviException;
import dvi.DviFontSpec;
import dvi.DviObject;
import dvi.api.DviContextSupport;
import dvi.api.DviDocument;
import dvi.api.DviExecutorContext;
import dvi.api.DviInput;
import dvi.api.DviPage;
import dvi.cmd.DviBop;
import dvi.cmd.DviPreamble;
import dvi.io.DviByteBufferInput;
import dvi.render.BasicExecutor;
import dvi.render.EmptyHandler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * A DVI file read into memory. Its pages, preamble and fonts are found by running it once.
 */
public class DviFileDocument extends DviObject implements DviDocument {

	private final File file;
	private final byte[] data;
	private final String cacheKey;
	private final List<DviPage> pages = new ArrayList<DviPage>();
	/**
	 * A LinkedHashMap keeps definitions in the order they are first met, which is the order
	 * DefaultDviContext replays them; a number defined again keeps its first position but takes
	 * the later spec.
	 */
	private final Map<Integer, DviFontSpec> fontSpecs = new LinkedHashMap<Integer, DviFontSpec>();
	/**
	 * Set during the construction run; stays null if that run meets no pre command.
	 */
	private DviPreamble preamble;

	public DviFileDocument(DviContextSupport dcs, File file) throws DviException {
		super(dcs);
		this.file = file;
		try {
			this.data = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new DviException("cannot read DVI file " + file + ": " + e);
		}
		// Only the first byte is checked, against 247, the DVI preamble's opcode; an empty file
		// fails here too.
		if (data.length == 0 || (data[0] & 0xff) != 247)
			throw new DviException("not a DVI file: " + file);
		CRC32 crc = new CRC32();
		crc.update(data);
		// An edit that keeps the file length still changes the key through the CRC, unless the CRC
		// values collide.
		this.cacheKey = file.getAbsolutePath() + ":" + data.length + ":" + Long.toHexString(crc.getValue());
		// The run happens inside the constructor, so pages, fontSpecs and preamble are complete
		// before the document is returned.
		new BasicExecutor(this).execute(this, new EmptyHandler() {
			private DviExecutorContext ctx;
			private long begin;
			@Override
			public void begin(DviExecutorContext ctx) {
				this.ctx = ctx;
			}
			@Override
			public void doPre(DviPreamble preamble) {
				DviFileDocument.this.preamble = preamble;
			}
			@Override
			public void doDefineFont(int fn, DviFontSpec fs) {
				fontSpecs.put(fn, fs);
			}
			@Override
			public void doBop(DviBop bop) {
				// Remembers where this bop starts; the next eop supplies the end, so each range
				// covers bop through eop inclusive.
				begin = ctx.getCommandRange().begin();
			}
			@Override
			public void doEop() {
				// The number is the list size before adding, so pages are numbered 0, 1, 2 in file
				// order.
				pages.add(new Page(pages.size(), new DviByteRange(begin, ctx.getCommandRange().end())));
			}
		});
	}

	public DviInput getInput() {
		return new DviByteBufferInput(ByteBuffer.wrap(data));
	}

	public Iterable<DviPage> getPages() {
		// Returns the internal list itself, not a copy.
		return pages;
	}

	public int getTotalPages() {
		return pages.size();
	}

	public DviPage getPage(int pageNumber) {
		// List.get throws IndexOutOfBoundsException outside 0 to getTotalPages() - 1.
		return pages.get(pageNumber);
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public File getFile() {
		return file;
	}

	public DviPreamble getPreamble() {
		return preamble;
	}

	/**
	 * @return every font the document defines, by font number
	 */
	public Map<Integer, DviFontSpec> getFontSpecs() {
		// The live map, not a copy.
		return fontSpecs;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + file + "]";
	}

	private class Page implements DviPage {

		private final int pageNumber;
		private final DviByteRange range;

		Page(int pageNumber, DviByteRange range) {
			this.pageNumber = pageNumber;
			this.range = range;
		}

		/**
		 * Reads the page's bytes only, counting offsets from the start of the file.
		 */
		public DviInput getInput() {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.position((int)range.begin());
			DviByteBufferInput in = new DviByteBufferInput(buffer);
			// Without this the offset would not match the position, and command ranges would not
			// match the ranges in pages.
			in.setOffset(range.begin());
			in.setEnd(range.end());
			return in;
		}

		public DviDocument getDocument() {
			return DviFileDocument.this;
		}

		public DviByteRange range() {
			return range;
		}

		public int getPageNumber() {
			return pageNumber;
		}

	}

}
