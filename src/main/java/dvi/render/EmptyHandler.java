/*
 * Implements every DviExecutorHandler callback with an empty body, so running a document through
 * it has no effect: each method returns at once without throwing. A subclass can override only the
 * commands it needs and keep the no-ops for all the rest.
 */
package dvi.render;

import dvi.DviException;
import dvi.DviFontSpec;
import dvi.api.DviExecutorContext;
import dvi.api.DviExecutorHandler;
import dvi.cmd.DviBop;
import dvi.cmd.DviPostPost;
import dvi.cmd.DviPostamble;
import dvi.cmd.DviPreamble;

/**
 * A handler that ignores every command.
 */
public class EmptyHandler implements DviExecutorHandler {

    /**
     * The executor context is not kept, so no state carries over from one run to the next.
     */
    @Override public void begin(final DviExecutorContext ctx) throws DviException {}
    @Override public void end() throws DviException {}
    /**
     * Character codes are ignored, and none of the movement commands below track a position, so a
     * subclass that needs h or v must keep them itself.
     */
    @Override public void doSet(final int code) throws DviException {}
    @Override public void doSetRule(final int w, final int h) throws DviException {}
    @Override public void doPut(final int code) throws DviException {}
    @Override public void doPutRule(final int w, final int h) throws DviException {}
    @Override public void doNop() throws DviException {}
    /**
     * Font selection and definition do nothing, so no font is ever looked up or loaded.
     */
    @Override public void doSelectFont(final int fn) throws DviException {}
    @Override public void doDefineFont(final int fn, final DviFontSpec fs) throws DviException {}
    @Override public void doPush() throws DviException {}
    @Override public void doPop() throws DviException {}
    @Override public void doPre(final DviPreamble preamble) throws DviException {}
    @Override public void doBop(final DviBop bop) throws DviException {}
    @Override public void doEop() throws DviException {}
    @Override public void doPost(final DviPostamble postamble) throws DviException {}
    @Override public void doPostPost(final DviPostPost postPost) throws DviException {}
    @Override public void doRight(final int by) throws DviException {}
    @Override public void doW(final int by) throws DviException {}
    @Override public void doW0() throws DviException {}
    @Override public void doX(final int by) throws DviException {}
    @Override public void doX0() throws DviException {}
    @Override public void doDown(final int by) throws DviException {}
    @Override public void doY(final int by) throws DviException {}
    @Override public void doY0() throws DviException {}
    @Override public void doZ(final int by) throws DviException {}
    @Override public void doZ0() throws DviException {}
    /**
     * The special's bytes are dropped unread.
     */
    @Override public void doSpecial(final byte[] xxx) throws DviException {}

}
