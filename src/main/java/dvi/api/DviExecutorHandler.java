/*
 * Callbacks for a DVI run, one method per command kind plus begin and end around the run; each
 * method's parameters carry that command's operands, such as a rule's width and height, a movement
 * amount, a font number or the raw bytes of a special.
 */
package dvi.api;

import dvi.DviException;
import dvi.DviFontSpec;
import dvi.cmd.DviBop;
import dvi.cmd.DviPostPost;
import dvi.cmd.DviPostamble;
import dvi.cmd.DviPreamble;

/**
 * Receives the commands of a DVI run in file order.
 */
public interface DviExecutorHandler {

	/**
	 * ctx exposes the data being run, the current command and its byte range, and lets the handler
	 * stop the run with setTerminate.
	 */
	public void begin(DviExecutorContext ctx) throws DviException;

	public void end() throws DviException;

	/**
	 * In DVI, set draws the character and moves right by its width, while put draws it without
	 * moving.
	 */
	public void doSet(int code) throws DviException;

	public void doSetRule(int w, int h) throws DviException;

	public void doPut(int code) throws DviException;

	public void doPutRule(int w, int h) throws DviException;

	public void doNop() throws DviException;

	public void doSelectFont(int fn) throws DviException;

	/**
	 * fn is the number that later select-font commands refer to.
	 */
	public void doDefineFont(int fn, DviFontSpec fs) throws DviException;

	public void doPush() throws DviException;

	public void doPop() throws DviException;

	public void doPre(DviPreamble preamble) throws DviException;

	public void doBop(DviBop bop) throws DviException;

	public void doEop() throws DviException;

	public void doPost(DviPostamble postamble) throws DviException;

	public void doPostPost(DviPostPost postPost) throws DviException;

	public void doRight(int by) throws DviException;

	/**
	 * w and x move right and store the amount; w0 and x0 move again by the stored amount. The same
	 * holds for y and z downward.
	 */
	public void doW(int by) throws DviException;

	public void doW0() throws DviException;

	public void doX(int by) throws DviException;

	public void doX0() throws DviException;

	public void doDown(int by) throws DviException;

	public void doY(int by) throws DviException;

	public void doY0() throws DviException;

	public void doZ(int by) throws DviException;

	public void doZ0() throws DviException;

	/**
	 * xxx holds the special's bytes uninterpreted.
	 */
	public void doSpecial(byte[] xxx) throws DviException;

}
