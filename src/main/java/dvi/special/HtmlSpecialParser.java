/*
 * Runs over a document's commands and pairs each html anchor opening special with the next closing
 * one. Each pair adds a name or href anchor, whose byte range spans both specials, to the set that
 * getAnchorSet returns. The pending opening carries over between calls, so the specials must come
 * in file order.
 */
package dvi.special;

import dvi.DviByteRange;
import dvi.DviException;
import dvi.api.DviContextSupport;
import dvi.render.BasicExecutor;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the anchors of <tt>html:&lt;a name="..."&gt;</tt> and <tt>html:&lt;a href="..."&gt;</tt>
 * specials, each ranging from its opening special to the closing <tt>html:&lt;/a&gt;</tt>.
 */
public class HtmlSpecialParser extends BasicExecutor {

	private static final Pattern OPEN = Pattern.compile(
			"html:<a\\s+(name|href)\\s*=\\s*\"([^\"]*)\"\\s*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern CLOSE = Pattern.compile("html:</a>", Pattern.CASE_INSENSITIVE);

	private final AnchorSet anchorSet = new AnchorSet();
	/**
	 * The last opening not yet closed; a second opening before any close replaces it, so only the
	 * later one is recorded.
	 */
	private Matcher open;
	private long openBegin;

	public HtmlSpecialParser(DviContextSupport dcs) {
		super(dcs);
	}

	public AnchorSet getAnchorSet() {
		return anchorSet;
	}

	@Override
	public void doSpecial(byte[] xxx) throws DviException {
		String special = new String(xxx, StandardCharsets.UTF_8).trim();
		DviByteRange range = getExecutorContext().getCommandRange();
		Matcher m = OPEN.matcher(special);
		if (m.matches()) {
			open = m;
			openBegin = range.begin();
		} else if (open != null && CLOSE.matcher(special).matches()) {
			DviByteRange anchorRange = new DviByteRange(openBegin, range.end());
			if (open.group(1).equalsIgnoreCase("name")) {
				anchorSet.add(new Anchor.Name(anchorRange, open.group(2)));
			} else {
				anchorSet.add(new Anchor.Href(anchorRange, open.group(2)));
			}
			// Cleared so that a stray second closing special adds nothing.
			open = null;
		}
	}

}
