/*
 * Runs over a document's commands and, for each source special, adds to the set getAnchorSet
 * returns an anchor holding the command's byte range, the line number and the rest of the text as
 * the file name.
 */
package dvi.special;

import dvi.DviException;
import dvi.api.DviContextSupport;
import dvi.render.BasicExecutor;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the source anchors of <tt>src:LINE FILE</tt> specials; the space is optional, as
 * TeX's <tt>-src-specials</tt> leaves it out.
 */
public class SourceSpecialParser extends BasicExecutor {

	/**
	 * DOTALL lets the file name span line breaks; the name may be empty, as in src:12.
	 */
	private static final Pattern SOURCE = Pattern.compile("src:(\\d+)\\s*(.*)", Pattern.DOTALL);

	private final AnchorSet anchorSet = new AnchorSet();

	public SourceSpecialParser(DviContextSupport dcs) {
		super(dcs);
	}

	public AnchorSet getAnchorSet() {
		return anchorSet;
	}

	@Override
	public void doSpecial(byte[] xxx) throws DviException {
		Matcher m = SOURCE.matcher(new String(xxx, StandardCharsets.UTF_8).trim());
		if (m.matches()) {
			anchorSet.add(new Anchor.Source(getExecutorContext().getCommandRange(),
					Integer.parseInt(m.group(1)), m.group(2)));
		}
	}

}
