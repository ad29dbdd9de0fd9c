/*
 * Measures a page by running it through a BasicGeometer and the context's painter onto a device
 * that records rectangles instead of pixels. The result is the union of every raster's clipped
 * rectangle, starting from a zero-sized rectangle. The cache key covers the document, the page
 * number and the dpi.
 */
package dvi.render;

import dvi.DviObject;
import dvi.DviRect;
import dvi.DviResolution;
import dvi.api.BinaryDevice;
import dvi.api.DevicePainter;
import dvi.api.DviContextSupport;
import dvi.api.DviPage;
import dvi.api.Geometer;
import dvi.util.concurrent.Computation;

/**
 * Computes the raw bounding box, in pixels at the resolution's dpi, of all that a page paints;
 * an empty rectangle when it paints nothing.
 */
public class DviBoundingBoxPreparator extends DviObject implements Computation<String, DviRect> {

    private final DviPage page;
    private final DviResolution res;

    public DviBoundingBoxPreparator(final DviContextSupport dcs, final DviPage page, final DviResolution res) {
        super(dcs);
        this.page = page;
        this.res = res;
    }

    @Override
    public DviRect call() throws Exception {
        final BoundingBoxDevice device = new BoundingBoxDevice(this.res);
        final DevicePainter painter = this.getDviContext().newDevicePainter();
        painter.setOutput(device);
        final Geometer geometer = new BasicGeometer(this);
        geometer.setPainter(painter);
        this.getDviContext().execute(this.page, geometer);
        return device.bbox;
    }

    @Override
    public String getCacheKey() {
        // The resolution enters only through its dpi, since toPixel depends on nothing else, so
        // shrink factors that share a dpi share a cached box.
        return this.page.getDocument().getCacheKey() + ":" + this.page.getPageNumber() + ":" + this.res.dpi();
    }

    /**
     * Takes no lines: the union of the rasters' rectangles is all it keeps.
     */
    private static final class BoundingBoxDevice extends AbstractDevice implements BinaryDevice {

        private DviRect bbox = new DviRect(0, 0, 0, 0);

        private BoundingBoxDevice(final DviResolution res) {
            super(res);
        }

        @Override
        public DviRect getBounds() {
            // The bounds span -2^29 to 2^29 absolute pixels whatever the current point, so
            // clipping hardly ever cuts a raster.
            return new DviRect(-(1 << 29) - this.point.x, -(1 << 29) - this.point.y, 1 << 30, 1 << 30);
        }

        @Override
        public boolean beginRaster(final int w, final int h) {
            // point is the clipped raster's top-left corner, set by the painter's translate just
            // before this call.
            this.bbox = this.bbox.union(new DviRect(this.point, w, h));
            // Returning false makes the painter skip the raster's lines, so no pixels are walked.
            return false;
        }

        @Override public void begin() {}
        @Override public void end() {}
        @Override public void endRaster() {}
        @Override public void beginLine() {}
        @Override public void endLine(final int repeat) {}
        @Override public void putBits(final int count, final boolean paintFlag) {}

    }

}
