package dvi.render;

import dvi.DviRect;
import dvi.api.BinaryDevice;
import dvi.api.ImageDevice;

import java.util.Arrays;

/**
 * Takes rasters at the resolution's dpi and hands the image device one coverage sample for each
 * output pixel that they touch: the number of painted pixels among its shrinkFactor x
 * shrinkFactor raw pixels.
 */
public class RunLengthSampler extends AbstractDevice implements BinaryDevice {

    private final ImageDevice out;
    private final int f;

    public RunLengthSampler(final ImageDevice out) {
        super(out.getResolution());
        this.out = out;
        this.f = out.getResolution().shrinkFactor();
    }

    @Override
    public DviRect getBounds() {
        final DviRect b = this.out.getBounds();
        return new DviRect(b.x() * this.f - this.point.x, b.y() * this.f - this.point.y,
                b.width() * this.f, b.height() * this.f);
    }

    @Override public void begin() {}
    @Override public void end() {}

    /** The output column of the first sample. */
    private int left;
    /** Painted pixels of the current line, per output column. */
    private int[] line;
    /** Painted pixels of the lines since the last output row, per output column. */
    private int[] samples;
    /** The raw column and row being drawn. */
    private int xx;
    private int yy;

    @Override
    public boolean beginRaster(final int w, final int h) {
        this.left = Math.floorDiv(this.point.x, this.f);
        final int n = Math.floorDiv(this.point.x + w - 1, this.f) - this.left + 1;
        this.line = new int[n];
        this.samples = new int[n];
        this.yy = this.point.y;
        return true;
    }

    @Override
    public void endRaster() {
        if (Math.floorMod(this.yy, this.f) != 0) {
            this.flush(Math.floorDiv(this.yy, this.f));
        }
    }

    @Override
    public void beginLine() {
        Arrays.fill(this.line, 0);
        this.xx = this.point.x;
    }

    @Override
    public void endLine(final int repeat) {
        for (int i = 0; i <= repeat; ++i) {
            for (int k = 0; k < this.line.length; ++k) {
                this.samples[k] += this.line[k];
            }
            ++this.yy;
            if (Math.floorMod(this.yy, this.f) == 0) {
                this.flush(Math.floorDiv(this.yy - 1, this.f));
            }
        }
    }

    @Override
    public void putBits(final int count, final boolean paintFlag) {
        if (paintFlag) {
            for (int i = 0; i < count; ++i) {
                ++this.line[Math.floorDiv(this.xx + i, this.f) - this.left];
            }
        }
        this.xx += count;
    }

    private void flush(final int row) {
        for (int k = 0; k < this.samples.length; ++k) {
            if (this.samples[k] > 0) {
                this.out.putSample(this.left + k, row, this.samples[k]);
                this.samples[k] = 0;
            }
        }
    }

}
