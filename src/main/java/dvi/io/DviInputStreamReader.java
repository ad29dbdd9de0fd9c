/*
 * Reads the same big-endian integers and byte runs, but from an InputStream, which close also
 * closes. readU1 and readFully check the inclusive end limit before reading. They turn the end of
 * the stream into EOFException. skip combines InputStream.skip with single-byte reads so that
 * offset stays in step with the bytes consumed. The offset field only counts bytes, and setOffset
 * does not reposition the stream.
 */
package dvi.io;

import dvi.api.DviInput;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class DviInputStreamReader implements DviInput {

    public DviInputStreamReader(final InputStream in) {
        this.in = in;
    }

    private final InputStream in;

    public void close() throws IOException {
        this.in.close();
    }

    private long offset = 0;

    public long getOffset() {
        return offset;
    }

    public void setOffset(final long offset) {
        this.offset = offset;
    }

    /**
     * Inclusive offset limit shared by readU1, readFully and skip. The default leaves reads
     * bounded only by the stream.
     */
    private long end = Long.MAX_VALUE;

    public void setEnd(final long end) {
        this.end = end;
    }


    public int readU1() throws IOException {
        //オフセットとEndを比較するかどうか悩む。
        //どうするのが無難なのかさっぱり読めない。
        if (this.offset > this.end) { throw new EOFException(); }
        // read returns 0..255, or -1 at the end of the stream. offset advances only after a byte
        // has actually arrived.
        int c = this.in.read();
        if (c < 0) { throw new EOFException(); }
        ++this.offset;
        return c;
    }

    public void readFully(final byte[] buf) throws IOException {
        //TODO 同じコードを何度も書いていて嫌になる。
        //TODO 再利用する方法を何か考えろ。
        if (buf == null) { return; }
        if (buf.length <= 0) { return; }
        // Only the end limit is checked up front. If the stream runs dry midway, the buffer is
        // left partly filled and offset is not advanced.
        if (this.offset + buf.length - 1 > this.end) { throw new EOFException(); }
        // read() may return fewer bytes than requested, so keep reading until the buffer is full.
        int filled = 0;
        while (filled < buf.length) {
            final int n = this.in.read(buf, filled, buf.length - filled);
            if (n < 0) { throw new EOFException("while filling the buffer."); }
            filled += n;
        }
        this.offset += buf.length;
    }

    public int readU(int len) throws IOException {
        if (len <= 0 || 4 < len) { throw new IllegalArgumentException("illegal value of len: " + len); }
        // Big-endian accumulation: bytes 0x00 0x01 0x00 give 256. A four-byte value with the top
        // bit set comes back negative.
        int v = 0;
        for (; 0 < len; --len) {
            v <<= 8;
            v |= this.readU1();
        }
        return v;
    }

    public int readS(int len) throws IOException {
        final int bits = len * 8;
        int scale = 1;
        if (len <= 0 || 4 < len) { throw new IllegalArgumentException("illegal value of len: " + len); }
        int v = 0;
        for (; 0 < len; --len) {
            v <<= 8;
            v |= this.readU1();
            scale <<= 8;
        }
        // Sign-extends by subtracting 2^(8*len). For len 1, byte 0x80 gives 128 - 256 = -128. For
        // len 4, scale has shifted out to 0, so nothing is subtracted and the int already holds
        // the sign.
        if ((v & (1 << (bits - 1))) != 0) {
            v -= scale;
        }
        return v;
    }

    public int readU2() throws IOException {
        return (this.readU1() << 8) |
                (this.readU1());
    }

    public int readU3() throws IOException {
        return (this.readU1() << 16) |
                (this.readU1() << 8) |
                (this.readU1());
    }

    public int readU4() throws IOException {
        return (this.readU1() << 24) |
                (this.readU1() << 16) |
                (this.readU1() << 8) |
                (this.readU1());
    }

    public int readS1() throws IOException {
        return this.readS(1);
    }

    public int readS2() throws IOException {
        return this.readS(2);
    }

    public int readS3() throws IOException {
        return this.readS(3);
    }

    public int readS4() throws IOException {
        return this.readS(4);
    }

    public void skip(final int len) throws IOException {
        // Fails, like readFully, when the last byte to be skipped would lie past end.
        // InputStream.skip may skip fewer bytes than asked. The rest are read one at a time, so
        // end of stream still raises EOFException. Only a positive skip count is added to the
        // offset.
        if (this.offset + len - 1 > this.end) { throw new EOFException(); }
        // For example, with len 10, if skip reports 6 bytes then 6 are added here and the loop
        // below reads the remaining 4.
        long skipped = this.in.skip(len);
        if (0 < skipped) {
            this.offset += skipped;
        }
        // Each readU1 adds one to offset and throws EOFException at the end of the stream, so a
        // successful skip grows offset by len in total.
        for (long left = len - skipped; 0 < left; --left) {
            this.readU1();
        }
    }

}
