/*
 * Typesets a three-page DVI whose pages carry html: and src: specials, then checks the anchors
 * DviToolkit reports for each page. describe flattens each set into a string, so both the order
 * and the count of anchors are compared.
 */
package dvi.special;

import static org.junit.Assert.assertEquals;

import dvi.TestDvi;
import dvi.api.DviContext;
import dvi.api.DviDocument;
import dvi.ctx.DefaultDviContext;
import dvi.ctx.DviToolkit;

import org.junit.Test;

public class AnchorSetTest {

	/**
	 * Writes each anchor as its kind followed by its name, its href or its "line file", and ends
	 * each entry with ';'.
	 */
	private static String describe(AnchorSet anchors) {
		StringBuilder sb = new StringBuilder();
		for (Anchor anchor : anchors) {
			if (anchor instanceof Anchor.Name) sb.append("name ").append(((Anchor.Name)anchor).getName());
			if (anchor instanceof Anchor.Href) sb.append("href ").append(((Anchor.Href)anchor).getHref());
			if (anchor instanceof Anchor.Source) {
				Anchor.Source source = (Anchor.Source)anchor;
				sb.append("src ").append(source.getLine()).append(' ').append(source.getFile());
			}
			sb.append(';');
		}
		return sb.toString();
	}

	@Test
	public void givesEachPageItsAnchors() throws Exception {
		DviContext ctx = new DefaultDviContext();
		// Page 0 holds a named anchor, two source specials and a stray closing tag; page 1 holds
		// an upper-case link and a ps: special; page 2 holds only text.
		DviDocument doc = ctx.openDviDocument(TestDvi.make(
				"\\special{html:<a name=\"intro\">}Intro\\special{html:</a>}"
				+ "\\special{src:12 t.tex}\\special{src:34other.tex}\\special{html:</a>}"
				+ "\\eject\\special{html:<A HREF=\"intro.html\">}link\\special{html:</a>}"
				+ "\\special{ps: 0 0 moveto}\\eject empty"));
		DviToolkit toolkit = new DviToolkit(ctx);
		AnchorSet first = toolkit.getAnchorSet(doc.getPage(0));
		assertEquals("name intro;src 12 t.tex;src 34 other.tex;", describe(first));
		// The upper-case A HREF tag is still recognised, and the ps: special yields no anchor.
		assertEquals("href intro.html;", describe(toolkit.getAnchorSet(doc.getPage(1))));
		assertEquals("", describe(toolkit.getAnchorSet(doc.getPage(2))));
		// Clearing a returned set must leave a later lookup for the same page unchanged, so it
		// still finds three anchors.
		first.clear();
		assertEquals(3, toolkit.getAnchorSet(doc.getPage(0)).size());
	}

}
