package dvi.special;

import dvi.DviPaperSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The PostScript of a document's specials, page by page, each piece placed at its DVI position.
 */
public class EmbeddedPostScript {

	private final double paperWidth;
	private final double paperHeight;
	private final Map<Integer, List<String>> pages = new HashMap<Integer, List<String>>();

	/**
	 * @param paperSize the paper that the programs are made for
	 */
	public EmbeddedPostScript(DviPaperSize paperSize) {
		this.paperWidth = paperSize.widthMm() / 25.4 * 72;
		this.paperHeight = paperSize.heightMm() / 25.4 * 72;
	}

	/**
	 * Adds PostScript drawn with its origin at x, y: PostScript points right of and below the DVI
	 * origin, which is one inch from the paper's top and left edge.
	 */
	public void add(int pageNumber, double x, double y, String ps) {
		List<String> list = pages.get(pageNumber);
		if (list == null) {
			list = new ArrayList<String>();
			pages.put(pageNumber, list);
		}
		list.add(String.format(Locale.ROOT, "gsave %.3f %.3f translate%n%s%ngrestore%n",
				72 + x, paperHeight - 72 - y, ps));
	}

	/**
	 * @return one program drawing the page's PostScript on the paper at dpi, or null when the page
	 * has none
	 */
	public String toPostScript(int pageNumber, int dpi) {
		List<String> list = pages.get(pageNumber);
		if (list == null) return null;
		StringBuilder sb = new StringBuilder("%!PS\n");
		sb.append(String.format(Locale.ROOT,
				"<< /PageSize [%.3f %.3f] /HWResolution [%d %d] >> setpagedevice%n",
				paperWidth, paperHeight, dpi, dpi));
		for (String ps : list) {
			sb.append(ps);
		}
		return sb.append("showpage\n").toString();
	}

}
