/*
 * Wraps a caller-owned int array as a width x height RGB image and hands out devices that blend a
 * colour into it by per-pixel coverage. A device writes straight into that array, which must hold
 * at least width * height entries. setColor should come before any sample, because the colour
 * starts at 0.
 */
package dvi.render;

import dvi.DviColor;
import dvi.DviRect;
import dvi.DviResolution;
import dvi.api.ImageDevice;

import java.util.Arrays;

/**
 * An image of 0xRRGGBB pixels, row by row, over an array given by the caller.
 */
public class IntRGBImage {

    private final int[] rgb;
    private final int width;
    private final int height;

    public IntRGBImage(final int[] rgb, final int width, final int height) {
        this.rgb = rgb;
        this.width = width;
        this.height = height;
    }

    public void fill(final int c) {
        Arrays.fill(this.rgb, 0, this.width * this.height, c);
    }

    public ImageDevice getImageDevice(final DviResolution res, final GammaCorrector gammaCorrector) {
        return new ImageDeviceImpl(res, gammaCorrector);
    }

    private final class ImageDeviceImpl extends AbstractDevice implements ImageDevice {

        private final GammaCorrector gammaCorrector;
        private final int max;
        private int color;

        private ImageDeviceImpl(final DviResolution res, final GammaCorrector gammaCorrector) {
            super(res);
            this.gammaCorrector = gammaCorrector;
            // Full coverage means every raw pixel of one output pixel is painted; shrink factor 4
            // gives 16.
            this.max = res.shrinkFactor() * res.shrinkFactor();
        }

        @Override
        public DviRect getBounds() {
            // The bounds are relative to the current point, so after translate(dx, dy) the visible
            // area shifts by -dx, -dy.
            return new DviRect(-this.point.x, -this.point.y, IntRGBImage.this.width, IntRGBImage.this.height);
        }

        @Override
        public void setColor(final DviColor color) {
            this.color = color.toIntRGB();
        }

        /**
         * Blends the colour into the pixel by the corrected coverage; a sample outside the image
         * is dropped.
         */
        @Override
        public void putSample(final int x, final int y, final int coverage) {
            final int px = this.point.x + x;
            final int py = this.point.y + y;
            if (px < 0 || py < 0 || px >= IntRGBImage.this.width || py >= IntRGBImage.this.height) { return; }
            // Coverage is capped at max before correction; with gamma 2.2, 4 out of 16 gives 255 *
            // 0.25^(1/2.2), which is about 136.
            final int a = this.gammaCorrector.correct(Math.min(coverage, this.max), this.max);
            final int i = py * IntRGBImage.this.width + px;
            final int bg = IntRGBImage.this.rgb[i];
            int c = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                // Each 8-bit channel is mixed separately as (colour * a + background * (255 - a))
                // / 255, so a = 255 paints the pure colour and a = 0 keeps the background.
                final int part = ((this.color >> shift & 0xff) * a + (bg >> shift & 0xff) * (255 - a)) / 255;
                c |= part << shift;
            }
            IntRGBImage.this.rgb[i] = c;
        }

    }

}
