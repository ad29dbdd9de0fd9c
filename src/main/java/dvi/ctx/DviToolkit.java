/*
 * Turns DVI pages and documents into results: raw and shrunk bounding boxes, rendered images,
 * per-page anchor sets, embedded PostScript text and images of that PostScript. Most results are
 * wrapped as Computation objects and sent to static CachedComputer instances, each backed by a
 * one-thread ThreadedComputer and bounded in size, so every toolkit instance shares them.
 * Rendering fills an int-RGB image with the background colour, optionally draws the page's
 * PostScript image, then runs the page through a geometer that paints via a run-length sampler
 * into an image device. Anchor sets are built for a whole document once and kept in their own
 * bounded static map.
 */
package dvi.ctx;

import dvi.DviException;
import dvi.DviObject;
import dvi.DviPaperSize;
import dvi.DviRect;
import dvi.DviResolution;
import dvi.api.DevicePainter;
import dvi.api.DviContextSupport;
import dvi.api.DviDocument;
import dvi.api.DviPage;
import dvi.api.Geometer;
import dvi.api.ImageDevice;
import dvi.gui.swing.ViewSpec;
import dvi.render.BasicGeometer;
import dvi.render.DviBoundingBoxPreparator;
import dvi.render.DviPagePreparator;
import dvi.render.IntRGBImage;
import dvi.render.RunLengthSampler;
import dvi.special.AnchorSet;
import dvi.special.DviImage;
import dvi.special.EPS2ImagePreparator;
import dvi.special.EmbeddedPostScript;
import dvi.special.EmbeddedPostScriptPreparator;
import dvi.special.HtmlSpecialParser;
import dvi.special.SourceSpecialParser;
import dvi.util.concurrent.CacheEntry;
import dvi.util.concurrent.CachedComputer;
import dvi.util.concurrent.Computation;
import dvi.util.concurrent.ThreadedComputer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * The DVI toolkit. Provides methods for accessing various DVI
 * related functionality. The toolkit can be seen as the central
 * processing element which takes DVI objects and returns some
 * kind of result, for example the bounding box of a page, the
 * rendered page as an image etc.
 */
public class DviToolkit extends DviObject {
	
	private static final Logger LOGGER = Logger.getLogger(DviToolkit.class.getName());
	
	/**
	 * Keyed by document cache key. Without access ordering the map keeps insertion order, so once
	 * it holds more than 1024 entries, each put drops the earliest inserted document. The
	 * synchronized wrapper serializes single get and put calls from different threads.
	 */
	private static final Map<String, AnchorSet> anchorSetCache =
			Collections.synchronizedMap(new LinkedHashMap<String, AnchorSet>() {
				private static final long serialVersionUID = 3603340224879882990L;
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, AnchorSet> entry) {
					if (size() > 1024)
						return true;
					return false;
				}
			});

	/**
	 * @param dcs The DVI context support
	 */
	public DviToolkit(DviContextSupport dcs) {
		super(dcs);
	}
	
	
	/**
	 * Static, so shared by all toolkits. Bounding-box computations run one at a time on a single
	 * worker, and once the cache holds more than 1024 entries the eldest is evicted.
	 */
	private static final CachedComputer<String, DviRect> computerForBoundingBoxPreparator =
			new CachedComputer<String, DviRect>(new ThreadedComputer<>(1)) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, CacheEntry<String, DviRect>> entry) {
					if (getCache().size() > 1024)
						return true;
					return false;
				}
	};

	
	/**
	 * <p>
	 * Computes the "raw" bounding box for page <em>page</em> without applying
	 * any kind of shrink factor.
	 * 
	 * <p>
	 * If you're rendering a page on your viewer you should apply the
	 * shrink factor of the given resolution, see
	 * {@link #computeBoundingBox(DviPage, DviResolution)}.
	 * 
	 * @param page The page 
	 * @param res The resolution to use.
	 * @return The raw bounding box, or null if page is null.
	 * @throws DviException
	 */
	public DviRect computeRawBoundingBox(DviPage page, DviResolution res) throws DviException {
		if (page == null) return null;
		// Blocks on future.get until the single worker has finished this page and any work queued
		// before it; interruption and computation failure are both rethrown as DviException.
		Computation<String, DviRect> computation = new DviBoundingBoxPreparator(this,
				page, res);
		Future<DviRect> future = computerForBoundingBoxPreparator.compute(
				computation);
		try {
			return future.get();
		} catch (InterruptedException e) {
			throw new DviException(e);
		} catch (ExecutionException e) {
			throw new DviException(e);
		}
	}
	
	/**
	 * Computes the bounding box for page <em>page</em> by applying the
	 * resolution's shrink factor to the raw bounding box. If you're interested
	 * in the raw bounding box use {@link #computeRawBoundingBox(DviPage, DviResolution)}
	 * instead.
	 * 
	 * @param page The page
	 * @param res The resolution to use with the page
	 * @return The shrunk bounding box
	 */
	public DviRect computeBoundingBox(DviPage page, DviResolution res)
			throws DviException {
		if (page == null) return null;
		DviRect bbox = computeRawBoundingBox(page, res);
		if (bbox == null) return bbox;
		return bbox.shrink(res.shrinkFactor());
	}
	
	public DviRect [] computeRawBoundingBoxes(DviDocument doc, DviResolution res)
			throws DviException {
		if (doc == null) return null;
		List<DviRect> bbox = new ArrayList<DviRect>();
		// One blocking computation per page, in document order, so array index i holds the box of
		// page i.
		for (DviPage page : doc.getPages()) {
			bbox.add(computeRawBoundingBox(page, res));
		}
		return bbox.toArray(new DviRect[0]);
	}
	
	public DviRect [] computeBoundingBoxes(DviDocument doc, DviResolution res)
			throws DviException {
		if (doc == null) return null;
		DviRect [] raw = computeRawBoundingBoxes(doc, res);
		DviRect [] ret = new DviRect[raw.length];
		for (int i = 0; i < ret.length; ++i) {
			// Each raw box is shrunk by the same factor, and page order is kept.
			ret[i] = raw[i].shrink(res.shrinkFactor());
		}
		return ret;
	}
	
	private void drawNamedFrame(Graphics gg, String string, Color color,
			int x, int y, int width, int height) {
		gg.setColor(color);
		// The label baseline is 32 pixels below the frame's top. drawRect with width - 1 and
		// height - 1 covers exactly width by height pixels.
		gg.drawString(string, x, y + 32);
		gg.drawRect(x, y, width - 1, height - 1);
	}
	
	public BufferedImage renderToBufferedImage(BufferedImage img, int x, int y,
			DviPage page, DviRect rect, ViewSpec viewSpec)
			throws DviException {
		
		// Image, page and view spec are required; rect may be null and then defaults to the whole
		// paper box.
		if (img == null)
			throw new NullPointerException("img");
		if (page == null)
			throw new NullPointerException("page");
		if (viewSpec == null)
			throw new NullPointerException("view spec");
		
		DviResolution res = viewSpec.getResolution();
		DviRect paper = computePageBoundingBox(
				viewSpec.getPaperSize(), res);

		if (rect == null) rect = paper;
		
		// Offset from page coordinates to image pixels, so rect's top-left lands at (x, y). For
		// example, rect at (100, 50) with x = y = 0 maps page point (100, 50) to pixel (0, 0).
		int paper2dispX = x - rect.x();
		int paper2dispY = y - rect.y();
		
		WritableRaster raster = img.getRaster();
		// The cast requires a raster backed by DataBufferInt, as TYPE_INT_RGB images have; other
		// image types throw ClassCastException here.
		DataBufferInt data = (DataBufferInt)raster.getDataBuffer();
		IntRGBImage rgbImage = new IntRGBImage(data.getData(), raster.getWidth(),
				raster.getHeight());
		// The background is filled before the PostScript image and the page content are drawn.
		rgbImage.fill(viewSpec.getBackgroundColor().toIntRGB());
		
		if (viewSpec.isPostScriptEnabled()) {
			// draw the embedded PostScript, rendered as an image, scaled to the resolution
			DviImage dviImage = getEmbeddedPostScriptAsImage(page, viewSpec);
			if (dviImage != null) {
				Graphics2D gg = img.createGraphics();
				try {
					Image bgImg = dviImage.getImage();
					if (bgImg != null) {
						// The PostScript image has its own dpi and is scaled to the view's dpi.
						// For example, a 500x700 image at 300 dpi shown at 600 dpi gets factor 2
						// and is drawn at 1000x1400.
						double factor = res.actualDpi() / dviImage.getDpi();
						int sw = (int)(bgImg.getWidth(null) * factor);
						int sh = (int)(bgImg.getHeight(null) * factor);
						// Anchored at the paper's bottom-left corner and extending upward: the top
						// edge is sh - 1 above that corner, so the image's last row sits on that
						// corner's row.
						DviRect psRect = new DviRect(
								paper.bottomLeft().translate(0, -sh + 1), sw, sh);
						gg.setRenderingHint(
							      RenderingHints.KEY_ALPHA_INTERPOLATION,
							      RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
						   gg.setRenderingHint(
						      RenderingHints.KEY_ANTIALIASING,
						      RenderingHints.VALUE_ANTIALIAS_ON);
						   gg.setRenderingHint(
						      RenderingHints.KEY_COLOR_RENDERING,
						      RenderingHints.VALUE_COLOR_RENDER_QUALITY);
						   gg.setRenderingHint(
						      RenderingHints.KEY_DITHERING,
						      RenderingHints.VALUE_DITHER_ENABLE);
						   gg.setRenderingHint(
						      RenderingHints.KEY_TEXT_ANTIALIASING,
						      RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
						   gg.setRenderingHint(
						      RenderingHints.KEY_RENDERING,
						      RenderingHints.VALUE_RENDER_QUALITY);
						   gg.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							      RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					      gg.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
					      		RenderingHints.VALUE_FRACTIONALMETRICS_ON);
					      gg.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
					      		RenderingHints.VALUE_STROKE_NORMALIZE);
						// Drawn with the same display offset that is later applied to the device,
						// so the PostScript and the glyphs line up.
						gg.drawImage(bgImg, paper2dispX + psRect.x(), paper2dispY + psRect.y(), psRect.width(), psRect.height(), null);
					}
				} finally {
					// Disposed in finally, so the graphics context is released even if drawing
					// throws.
					gg.dispose();
				}
			}
		}
		
		// The device uses the view's gamma corrector and foreground colour and is shifted by the
		// same offset as the PostScript image.
		ImageDevice out = rgbImage.getImageDevice(res, viewSpec.getGammaCorrector());
		out.setColor(viewSpec.getForegroundColor());
		out.translate(paper2dispX, paper2dispY);
		
		// The geometer is given the painter, and the painter writes through a RunLengthSampler
		// onto the device; execute then runs the page's commands through this chain.
		DevicePainter dp = getDviContext().newDevicePainter();
		dp.setOutput(new RunLengthSampler(out));
		Geometer geometer = new BasicGeometer(this);
		geometer.setPainter(dp);
		
		getDviContext().execute(page, geometer);
		
		return img;
		
	}
	
	public BufferedImage createCompatibleBufferedImage(int width, int height) {
		// TYPE_INT_RGB gives the DataBufferInt backing that renderToBufferedImage casts to; the
		// image has no alpha channel.
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}
	
	public BufferedImage renderToBufferedImage(DviPage page, DviRect bbox,
			ViewSpec viewSpec) throws DviException {
		DviResolution res = viewSpec.getResolution();
		DviRect paper = computePageBoundingBox(
				viewSpec.getPaperSize(), res);

		if (bbox == null) bbox = paper;
		
		// The image is exactly the size of the box, and the offset (0, 0) maps the box's top-left
		// to pixel (0, 0).
		BufferedImage img = createCompatibleBufferedImage(bbox.width(), bbox.height());
		
		return renderToBufferedImage(img, 0, 0, page, bbox, viewSpec);
		
	}
	
	public void prepareForRendering(DviDocument doc, ViewSpec viewSpec)
			throws DviException {
		if (doc == null) return;
		// Only the first page is prepared, and an empty document is skipped; the page call starts
		// the work without waiting for it.
		if (doc.getTotalPages() > 0) {
			DviPage page = doc.getPage(0);
			prepareForRendering(page, viewSpec);
		}
	}
	
	/**
	 * Html and source specials are parsed separately. A DviException in either is logged and only
	 * that part's anchors are missing, so the result is never null but may be partial.
	 */
	private AnchorSet buildAnchorSetForDocument(DviDocument doc) {
		AnchorSet as = new AnchorSet();
		try {
			// parse html tags
			HtmlSpecialParser hse = new HtmlSpecialParser(this);
			hse.execute(doc);
			LOGGER.fine("Extracted Html tags from " + doc);
			as.addAll(hse.getAnchorSet());
		} catch (DviException e) {
			LOGGER.warning(e.toString());
		}
		
		try {
			// parse source specials
			SourceSpecialParser sse = new SourceSpecialParser(this);
			sse.execute(doc);
			LOGGER.fine("Extracted Source specials from " + doc);
			as.addAll(sse.getAnchorSet());
		} catch (DviException e) {
			LOGGER.warning(e.toString());
		}
		return as;
	}
	
	/**
	 * Returns the anchor set for the given page.
	 * 
	 * The anchors of the whole document are extracted once and
	 * cached by the document's cache key.
	 */
	public AnchorSet getAnchorSet(DviPage page) throws DviException {
		if (page == null) return null;
		DviDocument doc = page.getDocument();
		String key = doc.getCacheKey();
		// The get and the later put are not under one lock, so two threads that miss at once each
		// build a set, and the later put replaces the earlier one.
		AnchorSet as = anchorSetCache.get(key);
		if (as == null) {
			as = buildAnchorSetForDocument(doc);
			if (as != null) {
				anchorSetCache.put(key, as);
				LOGGER.fine("Cached AnchorSet with key " + key);
			}
		}
		if (as == null) return null;
		// A fresh set holds only the anchors that intersect the page's range; adding to or
		// removing from it leaves the cached document set unchanged.
		AnchorSet pageAnchorSet = new AnchorSet();
		pageAnchorSet.addAll(as.intersect(page.range()));
		return pageAnchorSet;
	}
	
	public DviRect computePageBoundingBox(DviPaperSize paperSize, DviResolution res) {
		try {
			// Without a paper size, the context's default is used. If that lookup fails or yields
			// null, A4 (210 x 297 mm) is used.
			if (paperSize == null) paperSize = getDviContext().getDefaultPaperSize();
		} catch (DviException e) {
			LOGGER.warning(e.toString());
		}
		if (paperSize == null) {
			LOGGER.warning("The default paper size is undefined. We use A4.");
			paperSize = new DviPaperSize(210.0, 297.0, "A4 internal");
		}
		return paperSize.toBoundingBox(res);
	}
	
	/**
	 * Page preparation results: prepareForRendering submits here without waiting, and
	 * canRenderPageImmediately only reads from here.
	 */
	private static final CachedComputer<String, Long> computerForPreparator =
			new CachedComputer<String, Long>(new ThreadedComputer<>(1)) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, CacheEntry<String, Long>> entry) {
					if (getCache().size() > 1024)
						return true;
					return false;
				}
	};

	
	public void prepareForRendering(DviPage page, ViewSpec viewSpec) {
		Computation<String, Long> computation = new DviPagePreparator(this, page, viewSpec);
		// The returned future is dropped; this call only starts the work, or reuses cached work,
		// so that a later check finds it done.
		computerForPreparator.compute(computation);
	}
	
	public boolean canRenderPageImmediately(DviPage page, ViewSpec viewSpec) {
		Computation<String, Long> computation = new DviPagePreparator(this, page, viewSpec);
		// getCachedResult only looks up and starts nothing. This returns true only when a
		// preparation for the same key has finished, and isDone is also true when that preparation
		// threw.
		Future<Long> future = computerForPreparator.getCachedResult(computation);
		if (future != null && future.isDone()) {
			return true;
		} else {
			return false;
		}
	}
	
	private static final CachedComputer<String, EmbeddedPostScript> computerForEmbeddedPostScriptPreparator =
			new CachedComputer<String, EmbeddedPostScript>(new ThreadedComputer<>(1)) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, CacheEntry<String, EmbeddedPostScript>> entry) {
					if (getCache().size() > 1024)
						return true;
					return false;
				}
	};
	
	public EmbeddedPostScript getEmbeddedPostScript(DviDocument doc, ViewSpec viewSpec)
			throws DviException {
		// Blocks until the PostScript for the whole document is ready.
		Computation<String, EmbeddedPostScript> computation = new EmbeddedPostScriptPreparator(
				this, doc, viewSpec);
		Future<EmbeddedPostScript> future = computerForEmbeddedPostScriptPreparator.compute(
				computation);
		try {
			return future.get();
		} catch (InterruptedException e) {
			throw new DviException(e);
		} catch (ExecutionException e) {
			throw new DviException(e);
		}
	}
	
	public String getEmbeddedPostScript(DviPage page, ViewSpec viewSpec)
			throws DviException {
		if (page == null) return null;
		// get the eps object for the whole document
		EmbeddedPostScript eps = getEmbeddedPostScript(
				page.getDocument(), viewSpec);
		// extract the relevant eps for the page we're interested in
		return eps.toPostScript(page.getPageNumber(),
				viewSpec.getEpsResolutionDpi());
	}
	
	/**
	 * Each entry holds a rendered image, and more than 10 entries evict the eldest, a much smaller
	 * bound than the other caches.
	 */
	private static final CachedComputer<String, DviImage> computerForEPS2Image =
			new CachedComputer<String, DviImage>(new ThreadedComputer<>(1)) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, CacheEntry<String, DviImage>> entry) {
					if (getCache().size() > 10)
						return true;
					return false;
				}
	};
	
	public DviImage getEmbeddedPostScriptAsImage(DviPage page, ViewSpec viewSpec)
			throws DviException {
		// renderToBufferedImage calls this on each render with PostScript enabled, so that render
		// waits until the image is ready; a null result means no PostScript image is drawn.
		Computation<String, DviImage> computation = new EPS2ImagePreparator(this, page,
				viewSpec);
		Future<DviImage> future = computerForEPS2Image.compute(
				computation);
		try {
			return future.get();
		} catch (InterruptedException e) {
			throw new DviException(e);
		} catch (ExecutionException e) {
			throw new DviException(e);
		}
	}

}
