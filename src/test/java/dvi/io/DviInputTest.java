/*
 * Checks both DviInput implementations, the stream reader and the byte buffer reader, on the same
 * nine bytes: big-endian signed and unsigned reads, the offset counter, skipping, and an
 * EOFException past the data or past a limit set with setEnd.
 */
package dvi.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dvi.api.DviInput;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;

public class DviInputTest {

	/**
	 * As single bytes 0xff and 0xfe are 255 unsigned and -1 and -2 signed; 0x80 0 0 0 as a signed
	 * four-byte number is Integer.MIN_VALUE.
	 */
	private static final byte[] DATA = { (byte)0xff, (byte)0xfe, 0x01, 0x02, (byte)0x80, 0, 0, 0, 0x7f };

	private static void readsNumbers(DviInput in) throws IOException {
		assertEquals(255, in.readU1());
		// setOffset relabels the current position without moving it: the next byte read is still
		// 0xfe, and the final count of 7 covers only the 7 bytes read after the reset.
		in.setOffset(0);
		assertEquals(-2, in.readS1());
		assertEquals(0x0102, in.readU2());
		assertEquals(Integer.MIN_VALUE, in.readS4());
		assertEquals(7, in.getOffset());
	}

	@Test
	public void readsBigEndianNumbers() throws IOException {
		readsNumbers(new DviInputStreamReader(new ByteArrayInputStream(DATA)));
		readsNumbers(new DviByteBufferInput(ByteBuffer.wrap(DATA)));
		DviInput in = new DviByteBufferInput(ByteBuffer.wrap(DATA));
		// readS(2) sign-extends 0xfffe to -2, so shifting right by 8 leaves -1.
		assertEquals(-1, in.readS(2) >> 8);
		assertEquals(0x0102, in.readS2());
		// After two 2-byte reads, 0x80 0 0 read unsigned is 0x800000.
		assertEquals(0x800000, in.readU3());
	}

	private static void failsAtEnd(DviInput in) throws IOException {
		// Skipping 8 of the 9 bytes leaves only the last one, 0x7f.
		in.skip(8);
		assertEquals(8, in.getOffset());
		assertEquals(0x7f, in.readU1());
		try {
			in.readU1();
			fail("read past the end of the data");
		} catch (EOFException e) {
			// expected
		}
		try {
			in.skip(1);
			fail("skipped past the end of the data");
		} catch (EOFException e) {
			// expected
		}
	}

	@Test
	public void raisesEOFExceptionAtTheEnd() throws IOException {
		failsAtEnd(new DviInputStreamReader(new ByteArrayInputStream(DATA)));
		failsAtEnd(new DviByteBufferInput(ByteBuffer.wrap(DATA)));
		DviByteBufferInput in = new DviByteBufferInput(ByteBuffer.wrap(DATA));
		in.setEnd(1);
		try {
			in.readFully(new byte[3]);
			fail("read past setEnd");
		} catch (EOFException e) {
			// The buffer reader refuses a read that would cross the limit and leaves the offset
			// where it was.
			assertEquals(0, in.getOffset());
		}
		DviInputStreamReader reader = new DviInputStreamReader(new ByteArrayInputStream(DATA));
		reader.setEnd(1);
		// The stream reader with the same limit still yields bytes 0 and 1, then refuses the next
		// read.
		assertEquals(0xfffe, reader.readU2());
		try {
			reader.readU1();
			fail("read past setEnd");
		} catch (EOFException e) {
			// expected
		}
	}

}
