/*
 * Reads big-endian integers of one to four bytes, and runs of raw bytes, from a ByteBuffer. It
 * counts the bytes it consumes in its own offset field. Every read goes through readU1 or
 * readFully. Both refuse to go past the inclusive end limit or past the buffer's remaining bytes,
 * and raise EOFException instead. setOffset changes only the counter, not the buffer position that
 * the next byte comes from.
 */
package dvi.io;

import dvi.api.DviInput;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * ByteBuffer based implementation of DviInput.
 */
public class DviByteBufferInput implements DviInput {

    public DviByteBufferInput(final ByteBuffer in) {
        this.in = in;
    }

    private final ByteBuffer in;

    @Override
    public void close() throws IOException {
        //nop
    }

    private long offset = 0;

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public void setOffset(final long offset) {
        this.offset = offset;
    }

    /**
     * Inclusive limit on the offset: the byte at offset end may still be read, the next one may
     * not. Long.MAX_VALUE leaves reads bounded only by the buffer.
     */
    private long end = Long.MAX_VALUE;

    public void setEnd(final long end) {
        this.end = end;
    }

    public boolean ready() throws IOException {
        // True while both the end limit and the buffer allow one more readU1.
        if (offset <= end && this.in.hasRemaining()) {
            return true;
        }
        return false;
    }

    @Override
    public int readU1() throws IOException {
        //オフセットとEndを比較するかどうか悩む。
        //どうするのが無難なのかさっぱり読めない。
        if (this.offset > this.end || !this.in.hasRemaining()) { throw new EOFException(); }

        // get returns a signed byte, so adding 256 to negative values maps it into 0..255. For
        // example, -2 becomes 254.
        int c = this.in.get();
        if (c < 0) {
            c += 256;
        }
        ++this.offset;
        return c;
    }

    @Override
    public void readFully(final byte[] buf) throws IOException {
        //TODO 同じコードを何度も書いていて嫌になる。
        //TODO 再利用する方法を何か考えろ。
        if (buf == null) { return; }
        if (buf.length <= 0) { return; }
        // Fails when the last byte to be read, at offset + length - 1, would lie past end or past
        // the buffer's data.
        if (this.offset + buf.length - 1 > this.end || buf.length > this.in.remaining()) { throw new EOFException(); }
        // Both checks run before get, so a failing call consumes nothing and leaves offset
        // unchanged.
        this.in.get(buf);
        this.offset += buf.length;
    }

    @Override
    public int readU(int len) throws IOException {
        if (len <= 0 || 4 < len) { throw new IllegalArgumentException("illegal value of len."); }
        int v = 0;
        // Each byte shifts the earlier ones up by eight bits, so bytes 0x01 0x02 give 0x0102 =
        // 258. For len 4, a leading byte of 0x80 or more yields a negative int.
        for (; 0 < len; --len) {
            v <<= 8;
            v |= this.readU1();
        }
        return v;
    }

    @Override
    public int readS(int len) throws IOException {
        final int bits = len * 8;
        int scale = 1;
        if (len <= 0 || 4 < len) { throw new IllegalArgumentException("illegal value of len."); }
        int v = 0;
        for (; 0 < len; --len) {
            v <<= 8;
            v |= this.readU1();
            scale <<= 8;
        }
        // Sign-extends from the top bit by subtracting 2^(8*len). For example, bytes 0xFF 0xFE
        // give 65534 - 65536 = -2. For len 4, scale shifts out to 0 and the int already carries
        // the sign.
        if ((v & 1 << (bits - 1)) != 0) {
            v -= scale;
        }
        return v;
    }

    @Override
    public int readU2() throws IOException {
        return this.readU1() << 8 | this.readU1();
    }

    @Override
    public int readU3() throws IOException {
        return this.readU1() << 16 | this.readU1() << 8 | this.readU1();
    }

    @Override
    public int readU4() throws IOException {
        return this.readU1() << 24 | this.readU1() << 16 | this.readU1() << 8 | this.readU1();
    }

    @Override
    public int readS1() throws IOException {
        return this.readS(1);
    }

    @Override
    public int readS2() throws IOException {
        return this.readS(2);
    }

    @Override
    public int readS3() throws IOException {
        return this.readS(3);
    }

    @Override
    public int readS4() throws IOException {
        return this.readS(4);
    }

    @Override
    public void skip(final int len) throws IOException {
        if (len <= 0) { return; }
        // Reads into a throwaway array, so skipping obeys the same end and buffer checks as
        // readFully. A non-positive len does nothing.
        final byte[] buf = new byte[len];
        this.readFully(buf);
    }

}
