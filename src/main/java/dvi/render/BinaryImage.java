/*
 * Holds a one-bit-per-pixel image in a packed byte array, with rows from top to bottom. It offers
 * per-pixel reads and writes, plus a BinaryDevice view that draws rasters into the image. The
 * device takes a raster through beginRaster, then, for each line, beginLine, a series of putBits
 * calls and endLine. Each line is assembled in a private line buffer, and its painted bits are
 * copied into the image shifted by the device's inherited point. The device only sets pixels and
 * never clears them, so successive rasters accumulate.
 */
package dvi.render;

import dvi.DviRect;
import dvi.DviResolution;
import dvi.api.BinaryDevice;

/* ############
 * # Java側の表記
 * ############
 * (0,0)
 *   +--------------------------------------------------------> X
 *   |
 *   |
 *   |
 *   |       (x,y)
 *   |         +------+
 *   |         |      |
 *   |         |      |
 *   |         +------+
 *   |
 *   V Y
 *
 * byte[] => row by row => line by line
 *
 * ######################
 * # 普通の人にとっての表記
 * ######################
 *
 *   Y ^
 *   | |
 *   | |
 *   | |       (x,y)
 *   | |         +------+
 *   | |         |      |
 *   | |         |      |
 *   | |         +------+
 *   | |
 *   | +--------------------------------------------------------> X
 * (0,0)
 *
 */

/**
 * Each row occupies pitch = (width + 7) / 8 bytes.<br>
 * The pixel at x is bit 7 - (x &amp; 7) of byte x / 8 in its row (most significant bit first).<br>
 */

public class BinaryImage {

    private final byte[] buf;
    private final int pitch;
    private final int width;
    private final int height;

    public BinaryImage(final int width, final int height) {
        this.width = width;
        this.height = height;
        // width + 7 >>> 3 parses as (width + 7) >>> 3, which rounds up to whole bytes: width 10
        // gives a pitch of 2.
        this.pitch = width + 7 >>> 3;
        this.buf = new byte[this.pitch * height];
    }

    public BinaryImage(final byte[] buf, final int width, final int height) {
        this.width = width;
        this.height = height;
        this.pitch = width + 7 >>> 3;
        // The given array is stored without copying, so writes through the image and through the
        // caller's reference affect the same bytes.
        this.buf = buf;
        if (buf.length != this.pitch * height) { throw new IllegalArgumentException("buffer size mismatch."); }
    }

    public byte[] getBuffer() {
        return this.buf;
    }

    public int width() { return this.width; }

    public int height() { return this.height; }

    public int pitch() { return this.pitch; }

    public void fill(final int c) {
        for (int i = 0; i < this.buf.length; ++i) {
            // Only the low eight bits of c are stored. For example, 0xFF sets every pixel,
            // including the padding bits past width in each row.
            this.buf[i] = (byte) c;
        }
    }

    public int getPixel(final int x, final int y) {
        if (!(x >= 0 && this.width > x)) { throw new ArrayIndexOutOfBoundsException(String.valueOf(x)); }
        if (!(y >= 0 && this.height > y)) { throw new ArrayIndexOutOfBoundsException(String.valueOf(y)); }
        final int bytePos = x >>> 3;
        // 1 << 7 - (x & 7) shifts by 7 - (x & 7). For example, x = 10 lands in byte 1 with mask
        // 0x20.
        final byte bitMask = (byte) (1 << 7 - (x & 7));
        return (this.buf[bytePos + y * this.pitch] & bitMask) != 0 ? 1 : 0;
    }

    public void setPixel(final int x, final int y, final int val) {
        if (!(x >= 0 && this.width > x)) { throw new ArrayIndexOutOfBoundsException(String.valueOf(x)); }
        if (!(y >= 0 && this.height > y)) { throw new ArrayIndexOutOfBoundsException(String.valueOf(y)); }
        final int bytePos = x >>> 3;
        final int bitMask = 1 << 7 - (x & 7);
        // The bit is cleared first and then set for any nonzero val, so val 2 also stores 1.
        byte c = (byte) (this.buf[bytePos + y * this.pitch] & ~bitMask);
        if (val != 0) {
            c |= bitMask;
        }
        this.buf[bytePos + y * this.pitch] = c;
    }

    public void dump() {
        for (int i = 0; i < this.height; ++i) {
            String line = "";
            for (int j = 0; j < this.width; ++j) {
                if (this.getPixel(j, i) != 0) {
                    line += "*";
                } else {
                    line += ".";
                }
            }
            System.out.println(line);
        }
    }

    public BinaryDevice getBinaryDevice(final DviResolution res) {
        return new BinaryDeviceImpl(res);
    }

    public final class BinaryDeviceImpl extends AbstractDevice implements BinaryDevice {

        private BinaryDeviceImpl(final DviResolution res) {
            super(res);
        }

        @Override
        public DviRect getBounds() {
            // Image pixels are written at device coordinates plus point, so the image covers the
            // rectangle that starts at the negated point.
            return new DviRect(-this.point.x, -this.point.y, BinaryImage.this.width, BinaryImage.this.height);
        }

        @Override public void begin() {}
        @Override public void end() {}

        /**
         * Raster width in pixels, the next target row counted from point.y, and one packed line of
         * the raster, all kept between raster calls.
         */
        private int w;
        private int y;
        private byte[] l_buf;

        @Override
        public boolean beginRaster(final int w, final int h) {
            this.w = w;
            // The height argument is not used. The line buffer uses the same byte rounding as
            // pitch.
            this.l_buf = new byte[w + 7 >>> 3];
            this.y = 0;
            return true;
        }
        @Override
        public void endRaster() {}

        private int xx;

        @Override
        public void beginLine() {
            // Clears the line so that bits left unpainted by putBits stay zero.
            for (int i = 0; i < this.l_buf.length; ++i) {
                this.l_buf[i] = 0;
            }
            this.xx = 0;
        }

        @Override
        public void endLine(final int repeat) {
            // i <= repeat writes the line repeat + 1 times: repeat 0 gives one row, and 2 gives
            // three, each advancing y. Only set bits are written, and setPixel throws if a row
            // lies outside the image.
            for (int i = 0; i <= repeat; ++i) {
                for (int j = 0; j < this.w; ++j) {
                    final int bit = this.l_buf[j >>> 3] & 1 << 7 - (j & 7);
                    if (bit != 0) {
                        BinaryImage.this.setPixel(this.point.x + j, this.point.y + this.y, 1);
                    }
                }
                ++this.y;
            }
        }

        @Override
        public void putBits(final int count, final boolean paintFlag) {
            if (paintFlag) {
                // Sets count bits starting at xx, advancing xx once per bit. An unpainted run only
                // moves xx, since beginLine has already cleared the buffer.
                for (int i = count; i-- > 0; ++this.xx) {
                    this.l_buf[this.xx >>> 3] |= 1 << 7 - (this.xx & 7);
                }
            } else {
                this.xx += count;
            }
        }

    }

}
