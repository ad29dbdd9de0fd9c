package dvi.special;

import dvi.DviByteRange;

/**
 * A place in a DVI file, by its byte range, and what it names or links to.
 */
public abstract class Anchor {

	private final DviByteRange range;

	protected Anchor(DviByteRange range) {
		this.range = range;
	}

	public DviByteRange range() {
		return range;
	}

	/**
	 * A name that links can point to: <tt>html:&lt;a name="..."&gt;</tt>.
	 */
	public static class Name extends Anchor {

		private final String name;

		public Name(DviByteRange range, String name) {
			super(range);
			this.name = name;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return "name " + name + " " + range();
		}

	}

	/**
	 * A link: <tt>html:&lt;a href="..."&gt;</tt>.
	 */
	public static class Href extends Anchor {

		private final String href;

		public Href(DviByteRange range, String href) {
			super(range);
			this.href = href;
		}

		public String getHref() {
			return href;
		}

		@Override
		public String toString() {
			return "href " + href + " " + range();
		}

	}

	/**
	 * A line of a source file: <tt>src:LINE FILE</tt>.
	 */
	public static class Source extends Anchor {

		private final int line;
		private final String file;

		public Source(DviByteRange range, int line, String file) {
			super(range);
			this.line = line;
			this.file = file;
		}

		public int getLine() {
			return line;
		}

		public String getFile() {
			return file;
		}

		@Override
		public String toString() {
			return "source " + file + ":" + line + " " + range();
		}

	}

}
