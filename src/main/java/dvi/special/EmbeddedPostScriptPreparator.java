package dvi.special;

import dvi.DviException;
import dvi.DviObject;
import dvi.api.DevicePainter;
import dvi.api.DviContextSupport;
import dvi.api.DviDocument;
import dvi.cmd.DviBop;
import dvi.gui.swing.ViewSpec;
import dvi.render.BasicExecutor;
import dvi.render.BasicGeometer;
import dvi.render.BinaryImage;
import dvi.util.concurrent.Computation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a document once and records the PostScript of its specials, page by page, at their DVI
 * positions: literals (<tt>"</tt> and <tt>ps:</tt>) and <tt>psfile=</tt> files.
 */
public class EmbeddedPostScriptPreparator extends DviObject
		implements Computation<String, EmbeddedPostScript> {

	private static final Pattern PSFILE = Pattern.compile(
			"psfile\\s*=\\s*(\"[^\"]*\"|\\S+)(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern KEY = Pattern.compile("(\\w+)\\s*=\\s*\"?([-+.\\d]+)\"?");

	private final DviDocument doc;
	private final ViewSpec viewSpec;

	public EmbeddedPostScriptPreparator(DviContextSupport dcs, DviDocument doc, ViewSpec viewSpec) {
		super(dcs);
		this.doc = doc;
		this.viewSpec = viewSpec;
	}

	public EmbeddedPostScript call() throws Exception {
		final EmbeddedPostScript eps = new EmbeddedPostScript(viewSpec.getPaperSize() != null
				? viewSpec.getPaperSize() : getDviContext().getDefaultPaperSize());
		// The geometer's positions need the glyph widths, so fonts are loaded at the view's dpi;
		// nothing is drawn onto the empty image.
		BasicGeometer geometer = new BasicGeometer(this) {
			private int pageNumber = -1;
			@Override
			public void doBop(DviBop bop) throws DviException {
				super.doBop(bop);
				++pageNumber;
			}
			@Override
			public void doSpecial(byte[] xxx) throws DviException {
				String ps = toPostScript(new String(xxx, StandardCharsets.ISO_8859_1).trim());
				if (ps != null) {
					eps.add(pageNumber, getDviUnit().mapToPixelDouble(h, 72),
							getDviUnit().mapToPixelDouble(v, 72), ps);
				}
			}
		};
		DevicePainter painter = getDviContext().newDevicePainter();
		painter.setOutput(new BinaryImage(0, 0).getBinaryDevice(viewSpec.getResolution()));
		geometer.setPainter(painter);
		new BasicExecutor(this).execute(doc, geometer);
		return eps;
	}

	/**
	 * @return the special's PostScript, in points with y up and the origin at the special, or
	 * null for other specials
	 */
	private String toPostScript(String special) throws DviException {
		if (special.startsWith("\"")) {
			return special.substring(1);
		}
		if (special.startsWith("ps:")) {
			return special.substring(3);
		}
		Matcher m = PSFILE.matcher(special);
		if (!m.matches()) return null;
		File file = new File(m.group(1).replace("\"", ""));
		if (!file.isAbsolute()) {
			file = new File(doc.getFile().getAbsoluteFile().getParentFile(), file.getPath());
		}
		Map<String, Double> keys = new HashMap<String, Double>();
		for (Matcher k = KEY.matcher(m.group(2)); k.find();) {
			keys.put(k.group(1).toLowerCase(Locale.ROOT), Double.valueOf(k.group(2)));
		}
		double llx = get(keys, "llx"), lly = get(keys, "lly");
		// rwi and rhi are tenths of a point; given one, the other scales alike.
		double sx = keys.containsKey("rwi") ? get(keys, "rwi") / 10 / (get(keys, "urx") - llx) : 0;
		double sy = keys.containsKey("rhi") ? get(keys, "rhi") / 10 / (get(keys, "ury") - lly) : 0;
		if (sx == 0) sx = sy == 0 ? 1 : sy;
		if (sy == 0) sy = sx;
		String content;
		try {
			content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw new DviException("cannot read PostScript file " + file + ": " + e);
		}
		return String.format(Locale.ROOT, "%f %f scale %f %f translate%nsave /showpage {} def%n%s%nrestore",
				sx, sy, -llx, -lly, content);
	}

	private static double get(Map<String, Double> keys, String key) {
		Double value = keys.get(key);
		return value == null ? 0 : value;
	}

	public String getCacheKey() {
		return doc.getCacheKey() + ":" + viewSpec.getPaperSize();
	}

}
