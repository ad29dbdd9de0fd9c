/*
 * Turns glyphs and rules into row-by-row runs of bits on a BinaryDevice. drawGlyph shifts the
 * raster so that the glyph's reference point lands on x, y, and both drawing calls share one
 * clipping routine. setOutput must come before any other call, because every other method uses the
 * output.
 */
package dvi.render;

import dvi.DviRect;
import dvi.api.BinaryDevice;
import dvi.api.DevicePainter;
import dvi.font.PkGlyph;

/**
 * Paints glyph rasters and rules onto its binary device as runs of pixels, clipped to the
 * device's bounds.
 */
public class BasicDevicePainter implements DevicePainter {

    private BinaryDevice out;

    @Override
    public void setOutput(final BinaryDevice output) {
        this.out = output;
    }

    @Override
    public BinaryDevice getOutput() {
        return this.out;
    }

    @Override
    public void begin() {
        this.out.begin();
    }

    @Override
    public void end() {
        this.out.end();
    }

    @Override
    public void drawGlyph(final PkGlyph glyph, final int x, final int y) {
        final BinaryImage raster = glyph.raster();
        this.draw(raster, x - glyph.xOffset(), y - glyph.yOffset(), raster.width(), raster.height());
    }

    @Override
    public void drawRule(final int x, final int y, final int width, final int height) {
        this.draw(null, x, y, width, height);
    }

    /**
     * Draws the raster, or a filled rectangle when it is null, with its top-left at x, y.
     */
    private void draw(final BinaryImage raster, final int x, final int y, final int width, final int height) {
        // Clip to the device bounds; for example, a 10-wide glyph at x = -3 with bounds starting
        // at 0 gives x0 = 0 and x1 = 7, and column i reads raster pixel i + 3.
        final DviRect b = this.out.getBounds();
        final int x0 = Math.max(x, b.x());
        final int y0 = Math.max(y, b.y());
        final int x1 = Math.min(x + width, b.x() + b.width());
        final int y1 = Math.min(y + height, b.y() + b.height());
        if (x0 >= x1 || y0 >= y1) { return; }
        // The device moves to the clipped corner for the raster, and the finally block moves it
        // back even when the device refuses the raster or throws.
        this.out.translate(x0, y0);
        try {
            if (!this.out.beginRaster(x1 - x0, y1 - y0)) { return; }
            if (raster == null) {
                this.out.beginLine();
                // A rule is one fully painted line, which endLine repeats height - 1 more times.
                this.out.putBits(x1 - x0, true);
                this.out.endLine(y1 - y0 - 1);
            } else {
                for (int j = y0; j < y1; ++j) {
                    this.out.beginLine();
                    for (int i = x0; i < x1;) {
                        final int bit = raster.getPixel(i - x, j - y);
                        int n = 1;
                        // The run grows while the next pixel matches, so each putBits call covers
                        // a maximal run of equal bits within the clipped line.
                        while (i + n < x1 && raster.getPixel(i + n - x, j - y) == bit) { ++n; }
                        this.out.putBits(n, bit != 0);
                        i += n;
                    }
                    this.out.endLine(0);
                }
            }
            this.out.endRaster();
        } finally {
            this.out.translate(-x0, -y0);
        }
    }

}
