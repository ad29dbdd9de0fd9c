package dvi.api;

import java.io.IOException;

/**
 * Reads the big-endian numbers of a DVI file and counts the offset of the next byte.
 */
public interface DviInput {

	public void close() throws IOException;

	public long getOffset();

	public void setOffset(long offset);

	public int readU1() throws IOException;

	public void readFully(byte[] buf) throws IOException;

	public int readU(int len) throws IOException;

	public int readS(int len) throws IOException;

	public int readU2() throws IOException;

	public int readU3() throws IOException;

	public int readU4() throws IOException;

	public int readS1() throws IOException;

	public int readS2() throws IOException;

	public int readS3() throws IOException;

	public int readS4() throws IOException;

	public void skip(int len) throws IOException;

}
